/*
 * Drives three reading popups inside a CDWebViewActivity built fresh for each test, and checks
 * what each hands back. The note popup reports the string id of the tapped row, and the choice
 * dialog reports the clicked position. The activation popup highlights a number in its hint and
 * closes from its button. Each test constructs its popup, shows it, finds its views by id in the
 * content view, and acts on them directly.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.ActivationPopup;
import com.tormelin.bookread.text.ArrayChoiceDialog;
import com.tormelin.bookread.text.TextNotePopup;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The reading popups: each opens, takes its input and returns its result. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPopupsTest {
    /**
     * Every popup in a test is constructed against this activity and shown on its window.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    @Test
    public void noteRowReturnsTheStringIdTapped() {
        TextNotePopup popup = new TextNotePopup(host);
        int[] chosen = {0};
        // A one-element array lets the lambda write the reported value back. It starts at 0, so
        // the later check only passes if the callback ran with the confirm id.
        popup.setNotes(Arrays.asList(R.string.cancel, R.string.common_btn_confirm), type -> chosen[0] = type);
        popup.showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);
        RecyclerView notes = popup.getContentView().findViewById(R.id.notes);
        // The RecyclerView gets no real layout pass here, so it is measured, laid out and the main
        // looper drained before its two rows exist as children.
        notes.measure(0, 0);
        notes.layout(0, 0, 1000, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(2, notes.getChildCount());
        notes.getChildAt(1).performClick();
        assertEquals(R.string.common_btn_confirm, chosen[0]);
    }

    @Test
    public void arrayChoiceReportsThePosition() {
        ArrayChoiceDialog dialog = new ArrayChoiceDialog(host, R.string.msg_title, android.R.array.emailAddressTypes);
        int[] picked = {-1};
        dialog.setItemClickListener((parent, view, position, id) -> picked[0] = position);
        dialog.show();
        ListView items = dialog.getContentView().findViewById(R.id.items);
        assertEquals(4, items.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.getContentView().findViewById(R.id.title).getVisibility());
        // Position 2 of the platform array's four entries; the listener copies it into picked,
        // replacing the -1 it started with.
        items.performItemClick(null, 2, 2);
        assertEquals(2, picked[0]);
    }

    @Test
    public void activationHighlightsTheNumberAndCloses() {
        ProtocolData.ReadPageActivityInfo info = new ProtocolData.ReadPageActivityInfo();
        info.info = "ends in 3 days";
        ActivationPopup popup = new ActivationPopup(host, info);
        popup.show();
        CharSequence hint = popup.getViewHolder().hintText.getText();
        assertEquals("Ad-free reading ends in 3 days", hint.toString());
        // Exactly one colour span is expected, and it must cover only the "3" that came from
        // info.info inside the prefixed hint.
        ForegroundColorSpan[] spans = ((Spanned) hint).getSpans(0, hint.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("3", hint.subSequence(((Spanned) hint).getSpanStart(spans[0]), ((Spanned) hint).getSpanEnd(spans[0])).toString());
        assertTrue(popup.isShowing());
        popup.getViewHolder().actionButton.performClick();
        assertFalse(popup.isShowing());
    }
}
