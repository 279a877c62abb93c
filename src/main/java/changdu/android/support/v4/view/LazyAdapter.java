package changdu.android.support.v4.view;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * An adapter whose pages' content is loaded only when {@link LazyViewPager} scrolls towards them;
 * each page is loaded once.
 */
public abstract class LazyAdapter<T> extends PagerAdapter {
    protected final SparseArray<T> lazyItems = new SparseArray<>();

    /** The page at position, or -1 when position is before the first or after the last page. */
    public int resolveIndex(int position) {
        return position >= 0 && position < getCount() ? position : -1;
    }

    /** True for a page whose content is not loaded yet. */
    public boolean shouldLoad(int index) {
        return index >= 0 && lazyItems.get(index) == null;
    }

    public void beginUpdate(ViewGroup container) {
        startUpdate(container);
    }

    public void loadPage(ViewGroup container, int index) {
        lazyItems.put(index, addLazyItem(container, index));
    }

    public void endUpdate(ViewGroup container) {
        finishUpdate(container);
    }

    /** Builds the content of the page at position in container. */
    protected abstract T addLazyItem(ViewGroup container, int position);
}
