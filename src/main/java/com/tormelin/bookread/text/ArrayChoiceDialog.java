/*
 * Shows a centered popup that lists the entries of a string-array resource, with a title above
 * them that appears only when the title string is not empty. The constructor uses the holder's
 * title, divider and list right after super(...), so bind must already have filled those fields by
 * then. Callers get the chosen row through setItemClickListener.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.tormelin.R;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.resources.ResourceUtils;

public class ArrayChoiceDialog extends CenterPopupWindow<ArrayChoiceDialog.ViewHolder> {
    public ArrayChoiceDialog(Context context, @StringRes int titleId, @ArrayRes int arrayId) {
        super(context, null);
        ViewHolder viewHolder = getViewHolder();
        // Each array entry becomes one row in array order, drawn with the dialog item layout and
        // text1 as its text view, so a click position indexes straight into the resource array.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.adg_select_dialog_item, android.R.id.text1, context.getResources().getStringArray(arrayId));
        viewHolder.itemList.setAdapter(adapter);
        String titleString = ResourceUtils.getString(titleId);
        boolean hasTitle = !StringUtil.isEmpty(titleString);
        ((ViewHolder) getViewHolder()).titleView.setVisibility(hasTitle ? 0 : 8);
        ((ViewHolder) getViewHolder()).divider.setVisibility(hasTitle ? 0 : 8);
        if (hasTitle) {
            ((ViewHolder) getViewHolder()).titleView.setText(titleString);
        }
    }

    @Override
    public View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_array_items, null);
    }

    @Override
    public ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    /**
     * The listener is set on the list itself, so its position argument is the index into the
     * string array given to the constructor.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        ((ViewHolder) getViewHolder()).itemList.setOnItemClickListener(listener);
    }

    public static class ViewHolder implements AbsPopupWindow.ViewHolder {
        public View divider;
        public ExpandableHeightListView itemList;
        public TextView titleView;

        public ViewHolder() {
        }

        @Override
        public void bind(View contentView) {
            this.titleView = (TextView) contentView.findViewById(R.id.title);
            this.divider = contentView.findViewById(R.id.divider);
            this.itemList = (ExpandableHeightListView) contentView.findViewById(R.id.items);
            this.itemList.setExpanded(true);
            this.itemList.setTouchable(true);
        }
    }
}
