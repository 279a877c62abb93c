package drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/** Plain shape drawables built in code. */
public class DrawableUtil {

    /** A solid rectangle of color, with an optional stroke and corner radius (pixels). */
    public static GradientDrawable createDrawable(Context context, int color, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A gradient through colors, with an optional stroke and corner radius (pixels). */
    public static GradientDrawable createGradient(Context context, int[] colors, GradientDrawable.Orientation orientation,
                                                  int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
