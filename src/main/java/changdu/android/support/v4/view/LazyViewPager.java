/*
 * Extends ViewPager so that, as pages scroll, one page near the current position is loaded on
 * demand through a LazyAdapter. Each onPageScrolled call picks a raw index from the scroll
 * direction, lets the adapter resolve it and decide with shouldLoad, and brackets any loadPage
 * between beginUpdate and endUpdate before the base class handles the scroll. setAdapter keeps the
 * LazyAdapter reference, and lastOffsetPixels carries the previous offset from one callback to the
 * next.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class LazyViewPager extends ViewPager {
    private LazyAdapter lazyAdapter;
    /**
     * Previous pixel offset, updated only while a LazyAdapter is set.
     */
    private int lastOffsetPixels = -1;

    public LazyViewPager(Context context) {
        super(context);
        setOffscreenPageLimitForce(1);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimitForce(1);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Direction comes from comparing pixel offsets: a falling offset loads position - 1, a
        // rising one loads position + 1, and an equal one loads position. Because lastOffsetPixels
        // starts at -1, the first callback at offset 0 takes the forward branch.
        if (lazyAdapter != null) {
            // Load the page in the direction of the scroll
            if (lastOffsetPixels > positionOffsetPixels) {
                // Example: at position 3, an offset falling from 200 to 150 asks resolveIndex for
                // 2, and the adapter maps that raw index before shouldLoad sees it.
                int index = lazyAdapter.resolveIndex(position - 1);
                // beginUpdate and endUpdate run even when shouldLoad says no, so every callback
                // opens and closes one update.
                lazyAdapter.beginUpdate(this);

                boolean shouldLoad = lazyAdapter.shouldLoad(index);
                if (shouldLoad)
                    lazyAdapter.loadPage(this, index);

                lazyAdapter.endUpdate(this);
            } else if (lastOffsetPixels < positionOffsetPixels) {
                int index = lazyAdapter.resolveIndex(position + 1);
                lazyAdapter.beginUpdate(this);

                boolean shouldLoad = lazyAdapter.shouldLoad(index);
                if (shouldLoad)
                    lazyAdapter.loadPage(this, index);

                lazyAdapter.endUpdate(this);
            } else {
                int index = lazyAdapter.resolveIndex(position);
                lazyAdapter.beginUpdate(this);

                boolean shouldLoad = lazyAdapter.shouldLoad(index);
                if (shouldLoad)
                    lazyAdapter.loadPage(this, index);

                lazyAdapter.endUpdate(this);
            }

            lastOffsetPixels = positionOffsetPixels;
        }

        // The base class runs after any load, whether or not an adapter is set.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // Any other adapter, or null, clears the field, so scrolling then loads nothing.
        if (adapter != null && adapter instanceof LazyAdapter)
            this.lazyAdapter = (LazyAdapter) adapter;
        else
            this.lazyAdapter = null;
    }

    public LazyAdapter getLazyAdapter() {
        return this.lazyAdapter;
    }
}
