package school.cis.tcpa.lib;

import java.util.ArrayList;
import java.util.List;

// a group of contacts: a course or a staff group
public class Contacts extends Contact {
	private List<Contact> member = new ArrayList<Contact>();

	public Contacts(String id, String name) {
		super(id, name);
	}

	public List<Contact> getMember() {
		return member;
	}

	public void addMember(Contact c) {
		member.add(c);
	}

	public Contacts addMember(List<Contact> list) {
		member.addAll(list);
		return this;
	}
}
