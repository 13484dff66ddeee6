/*
 * Hosts the fragment container and an action bar whose views are exposed as static fields, so
 * fragments can set its labels and take over the right button. The static changeFragment swaps the
 * container's fragment and records each swap on the back stack. The message list is added only on
 * a fresh start.
 */
package school.cis.tcpa;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

@SuppressLint({ "NewApi" })
public class Activity_Main extends AppCompatActivity implements OnClickListener {

	// Static and set in onCreate; changeFragment needs onCreate to have run first.
	private static FragmentManager fm;

	private static SharedPreferences sp;
	// Public and static so each fragment can relabel these views and rebind the right button's
	// listener in its own onCreateView.
	public static ImageButton ib_actionbar_left;
	public static Button bt_actionbar_right;
	public static TextView tv_subactionbar_left;
	public static TextView tv_subactionbar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().hide();
		fm = getSupportFragmentManager();
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settingView();

		// On recreation the fragment manager restores the container itself, so adding again would
		// stack a second list.
		if (savedInstanceState == null) {
			fm.beginTransaction()
					.add(R.id.container,
							Fragment_message_list.getInstance())
					.commit();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The activity ends whenever it stops being visible instead of staying in the background.
		finish();
	}

	private void settingView() {
		ib_actionbar_left = (ImageButton) findViewById(R.id.activity_main_actionbar_imagebutton_left);
		bt_actionbar_right = (Button) findViewById(R.id.activity_main_actionbar_button_right);
		tv_subactionbar_left = (TextView) findViewById(R.id.activity_main_subactionbar_textview_left);
		tv_subactionbar_right = (TextView) findViewById(R.id.activity_main_subactionbar_textview_right);
		ib_actionbar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_actionbar_imagebutton_left:
			changeFragment(Fragment_setting.getInstance());
			break;
		}
	}

	public static void changeFragment(Fragment f) {
		// The left sub-bar label is refreshed with the stored name before every switch.
		tv_subactionbar_left.setText(sp.getString("name", ""));
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.container, f); 
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Keeping each swap on the back stack lets Back, or popBackStack in the contacts and draft
		// fragments, return to the previous fragment.
		fragmentTransaction.addToBackStack(null); 
		fragmentTransaction.commit();
	}
}
