/*
 * Shows one message taken from the arguments Bundle (sender_name, date, subject, content) and
 * turns the action bar's right button into Reply. Reply passes the same Bundle on to the draft
 * screen.
 */
package school.cis.tcpa;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fragment_message_detail extends Fragment implements
		OnClickListener {

	private static Fragment_message_detail f;
	private TextView tv_sender, tv_date, tv_subject, tv_content;

	/**
	 * A single reused instance whose arguments are replaced on every call, so it shows the most
	 * recently chosen message.
	 */
	public static Fragment_message_detail getInstance(Bundle b) {
		if (f == null) {
			f = new Fragment_message_detail();
		}
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity_Main.bt_actionbar_right.setText(getResources().getString(R.string.action_reply));
		Activity_Main.bt_actionbar_right.setOnClickListener(this);
		Activity_Main.tv_subactionbar_right.setText(getResources().getString(R.string.message));
		View rootView = inflater.inflate(R.layout.fragment_message_detail,
				container, false);

		tv_sender = (TextView) rootView
				.findViewById(R.id.fragment_message_detail_textview_sender);
		tv_date = (TextView) rootView
				.findViewById(R.id.fragment_message_detail_textview_date);
		tv_subject = (TextView) rootView
				.findViewById(R.id.fragment_message_detail_textview_subject);
		tv_content = (TextView) rootView
				.findViewById(R.id.fragment_message_detail_textview_content);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The fields are filled in onResume, so they are refreshed each time the fragment returns
		// from the back stack.
		Bundle b = getArguments();
		tv_sender.setText(b.getString("sender_name"));
		tv_date.setText(b.getString("date"));
		tv_subject.setText(b.getString("subject"));
		tv_content.setText(b.getString("content"));
	}

	@Override
	public void onClick(View v) {
		// Passing the same Bundle lets the draft fill itself in as a reply to this message.
		Activity_Main.changeFragment(Fragment_message_draft.getInstance(getArguments()));
	}
}
