/*
 * Signs a user in: it collects account and password, requires both to be non-empty after trimming,
 * and sends them with a sender id to the register endpoint on a background task. The handler
 * parses the reply as a JSON array. A non-null first element counts as success: it wipes the local
 * database, stores the id and name in default shared preferences and pops the back stack. A null
 * first element or an unparsable reply shows a wrong-account toast, and a connection error shows a
 * no-internet toast. The shared action bar's right button is also routed here and opens the draft
 * screen.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import school.cis.api.net.Asynctask_register;
import school.cis.tcpa.lib.CONST;
import school.cis.tcpa.lib.db.CISDBHelper;

public class Fragment_setting extends Fragment implements View.OnClickListener {
    /**
     * Single shared instance handed out by getInstance, created on first request.
     */
    private static Fragment_setting f;
    private SharedPreferences sp;

    private EditText et_account, et_password;
    private Button bt_submit;

    /**
     * Trimmed field values from the latest submit, passed to the register task.
     */
    private String account, password;

    // handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can arrive after the fragment has detached; with no activity there is no
            // context for toasts, preferences or the database, so the result is dropped.
            if (getActivity() == null) return;
            switch (msg.what) {
                // Only connection errors and register results are acted on; any other code is
                // ignored.
                case CONST.asynctaskMark.ConnectionErr:
                    Toast t = Toast.makeText(getActivity(), R.string.err_no_internet_connection,
                            Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    break;
                case CONST.asynctaskMark.register:
                    try {
                        JSONArray ja = new JSONArray(msg.obj.toString());
                        // Element 0 is the user id and element 1 the display name; a JSON null at
                        // 0 means the login was rejected.
                        if (!ja.isNull(0)) {
                            // delete all old account
                            new CISDBHelper(getActivity()).removeAll();
                            // set account data
                            sp.edit()
                                    .putString(CONST.spKEY.id, ja.getString(0))
                                    .commit();
                            // Id and name are committed separately under the keys the message list
                            // reads for its requests and header.
                            sp.edit()
                                    .putString(CONST.spKEY.name, ja.getString(1))
                                    .commit();
                            // Returns to the previous screen once the account is stored.
                            getFragmentManager().popBackStack();
                        } else {
                            t = Toast.makeText(getActivity(),
                                    R.string.err_wrong_accout_password,
                                    Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported with the same wrong-account message as a
                        // rejection.
                        t = Toast.makeText(getActivity(), R.string.err_wrong_accout_password,
                                Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public static Fragment_setting getInstance() {
        if (f == null) {
            f = new Fragment_setting();
        }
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
        // Points the shared action bar button at this fragment so its clicks reach onClick here.
        Activity_Main.bt_actionbar_right.setText(getResources().getString(
                R.string.action_write));
        Activity_Main.bt_actionbar_right.setOnClickListener(this);
        Activity_Main.tv_subactionbar_right.setText(getResources().getString(
                R.string.action_settings));
        View rootView = inflater.inflate(R.layout.fragment_setting, container,
                false);
        et_account = (EditText) rootView
                .findViewById(R.id.fragment_setting_edittext_account);
        et_password = (EditText) rootView
                .findViewById(R.id.fragment_setting_edittext_password);
        bt_submit = (Button) rootView
                .findViewById(R.id.fragment_setting_button_submit);
        bt_submit.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears both fields on every resume so earlier input does not linger.
        et_account.setText("");
        et_password.setText("");
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the action bar button and the submit button, told apart by view
        // id.
        switch (v.getId()) {

            case R.id.activity_main_actionbar_button_right:
                Activity_Main.changeFragment(Fragment_message_draft
                        .getInstance());
                break;

            case R.id.fragment_setting_button_submit:
                // Both fields are checked before deciding, so each empty field shows its own error
                // at once.
                Boolean valid = true;

                account = et_account.getText().toString().trim();
                password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    et_account.setError(getString(R.string.err_field_required));
                    valid = false;
                }
                if (TextUtils.isEmpty(password)) {
                    et_password.setError(getString(R.string.err_field_required));
                    valid = false;
                }

                if (valid) {
                    // The result returns to the handler as register or ConnectionErr.
                    new Asynctask_register(getActivity(), handler).execute(
                            CONST.apiURL.register, CONST.SENDER_ID, account,
                            password);
                }
                break;
        }
    }
}
