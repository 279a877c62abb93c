/*
 * Serves as an Html tag handler. An opening fontc tag records where its text starts in the output,
 * and the closing tag turns that text into a clickable span that passes the number after "fontc"
 * to the listener.
 */
package com.tormelin.taghandler;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Makes &lt;fontcN&gt;text&lt;/fontcN&gt; clickable; a click reports key N.
 */
public class FontCTagHandler implements Html.TagHandler {

    public interface OnSpanClickListener {
        void onSpanClick(View widget, int key);
    }

    private final OnSpanClickListener listener;
    /**
     * Only one start is kept, so an inner fontc opening replaces an outer one's.
     */
    private int start;

    public FontCTagHandler(OnSpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.toLowerCase().startsWith("fontc")) {
            return;
        }
        if (opening) {
            start = output.length();
            return;
        }
        final int key;
        try {
            // "fontc12" gives 12; a bare "fontc" or non-digits leave the text unclickable.
            key = Integer.parseInt(tag.substring(5));
        } catch (NumberFormatException e) {
            return;
        }
        output.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onSpanClick(widget, key);
                }
            }
        }, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
