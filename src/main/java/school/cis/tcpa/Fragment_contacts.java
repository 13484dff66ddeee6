/*
 * Contact picker. On resume it either downloads contacts into the local database, while the
 * "getContact" flag is true, or posts itself a ConnectionErr message to skip the download. In both
 * paths the handler then loads every stored contacts row into groups of members and binds them to
 * the adapter. When the action bar button is pressed, the checked members become comma-joined id
 * and name strings in a static Bundle and the fragment pops back. Fragment_message_draft reads
 * that Bundle through getSender and clears it. The search view filters the adapter and expands or
 * collapses groups.
 */
package school.cis.tcpa;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.OnCloseListener;
import androidx.appcompat.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.cis.api.net.Asynctask_getContacts;
import school.cis.tcpa.lib.Adapter_contact;
import school.cis.tcpa.lib.CONST;
import school.cis.tcpa.lib.Contact;
import school.cis.tcpa.lib.Contacts;
import school.cis.tcpa.lib.db.CISDBHelper;

public class Fragment_contacts extends Fragment implements OnClickListener,
		OnQueryTextListener, OnCloseListener {

	private SharedPreferences sp;
	private CISDBHelper db;
	private SearchView sv_search;
	private ExpandableListView el_contactlist;
	private Adapter_contact adapter;
	/**
	 * One shared instance, reused for every navigation through getInstance.
	 */
	private static Fragment_contacts f;
	/**
	 * Selection passed to the draft screen; null when nothing has been picked or after
	 * clearSender.
	 */
	private static Bundle b;

	private List<Contacts> contactsList;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CONST.asynctaskMark.ConnectionErr:
				// ConnectionErr does not return; it breaks so the code below still shows whatever
				// the database already holds.
				break;
			case CONST.asynctaskMark.getContacts:
				try {
					JSONObject jsonobj = new JSONObject(msg.obj.toString());
					JSONArray jas = jsonobj.getJSONArray("course");
					for (int i = 0; i < jas.length(); i++) {
						JSONObject jobj = jas.getJSONObject(i);
						// For a course, the two JSON object texts are spliced into one by dropping
						// the teacher's closing brace and the student's opening brace. For
						// example, {"t1":"A"} and {"s1":"B"} become {"t1":"A","s1":"B"}.
						db.insertDataToContacts(
								jobj.getString("uid"),
								jobj.getString("name"),
								jobj.getString("teacher").substring(0,
										jobj.getString("teacher").length() - 1)
										+ ","
										+ jobj.getString("student")
												.substring(1));
					}
					jas = jsonobj.getJSONArray("staff");
					for (int i = 0; i < jas.length(); i++) {
						JSONObject jobj = jas.getJSONObject(i);
						db.insertDataToContacts(jobj.getString("uid"),
								jobj.getString("name"), jobj.getString("member"));
					}
					// After a full import the flag turns off, so later resumes read only the
					// database. If parsing fails, the flag stays true and the next resume
					// downloads again.
					sp.edit().putBoolean("getContact", false).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				// Any other mark returns before the database is read.
				return;
			}

			// show the stored contacts
			Cursor c = db.getAllData("contacts");
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				try {
					Contacts ct = new Contacts(c.getString(1),
							c.getString(2));
					JSONObject jb = new JSONObject(c.getString(3));
					JSONArray ja_student_ids = jb.names();
					for (int k = 0; k < ja_student_ids.length(); k++) {
						String sid = ja_student_ids.getString(k);
						ct.addMember(new Contact(sid, jb.getString(sid)));
					}
					contactsList.add(ct);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
			c.close();
			adapter.setListGroup(contactsList);
			el_contactlist.setAdapter(adapter);
			// Clearing the query and collapsing every group shows the whole list unfiltered.
			sv_search.setQuery("", false);
			collapseAll();
		}
	};

	/**
	 * Lazily creates the shared instance the first time it is requested.
	 */
	public static Fragment_contacts getInstance() {
		if (f == null) {
			f = new Fragment_contacts();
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
		// The shared action bar is relabelled and its right button takes over as the submit for
		// this picker.
		Activity_Main.tv_subactionbar_left.setText(sp.getString("name", ""));
		Activity_Main.tv_subactionbar_right.setText(getResources().getString(
				R.string.action_contact));
		Activity_Main.bt_actionbar_right.setText(getResources().getString(
				R.string.submit));
		Activity_Main.bt_actionbar_right.setOnClickListener(this);
		View rootView = inflater.inflate(R.layout.fragment_contact_list,
				container, false);

		sv_search = (SearchView) rootView
				.findViewById(R.id.fragment_contact_list_searchview_search);
		el_contactlist = (ExpandableListView) rootView
				.findViewById(R.id.fragment_contact_list_expandablelistview_list);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new list and adapter on every resume keep groups from a previous visit from being
		// added twice.
		contactsList = new ArrayList<Contacts>();
		adapter = new Adapter_contact(getActivity());

		if (sp.getBoolean("getContact", true)) {
			new Asynctask_getContacts(getActivity().getApplicationContext(),
					handler).execute(CONST.apiURL.getContacts,
					sp.getString("uid", ""));
		} else {
			// The handler reads this mark as "load from the database only".
			handler.sendMessage(handler.obtainMessage(CONST.asynctaskMark.ConnectionErr));
		}

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		sv_search.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));

		sv_search.setIconifiedByDefault(false); // Do not iconify the widget;
												// expand it by default
		sv_search.setOnQueryTextListener(this);
		sv_search.setOnCloseListener(this);
	}

	@Override
	public void onClick(View v) {
		String sender_id = "";
		String sender_name = "";

		// Checked members are joined in order. For example, ids 3 and 7 with names Amy and Bo give
		// "3,7" and "Amy,Bo".
		List<Contact> c = adapter.getGroupCheckBox();

		for (int i = 0; i < c.size(); i++) {
			sender_id += c.get(i).getId();
			sender_name += c.get(i).getName();
			if (i < c.size() - 1) {
				sender_id += ",";
				sender_name += ",";
			}
		}

		boolean valid = !TextUtils.isEmpty(sender_id.trim());
		valid &= !TextUtils.isEmpty(sender_name.trim());

		// With nothing checked, the static Bundle is left as it was.
		if (valid) {
			b = new Bundle();
			b.putString("sender_id", sender_id);
			b.putString("sender_name", sender_name);
		}

		// The screen returns to the previous fragment whether or not anything was selected.
		getFragmentManager().popBackStack();
	}

	public static Bundle getSender() {
		return b;
	}

	public static void clearSender() {
		b = null;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Both branches apply the filter; an empty query collapses all groups, and any other query
		// expands them so matches are visible. Returning false leaves the SearchView's own
		// handling in place.
		if (query.isEmpty()) {
			adapter.filterData(query);
			collapseAll();
		} else {
			adapter.filterData(query);
			expandAll();
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (query.isEmpty()) {
			adapter.filterData(query);
			collapseAll();
		} else {
			adapter.filterData(query);
			expandAll();
		}
		return false;
	}

	@Override
	public boolean onClose() {
		// Closing the search view removes the filter.
		adapter.filterData("");
		return false;
	}

	private void expandAll() {
		// This uses the adapter's current group count, so after filtering it covers only the
		// groups left.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			el_contactlist.expandGroup(i);
		}
	}

	private void collapseAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			el_contactlist.collapseGroup(i);
		}
	}
}
