package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.tormelin.R;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.widgets.GradientDrawableFactory;

/** Backgrounds of the pay panel's entries. */
public class PayViewHelper {
    /** The "more charge" entry's background with the given corner radii (8 values). */
    public static GradientDrawable createRoundDrawable(Context context, float[] radii) {
        return GradientDrawableFactory.createRoundDrawable(context, ResourceUtils.getColor(R.color.pay_more_charge_bg), 0, 0, radii);
    }
}
