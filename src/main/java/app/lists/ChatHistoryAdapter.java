/*
 * Turns a list of chat intents into list item views, reading the sender, message and time from the
 * "ChatUser", "ChatMessage" and "ChatTime" extras. Each item shows the time of day, and a date
 * header is inserted above an entry that starts a new day. A fresh view is inflated on every call,
 * so convertView is never reused. The list is stored as given rather than copied, so its size and
 * order at the time of each call decide what is shown.
 */
package app.lists;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Adapter for the list of User Chat entries.
 *
 */
public class ChatHistoryAdapter extends BaseAdapter {

	public final List<Intent> intents;
	public final Context context;

	@Override
	public final int getCount() {
        return intents.size();
	}

    @Override
    public final Object getItem(int i) {
        return intents.get(i);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		boolean useDate = false;
		java.text.DateFormat dateFormatDay =
				android.text.format.DateFormat.getMediumDateFormat(this.context);
		java.text.DateFormat dateFormatTime =
				android.text.format.DateFormat.getTimeFormat(this.context);

		// A missing "ChatTime" extra yields null here, and the null checks below then skip setting
		// the date and time text.
		final Date chatDate = (Date) intents.get(position).getSerializableExtra("ChatTime");
		LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Checks.check(null, vi != null);

		// Select date to send/received. The history is newest first, so a date line goes above the
		// first entry of an older day.
		if (position == 0) {
			// The first entry always gets a date header.
			useDate = true;
		} else {
			GregorianCalendar curChatTimePos = new GregorianCalendar();
			GregorianCalendar prevChatTimePos = new GregorianCalendar();

			prevChatTimePos.setTime(
                    (Date) intents.get(position - 1).getSerializableExtra("ChatTime")
			);
			curChatTimePos.setTime((Date) intents.get(position).getSerializableExtra("ChatTime"));

			// The previous entry's fields are compared one by one, and a header appears if any of
			// year, month or day of month is greater. For example, a previous entry on 5 March and
			// this one on 4 March gives 5 > 4 on the day, so a header is shown.
			if (prevChatTimePos.get(GregorianCalendar.YEAR) > curChatTimePos.get(GregorianCalendar.YEAR) ||
			    prevChatTimePos.get(GregorianCalendar.MONTH) > curChatTimePos.get(GregorianCalendar.MONTH) ||
			    prevChatTimePos.get(GregorianCalendar.DAY_OF_MONTH) > curChatTimePos.get(GregorianCalendar.DAY_OF_MONTH))
			{
				useDate = true;
			}
		}

		// A new item is inflated on every call, so per-position state such as an added header
		// never carries over to another position.
		View item = vi.inflate(R.layout.listitem, parent, false);

		TextView time = (TextView) item.findViewById(R.id.chat_time);
		TextView head = (TextView) item.findViewById(R.id.chat_head);
		TextView message = (TextView) item.findViewById(R.id.chat_message);

		if (useDate) {
			// The header layout's first child is taken as its date TextView. The header is added
			// at index 0 of the item, which must be a LinearLayout, so that it sits above the chat
			// line.
			LinearLayout datelisttem = (LinearLayout) vi.inflate(R.layout.datelistitem, parent, false);
			TextView datetime = (TextView) datelisttem.getChildAt(0); // TextView
			if (datetime != null && chatDate != null) {
				datetime.setText(dateFormatDay.format(chatDate));
			}
			((LinearLayout) item).addView(datelisttem, 0);
		}

		head.setText(intents.get(position).getStringExtra("ChatUser"));
		message.setText(intents.get(position).getStringExtra("ChatMessage"));

		// The time is only shown when the "ChatTime" extra was present.
		if (time != null && chatDate != null) {
			time.setText(dateFormatTime.format(chatDate));
		}

		return item;
	}

	/**
	 * Create a chat history adapter implementation of the list adapter interface.
	 * @param context Context of the adapter.
	 * @param chatList a list of chat intents to adapt
	 */
	public ChatHistoryAdapter(Context context, List<Intent> chatList) {
		// Save context
		this.context = context;
		this.intents = chatList;
	}

}
