// Stand-in for androidx.databinding:viewbinding (not served): the interface the hand-written
// binding classes implement.
package androidx.viewbinding;

import android.view.View;

/** A layout's typed view references; getRoot is the layout's top view. */
public interface ViewBinding {
    View getRoot();
}
