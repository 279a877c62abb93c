package changdu.android.support.v4.view;

/** The adapters the app's {@link ViewPager} takes. */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
