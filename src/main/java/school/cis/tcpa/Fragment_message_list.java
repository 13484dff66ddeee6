/*
 * Shows the signed-in user's messages from a local database table, newest first, and keeps that
 * table in step with a server. On each resume it asks the server for messages after the last
 * stored message id. The handler stores the returned JSON rows, rebuilds the cursor adapter, saves
 * the top row's id to preferences as the next starting point, and refreshes the unread/total
 * counter in the main activity's bar. A long press opens a confirm dialog whose delete request
 * reports back through the same handler, and a tap marks the message read remotely and locally
 * before opening its detail screen.
 */
package school.cis.tcpa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.cis.api.net.Asynctask_deleteMessage;
import school.cis.api.net.Asynctask_getMessages;
import school.cis.api.net.Asynctask_setMessageRead;
import school.cis.tcpa.lib.Adapter_message;
import school.cis.tcpa.lib.CONST;
import school.cis.tcpa.lib.db.CISDBHelper;

public class Fragment_message_list extends ListFragment implements
		View.OnClickListener {
	/**
	 * Single shared instance handed out by getInstance, created on first request.
	 */
	private static Fragment_message_list f;
	private SharedPreferences sp;
	private CISDBHelper db;

	/**
	 * Replaced each time the handler rebuilds the list; the delete and long-press code read
	 * whichever row its cursor currently points at.
	 */
	private Adapter_message adapter;

	// handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONST.asynctaskMark.ConnectionErr: // no internet connect
				break;
			case CONST.asynctaskMark.getMessage:
				if (getView() == null) // left before the answer: fetched again on resume
					return;
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					// "a1" holds an array of rows; each row is itself an array read by index, and
					// index 6 is never read.
					JSONArray jas = jo.getJSONArray("a1");
					// Walks from the last row to the first, so rows are inserted in reverse of the
					// server's order: three rows go in as 2, 1, 0.
					for (int i = jas.length() - 1; i >= 0; i--) {
						JSONArray ja = jas.getJSONArray(i);
						// Column 0 is read as an int and passed along with string columns 1 to 5
						// and 7.
						db.insertDataToMessages(ja.getInt(0), ja.getString(1),
								ja.getString(2), ja.getString(3),
								ja.getString(4), ja.getString(5),
								ja.getString(7));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case CONST.asynctaskMark.deleteMessage:
				// Only the reply "1" counts as success; any other reply leaves the list and
				// database untouched and shows nothing.
				if (msg.obj.toString().equals("1")) {
					// Relies on the adapter cursor still sitting on the row chosen by the long
					// press; its column 1 is the key given to deleteMessage.
					db.deleteMessage(adapter.getCursor().getString(1));
					Toast t = Toast.makeText(getActivity(), getResources()
							.getString(R.string.success_to_delete_message),
							Toast.LENGTH_SHORT);
					// changeCursor swaps in a fresh descending query so the deleted row disappears
					// from the list.
					adapter.changeCursor(db.getAllDataByIdDESC(CONST.db.Table_messages));
					adapter.notifyDataSetChanged();
					refMessageCount();
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				return;
			default:
				return;
			}
			// Also reached after ConnectionErr, so the list is still built from local data when
			// the fetch fails.
			adapter = new Adapter_message(getActivity(),
					db.getAllDataByIdDESC(CONST.db.Table_messages), true);
			Cursor c = adapter.getCursor();
			// Rows come sorted by id descending, so the first row holds the newest message.
			c.moveToFirst();
			refMessageCount();
			// Saves the newest row's column 1 as msgid, which onResume sends on the next fetch; an
			// empty table saves "0".
			if (c.getCount() == 0)
				sp.edit().putString(CONST.spKEY.msgid, "0").commit();
			else
				sp.edit()
						.putString(CONST.spKEY.msgid,
								String.valueOf(c.getInt(1))).commit();
			setListAdapter(adapter);
			// Reattached on every rebuild because the adapter is replaced each time.
			getListView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							// Moves the shared adapter cursor itself, so the delete result handler
							// later reads this same row.
							adapter.getCursor().moveToPosition(position);
							deleteDialog(adapter.getCursor());
							// Returning true consumes the long press so no ordinary item click
							// follows.
							return true;
						}
					});
		}
	};

	public static Fragment_message_list getInstance() {
		if (f == null) {
			f = new Fragment_message_list();
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		db = new CISDBHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes over the shared action bar: the user's name on the left and the right button
		// routed to this fragment's onClick.
		Activity_Main.tv_subactionbar_left.setText(sp.getString(
				CONST.spKEY.name, ""));
		Activity_Main.bt_actionbar_right.setText(getResources().getString(
				R.string.action_write));
		Activity_Main.bt_actionbar_right.setOnClickListener(this);
		return inflater.inflate(R.layout.fragment_message_list,
				container, false);
	}

	@Override
	public void onResume() {
		// Sends the user id and the stored msgid ("0" if none set); the reply reaches the handler
		// as getMessage.
		new Asynctask_getMessages(getActivity().getApplicationContext(),
				handler).execute(CONST.apiURL.getMsg,
				sp.getString(CONST.spKEY.id, ""),
				sp.getString(CONST.spKEY.msgid, "0"));
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the action bar button is wired to this listener, so any click opens the draft
		// screen.
		Activity_Main.changeFragment(Fragment_message_draft.getInstance());
	}

	private void refMessageCount() {
		// Both cursors are opened only for their counts and closed straight after; 2 unread of 10
		// shows as "... : 2 / 10".
		Cursor unread = db.getNotReadDataFromMessage(), all = db.getAllData(CONST.db.Table_messages);
		Activity_Main.tv_subactionbar_right.setText(getResources().getString(
				R.string.unread_message)
				+ " : "
				+ unread.getCount()
				+ " / "
				+ all.getCount());
		unread.close();
		all.close();
	}

	@SuppressLint("NewApi")
	private void deleteDialog(final Cursor cm) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setCancelable(false);
		// The prompt shows column 2, the subject, and column 5, the sender name.
		builder.setMessage(getResources().getString(R.string.action_delete)
				+ "  " + cm.getString(2) + "\n"
				+ getResources().getString(R.string.from) + "  "
				+ cm.getString(5));
		builder.setPositiveButton(
				getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The local row is removed only when the handler later sees the server's
						// deleteMessage reply.
						new Asynctask_deleteMessage(getActivity(), handler)
								.execute(CONST.apiURL.delMsg,
										sp.getString(CONST.spKEY.id, ""),
										cm.getString(1));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Uses the list adapter's cursor, the same one the handler and long-press code move.
		Cursor c = ((Adapter_message) getListAdapter()).getCursor();
		c.moveToPosition(position);
		// The local read flag is set right away without waiting for the server request to finish.
		new Asynctask_setMessageRead(getActivity().getApplicationContext(),
				handler).execute(CONST.apiURL.setMsgRead,
				sp.getString(CONST.spKEY.id, ""), c.getString(1));
		db.setMessageRead(c.getString(1));
		Bundle b = new Bundle();
		// Column layout: 4 sender id, 5 sender name, 6 date, 2 subject, 3 content.
		b.putString("sender_id", c.getString(4));
		b.putString("sender_name", c.getString(5));
		b.putString("date", c.getString(6));
		b.putString("subject", c.getString(2));
		b.putString("content", c.getString(3));
		Activity_Main
				.changeFragment(Fragment_message_detail.getInstance(b));
	}
}
