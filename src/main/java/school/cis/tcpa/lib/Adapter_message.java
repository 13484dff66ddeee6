/*
 * Binds rows of a messages cursor to list items, inflating the layout once per new row and caching
 * its views in a tagged ViewHolder. When a row is bound, its background is tinted if column 7 is
 * "0" and made transparent otherwise, and the sender, date, subject and content columns are filled
 * into the text views.
 */
package school.cis.tcpa.lib;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import school.cis.tcpa.R;

public class Adapter_message extends CursorAdapter {
	public Adapter_message(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view != null && cursor != null) {
			ViewHolder vh = (ViewHolder) view.getTag();
			// Both branches set the background so a recycled view never keeps the previous row's
			// color.
			if (cursor.getString(7).equals("0"))
				vh.background.setBackgroundColor(Color.parseColor("#ccc1ab"));
			else vh.background.setBackgroundColor(Color.TRANSPARENT);
			// Same column layout the list fragment uses: 5 sender name, 6 date, 2 subject, 3
			// content.
			vh.sender.setText(cursor.getString(5));
			vh.date.setText(cursor.getString(6));
			vh.subject.setText(cursor.getString(2));
			vh.content.setText(cursor.getString(3));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_message, parent, false);
		ViewHolder vh = new ViewHolder();
		vh.background = (LinearLayout) view
				.findViewById(R.id.list_item_message_linearlayout);
		vh.sender = (TextView) view.findViewById(R.id.list_item_message_sender);
		vh.date = (TextView) view.findViewById(R.id.list_item_message_date);
		vh.subject = (TextView) view.findViewById(R.id.list_item_message_subject);
		vh.content = (TextView) view.findViewById(R.id.list_item_message_content);
		view.setTag(vh);
		return view;
	}

	/**
	 * The fragments move this cursor directly to read the row at a clicked position.
	 */
	@Override
	public Cursor getCursor() {
		return super.getCursor();
	}

	static class ViewHolder {
		private LinearLayout background;
		private TextView sender, date, subject, content;
	}
}
