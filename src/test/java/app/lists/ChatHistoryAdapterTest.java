/*
 * Robolectric test of ChatHistoryAdapter with three messages, newest first: two from one day and
 * one from the day before. It checks that only the newest row of each day has an extra date line
 * above it.
 */
package app.lists;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryAdapterTest {

    /**
     * Builds the extras the adapter reads: the sender, the text and the time as a Date built from
     * milliseconds.
     */
    static Intent message(final String text, final long time) {
        return new Intent().putExtra("ChatUser", "bob:").putExtra("ChatMessage", text).putExtra("ChatTime", new Date(time));
    }

    @Test
    public void aDateLineStandsAboveTheNewestEntryOfEachDay() {
        final List<Intent> history = new ArrayList<>();
        // GregorianCalendar counts months from 0; only the difference between the two days and the
        // order of the hours matter here.
        history.add(message("heute, später", new GregorianCalendar(2026, 2, 10, 12, 0).getTimeInMillis()));
        history.add(message("heute", new GregorianCalendar(2026, 2, 10, 8, 0).getTimeInMillis()));
        history.add(message("gestern", new GregorianCalendar(2026, 2, 9, 20, 0).getTimeInMillis()));
        final ChatHistoryAdapter adapter = new ChatHistoryAdapter(RuntimeEnvironment.getApplication(), history);
        final LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());

        // an entry is one row; a date line adds a second
        assertEquals(2, ((LinearLayout) adapter.getView(0, null, parent)).getChildCount());
        // The earlier message from the same day gets no date line and shows its own text in
        // chat_message.
        final LinearLayout sameDay = (LinearLayout) adapter.getView(1, null, parent);
        assertEquals(1, sameDay.getChildCount());
        assertEquals("heute", ((TextView) sameDay.findViewById(de.avinotec.app.videochat.R.id.chat_message)).getText());
        // The last entry is the only one from the day before, so it gets a date line again.
        assertEquals(2, ((LinearLayout) adapter.getView(2, null, parent)).getChildCount());
    }
}
