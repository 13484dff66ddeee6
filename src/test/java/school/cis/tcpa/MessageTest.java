package school.cis.tcpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTest {

	private static ListView list(Activity_Main m) {
		ListView lv = (ListView) m.findViewById(android.R.id.list);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String count() {
		return Activity_Main.tv_subactionbar_right.getText().toString();
	}

	@Test
	public void listNewestFirstWithUnreadHighlightedThenOnlyNewerThenOffline() throws Exception {
		Activity_Main m = logIn("s01");
		ListView lv = list(m);
		assertEquals(2, lv.getCount());
		assertEquals("Holiday", text(lv.getChildAt(0), R.id.list_item_message_subject));
		assertEquals("Office Huang", text(lv.getChildAt(0), R.id.list_item_message_sender));
		assertEquals(Color.parseColor("#ccc1ab"), ((ColorDrawable) lv.getChildAt(0).getBackground()).getColor());
		assertEquals("Student Wang", Activity_Main.tv_subactionbar_left.getText().toString());
		assertEquals("unread : 2 / 2", count());

		get("3z_pro/receive.jsp?mesg_subject=Trip&mesg_content=Bring+lunch&user_id=t01&mesg_receiver=s01");
		leaveApp();
		lv = list(start(Activity_Main.class, null));
		assertEquals(3, lv.getCount());
		assertEquals("Trip", text(lv.getChildAt(0), R.id.list_item_message_subject));
		assertEquals("Holiday", text(lv.getChildAt(1), R.id.list_item_message_subject));

		// the user goes to write before the list's answer comes, then comes back
		leaveApp();
		List<Runnable> answer = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(answer::add);
		m = start(Activity_Main.class, null);
		m.findViewById(R.id.activity_main_actionbar_button_right).performClick();
		idle();
		answer.get(0).run();
		idle();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		m.onBackPressed();
		idle();
		assertEquals(3, list(m).getCount());

		server.stop();
		server = null;
		leaveApp();
		assertEquals(3, list(start(Activity_Main.class, null)).getCount());
	}

	@Test
	public void readMessage() throws Exception {
		Activity_Main m = logIn("s01");
		ListView lv = list(m);
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		idle();
		View d = m.findViewById(R.id.container);
		assertEquals("Teacher Lee", text(d, R.id.fragment_message_detail_textview_sender));
		assertEquals("Homework", text(d, R.id.fragment_message_detail_textview_subject));
		assertEquals("Read chapter 3 before Monday", text(d, R.id.fragment_message_detail_textview_content));
		assertTrue(text(d, R.id.fragment_message_detail_textview_date).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertTrue(get("apig/mlist.php?userid=s01&mid=0").contains("\"s01\",\"1\"]"));

		m.onBackPressed();
		idle();
		assertEquals("unread : 1 / 2", count());
		// a row that showed an unread message, reused for a read one
		lv = list(m);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) lv.getAdapter().getView(1, lv.getChildAt(0), lv).getBackground()).getColor());
	}

	@Test
	public void deleteMessageAfterDialogAndCancelKeepsIt() throws Exception {
		Activity_Main m = logIn("s01");
		ListView lv = list(m);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Teacher Lee"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, list(m).getCount());

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		lv = list(m);
		assertEquals(1, lv.getCount());
		assertEquals("Homework", text(lv.getChildAt(0), R.id.list_item_message_subject));
		assertEquals(m.getString(R.string.success_to_delete_message), ShadowToast.getTextOfLatestToast());
		assertEquals("unread : 1 / 1", count());
		assertTrue(!get("apig/mlist.php?userid=s01&mid=0").contains("Holiday"));
	}
}
