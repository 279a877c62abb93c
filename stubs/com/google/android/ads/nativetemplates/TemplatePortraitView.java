// Stand-in for Google's native ad templates (not served): the portrait template, the same
// headline view as TemplateView.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;

public class TemplatePortraitView extends TemplateView {
    public TemplatePortraitView(Context context) {
        super(context);
    }

    public TemplatePortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
