package school.cis.tcpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.cis.tcpa.lib.Adapter_contact;
import school.cis.tcpa.lib.db.CISDBHelper;

public class DraftTest extends AppTest {

	private static EditText field(Activity_Main m, int id) {
		return (EditText) m.findViewById(id);
	}

	private static void click(Activity_Main m, int id) {
		m.findViewById(id).performClick();
		idle();
	}

	@Test
	public void pickRecipientsThenSend() throws Exception {
		Activity_Main m = logIn("s01");
		new CISDBHelper(RuntimeEnvironment.getApplication()).insertDataToContacts("c9", "broken", "not json");
		click(m, R.id.activity_main_actionbar_button_right);
		click(m, R.id.fragment_message_draft_imagebutton_contacts);
		ExpandableListView el = (ExpandableListView) m.findViewById(R.id.fragment_contact_list_expandablelistview_list);
		Adapter_contact a = (Adapter_contact) el.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertEquals("Math 1A", a.getGroup(0).getName());
		assertEquals("Teacher Lee", a.getChild(0, 0).getName());
		assertEquals("Student Lin", a.getChild(0, 2).getName());

		SearchView sv = (SearchView) m.findViewById(R.id.fragment_contact_list_searchview_search);
		sv.setQuery("lee", false);
		assertEquals(1, a.getGroupCount());
		assertEquals(1, a.getChildrenCount(0));
		assertTrue(el.isGroupExpanded(0));
		sv.setQuery("s02", false);
		assertEquals("Student Lin", a.getChild(0, 0).getName());
		sv.setQuery("", false);
		assertEquals(2, a.getGroupCount());

		a.getGroupView(0, false, null, el).performClick();
		assertTrue(a.getChild(0, 2).isCheck());
		assertFalse(a.getChild(1, 0).isCheck());
		click(m, R.id.activity_main_actionbar_button_right);
		assertEquals("Teacher Lee,Student Wang,Student Lin",
				field(m, R.id.fragment_message_draft_edittext_addressee).getText().toString());

		field(m, R.id.fragment_message_draft_edittext_subject).setText("Trip");
		field(m, R.id.fragment_message_draft_edittext_content).setText("Bring lunch");
		click(m, R.id.activity_main_actionbar_button_right);
		assertEquals(m.getString(R.string.success_to_send_message), ShadowToast.getTextOfLatestToast());
		assertTrue(m.findViewById(android.R.id.list) instanceof ListView);
		assertTrue(get("apig/mlist.php?userid=t01&mid=0").contains("\"Trip\",\"Bring lunch\",\"s01\""));
		assertTrue(get("apig/mlist.php?userid=s02&mid=0").contains("\"Trip\""));

		// later visits read the groups from SQLite
		server.stop();
		server = null;
		click(m, R.id.activity_main_actionbar_button_right);
		click(m, R.id.fragment_message_draft_imagebutton_contacts);
		assertEquals(2, ((ExpandableListView) m.findViewById(R.id.fragment_contact_list_expandablelistview_list))
				.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void sendWithoutAddressee() throws Exception {
		Activity_Main m = logIn("s01");
		click(m, R.id.activity_main_actionbar_button_right);
		field(m, R.id.fragment_message_draft_edittext_subject).setText("Nobody");
		click(m, R.id.activity_main_actionbar_button_right);
		assertEquals(m.getString(R.string.err_field_required),
				field(m, R.id.fragment_message_draft_edittext_addressee).getError().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(get("apig/mlist.php?userid=t01&mid=0").contains("Nobody"));
	}

	@Test
	public void reply() throws Exception {
		Activity_Main m = logIn("s01");
		ListView lv = (ListView) m.findViewById(android.R.id.list);
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		idle();
		click(m, R.id.activity_main_actionbar_button_right);
		assertEquals("Teacher Lee", field(m, R.id.fragment_message_draft_edittext_addressee).getText().toString());
		assertEquals("re:Homework", field(m, R.id.fragment_message_draft_edittext_subject).getText().toString());
		assertEquals("\nRead chapter 3 before Monday",
				field(m, R.id.fragment_message_draft_edittext_content).getText().toString());
		click(m, R.id.activity_main_actionbar_button_right);
		assertEquals(m.getString(R.string.success_to_send_message), ShadowToast.getTextOfLatestToast());
		assertTrue(get("apig/mlist.php?userid=t01&mid=0").contains("\"re:Homework\""));
	}

	@Test
	public void replyToPickedRecipientsThenLeaveBeforeTheAnswer() throws Exception {
		Activity_Main m = logIn("s01");
		ListView lv = (ListView) m.findViewById(android.R.id.list);
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		idle();
		click(m, R.id.activity_main_actionbar_button_right);
		field(m, R.id.fragment_message_draft_edittext_subject).setText("re:Homework?");
		click(m, R.id.fragment_message_draft_imagebutton_contacts);
		ExpandableListView el = (ExpandableListView) m.findViewById(R.id.fragment_contact_list_expandablelistview_list);
		((Adapter_contact) el.getExpandableListAdapter()).getGroupView(1, false, null, el).performClick();
		click(m, R.id.activity_main_actionbar_button_right);
		assertEquals("Teacher Chen,Student Wang",
				field(m, R.id.fragment_message_draft_edittext_addressee).getText().toString());
		assertEquals("re:Homework?", field(m, R.id.fragment_message_draft_edittext_subject).getText().toString());

		leaveBeforeTheAnswer(m, R.id.activity_main_actionbar_button_right);
		assertTrue(get("apig/mlist.php?userid=t02&mid=0").contains("\"re:Homework?\""));
		assertFalse(get("apig/mlist.php?userid=t01&mid=0").contains("re:Homework"));
	}
}
