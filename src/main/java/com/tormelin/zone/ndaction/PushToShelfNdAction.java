/*
 * Handles the pushtoshelf action: reads the bookid parameter, adds that book to the shelf and
 * shows a confirmation toast.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;

/**
 * Puts a book on the shelf: ndaction:pushtoshelf(bookid=...).
 */
public class PushToShelfNdAction extends BaseNdAction {
    public static final String NAME = "pushtoshelf";

    @Override
    public String getActionName() {
        return NAME;
    }

    /** The action's link for the book. */
    public static String buildUrl(String bookId) {
        // The id goes into the link as given, inside the parentheses as bookid=<id>.
        return ActionEntity.build(NAME, "bookid=" + bookId);
    }

    @Override
    protected int executeWithoutView(ActionEntity actionEntity, ActionHandler actionHandler) {
        String bookId = actionEntity.getParam("bookid");
        // A missing or empty bookid refuses the action with -1 before anything is added.
        if (TextUtils.isEmpty(bookId)) {
            return -1;
        }
        BookShelf.add(bookId);
        ToastUtil.showToast(R.string.shelf_added);
        return 0;
    }
}
