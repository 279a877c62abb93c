package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The app's pager, over AndroidX's ViewPager: it takes the app's {@link PagerAdapter} and can keep
 * fewer than one page beside the current one.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * As setOffscreenPageLimit, but a limit below 1 (no page kept beside the current one) is kept
     * as given instead of being raised to 1.
     */
    public void setOffscreenPageLimitForce(int limit) {
        if (limit >= 1) {
            setOffscreenPageLimit(limit);
            return;
        }
        try {
            Field field = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mOffscreenPageLimit");
            field.setAccessible(true);
            field.setInt(this, Math.max(limit, 0));
            requestLayout();
        } catch (ReflectiveOperationException e) {
            setOffscreenPageLimit(1);
        }
    }
}
