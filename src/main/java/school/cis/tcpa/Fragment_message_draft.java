/*
 * Composes and sends a message. Arguments from the detail screen fill the form as a reply, and a
 * pending selection from Fragment_contacts sets the addressee. Field b holds whichever of those
 * Bundles supplies "sender_id". The send button passes the stored uid, that sender_id, the subject
 * and the content to Asynctask_sendMessage, and a success reply pops back to the previous screen.
 */
package school.cis.tcpa;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import school.cis.api.net.Asynctask_sendMessage;
import school.cis.tcpa.lib.CONST;

public class Fragment_message_draft extends Fragment implements OnClickListener {

	static final String draft = "draft";
	
	private static Fragment_message_draft f;
	private SharedPreferences sp;
	private EditText et_addressee, et_subject, et_content;
	private ImageButton ib_contact;
	private Bundle b;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply may arrive after the fragment has left its activity; without an activity
			// there is no context for a Toast.
			if (getActivity() == null) return;

			switch (msg.what) {
			case CONST.asynctaskMark.ConnectionErr:
				Toast t = Toast.makeText(getActivity(),
						R.string.err_no_internet_connection,
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				break;
			case CONST.asynctaskMark.sendMessage:
				Toast t1 = Toast.makeText(getActivity(),
						R.string.success_to_send_message,
						Toast.LENGTH_SHORT);
				t1.setGravity(Gravity.CENTER, 0, 0);
				t1.show();
				// After a successful send the screen returns to where the draft was opened from.
				getFragmentManager().popBackStack();
				break;
			}
		}
	};

	public static Fragment_message_draft getInstance(Bundle b) {
		if (f == null) {
			f = new Fragment_message_draft();
		}
		f.setArguments(b);
		return f;
	}
	
	/**
	 * The no-argument form clears the arguments so the draft opens blank.
	 */
	public static Fragment_message_draft getInstance() {
		if (f == null) {
			f = new Fragment_message_draft();
		}
		f.setArguments(null);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity_Main.tv_subactionbar_left.setText(sp.getString("name", ""));
		Activity_Main.tv_subactionbar_right.setText(getResources().getString(R.string.draft));
		Activity_Main.bt_actionbar_right.setText(getResources().getString(R.string.action_send));
		Activity_Main.bt_actionbar_right.setOnClickListener(this);
		View rootView = inflater.inflate(R.layout.fragment_message_draft,
				container, false);

		et_addressee = (EditText) rootView
				.findViewById(R.id.fragment_message_draft_edittext_addressee);
		et_subject = (EditText) rootView
				.findViewById(R.id.fragment_message_draft_edittext_subject);
		et_content = (EditText) rootView
				.findViewById(R.id.fragment_message_draft_edittext_content);
		ib_contact = (ImageButton) rootView
				.findViewById(R.id.fragment_message_draft_imagebutton_contacts);
		ib_contact.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		et_addressee.setError(null);
		
		b = getArguments();
		// Reply text is filled only when no contact pick is pending; a pending pick takes
		// precedence. For example, subject "Exam" becomes "re:Exam", and the content starts with a
		// blank line above the quoted text.
		if (b != null && Fragment_contacts.getSender() == null) {
			et_addressee.setText(b.getString("sender_name"));
			et_subject.setText("re:" + b.getString("subject"));
			et_content.setText("\n" + b.getString("content"));
		} else {
			// A pending pick sets only the addressee and leaves subject and content as they are.
			b = Fragment_contacts.getSender();
			if (b != null) {
				et_addressee.setText(b.getString("sender_name"));
			} else {
				et_addressee.setText("");
				et_subject.setText("");
				et_content.setText("");
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing on pause makes each pick apply to one visit only, including the pause caused by
		// opening the picker itself.
		Fragment_contacts.clearSender();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_message_draft_imagebutton_contacts:
			Activity_Main.changeFragment(Fragment_contacts.getInstance());
			break;
		// This is the activity's right button, bound to this fragment in onCreateView.
		case R.id.activity_main_actionbar_button_right:
			// The request is sent only when b has a non-blank sender_id; a blank id does nothing,
			// and a null b marks the addressee as required.
			if (b != null) {
				if (!TextUtils.isEmpty(b.getString("sender_id").trim())) {

					new Asynctask_sendMessage(getActivity(), handler)
							.execute(CONST.apiURL.sendMsg, sp
									.getString("uid", ""),
									b.getString("sender_id"),
									et_subject.getText().toString(), et_content
											.getText().toString());
				}
			} else {
				et_addressee.setError(getString(R.string.err_field_required));
			}
			break;
		}
	}
}
