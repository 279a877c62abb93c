package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.util.TypedValue;

/** Margins of the text area in pixels, set from dp once the reader starts. */
public class TypesetConfig {
    /** Left and right margin of the text lines. */
    public static int leftPadding;
    public static int rightPadding;
    /** Space above the first line and below the last line of a page. */
    public static int topPadding;
    public static int bottomPadding;
    /** The view's own top padding in scroll mode. */
    public static int paddingTop;
    /** Room kept free under the page for the reading banner. */
    public static int bottomMargin;
    /** Width of the debug border drawn around the text area; 0 draws none. */
    public static int textAreaBorder;

    public static void init(Context context) {
        leftPadding = rightPadding = dp(context, 18);
        topPadding = dp(context, 24);
        bottomPadding = dp(context, 20);
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
