/*
 * Feeds an expandable list of contact groups whose members can be checked, where checking a group
 * checks all of its shown members. It keeps the full group list and a separate displayed list;
 * filterData rebuilds the displayed list from matching members, and getGroupCheckBox collects
 * checked members from the full list. setListGroup must run before the list is shown, since both
 * lists are null until then.
 */
package school.cis.tcpa.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import school.cis.tcpa.R;

public class Adapter_contact extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Full, unfiltered groups; the check states read by getGroupCheckBox live on its members.
	 */
	private List<Contacts> contactsList;
	/**
	 * Groups currently shown; the positions passed to getGroup and getChild index into this list.
	 */
	private List<Contacts> searchList;

	public Adapter_contact(Context context) {
		this.context = context;
	}

	public void setListGroup(List<Contacts> listGroup) {
		this.contactsList = listGroup;
		// Copies the references into a new list so filtering can clear it without emptying
		// contactsList.
		this.searchList = new ArrayList<Contacts>();
		this.searchList.addAll(this.contactsList);
	}

	/**
	 * Scans the full list, not the filtered one; filtered groups hold the same Contact objects, so
	 * checks made while a search is active are still collected.
	 */
	public List<Contact> getGroupCheckBox() {
		List<Contact> chatmember = new ArrayList<Contact>();
		for (int i = 0; i < this.contactsList.size(); i++) {
			for (int j = 0; j < this.contactsList.get(i).getMember().size(); j++) {
				if (this.contactsList.get(i).getMember().get(j).isCheck()) {
					chatmember.add(this.contactsList.get(i).getMember().get(j));
				}
			}
		}
		return chatmember;
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		return this.getGroup(groupPosition).getMember().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Contact c = getChild(groupPosition, childPosition);
		cViewHolder cvh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_contact, null);
			cvh = new cViewHolder();
			cvh.check = (CheckedTextView) convertView
					.findViewById(R.id.list_item_contact_checkedtextview);
			convertView.setTag(cvh);
		} else {
			cvh = (cViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind to capture this row's contact, since a recycled view
		// may last have shown another one.
		cvh.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView) v).toggle();
				Boolean check = ((CheckedTextView) v).isChecked();
				c.setCheck(check);
				// Redraws so bound rows reflect the changed model.
				notifyDataSetChanged();
			}
		});

		// The check state comes from the model on every bind, so a recycled view never keeps
		// another row's mark.
		cvh.check.setChecked(c.isCheck());
		cvh.check.setText(c.getName());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getMember().size();
	}

	@Override
	public Contacts getGroup(int groupPosition) {
		return searchList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return searchList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final Contacts g = getGroup(groupPosition);
		gViewHolder gvh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_contacts, null);

			gvh = new gViewHolder();
			gvh.check = (CheckedTextView) convertView
					.findViewById(R.id.list_item_contacts_checkedtextview);
			convertView.setTag(gvh);
		} else {
			gvh = (gViewHolder) convertView.getTag();
		}

		gvh.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView) v).toggle();
				Boolean check = ((CheckedTextView) v).isChecked();
				// Spreads the group's state to every member of this group object; in a filtered
				// group that means only the matching members.
				if (check) {
					for (int i = 0; i < g.getMember().size(); i++) {
						g.getMember().get(i).setCheck(true);
					}
				} else {
					for (int i = 0; i < g.getMember().size(); i++) {
						g.getMember().get(i).setCheck(false);
					}
				}
				// On a filtered group this marks the copy built by filterData, not the group held
				// in contactsList.
				g.setCheck(check);
				notifyDataSetChanged();
			}
		});
		gvh.check.setChecked(g.isCheck());
		gvh.check.setText(g.getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Case-insensitive substring match on member name or id: the query "li" keeps "Alice" and
	 * drops "Bob". Groups with no match are left out, and an empty query restores every group.
	 */
	public void filterData(String query) {
		query = query.toLowerCase();
		searchList.clear();
		if (query.isEmpty()) {
			searchList.addAll(contactsList);
		} else {
			for (Contacts contacts : contactsList) {
				List<Contact> contactList = contacts.getMember();
				List<Contact> newList = new ArrayList<Contact>();
				for (Contact contact : contactList) {
					if (contact.getName().toLowerCase().contains(query)
							|| contact.getId().toLowerCase().contains(query)) {
						newList.add(contact);
					}
				}
				if (newList.size() > 0) {
					// Builds a new group with the same id and name holding only the matches, so
					// the original group's member list is untouched.
					Contacts nContacts = new Contacts(contacts.getId(),
							contacts.getName()).addMember(newList);
					searchList.add(nContacts);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Holders cache the CheckedTextView so findViewById runs only when a row is first inflated.
	 */
	static class gViewHolder {
		private CheckedTextView check;
	}

	static class cViewHolder {
		private CheckedTextView check;
	}
}
