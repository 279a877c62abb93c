/*
 * Draws a FormGroup from StyleHelper.buildGroups as one vertical row, with a header strip of
 * captions above a list of items. bind puts one caption per form in the header and then calls
 * bindItems for the selected form. Tapping a tab sets the group's selectedIndex and re-binds the
 * whole row. An item click goes to the StyleClickListener with the form's style and the item's
 * href.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.Utils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.netprotocol.client.PortalClientItem_style82;
import com.tormelin.zone.style.PageState;
import com.tormelin.zone.style.StyleHelper;

/**
 * The row of a group of forms: its caption (or its tabs, the selected one marked), then the
 * selected form's items; an item with a link is clickable.
 */
public class SuperStyleView extends LinearLayout {

    /**
     * Receives the clicked item's form style, its href and the clicked view; this row always
     * passes null params.
     */
    public interface StyleClickListener {
        void onStyleClick(NdDataConst.FormStyle formStyle, String action, View sender, Bundle params);
    }

    /** Told of the page's paging, from its rows. */
    public interface StyleViewListener {
        void onPageStateChanged(PageState pageState);

        void onLoadMoreChanged(boolean enableLoadMoreFlag);
    }

    private final LinearLayout headerView;
    private final LinearLayout itemsView;
    /**
     * The group shown; tab clicks change its selectedIndex in place, so anyone holding the same
     * group sees the change.
     */
    private StyleHelper.FormGroup group;
    private StyleClickListener clickListener;

    public SuperStyleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Utils.dpToPx(context, 8f);
        setPadding(padding, padding, padding, padding);
        headerView = new LinearLayout(context);
        addView(headerView);
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(VERTICAL);
        addView(itemsView);
    }

    public void bind(StyleHelper.FormGroup group, StyleClickListener clickListener) {
        this.group = group;
        this.clickListener = clickListener;
        // The header is cleared first because bind runs again on every tab click.
        headerView.removeAllViews();
        int count = group.getForms().size();
        for (int i = 0; i < count; i++) {
            final int index = i;
            ProtocolData.PortalForm form = group.getForm(i);
            TextView caption = (TextView) View.inflate(getContext(), R.layout.pager_tab_item, null);
            // A single form shows its plain caption; in a group of several, each caption is the
            // form's tabButtonCaption.
            caption.setText(count > 1 ? form.tabButtonCaption : form.caption);
            // Marks only the current tab, e.g. selectedIndex 1 of 3 selects the second caption.
            caption.setSelected(i == group.selectedIndex);
            caption.setPadding(0, 0, Utils.dpToPx(getContext(), 16f), 0);
            // Only tab groups get click handlers, so a lone caption does nothing when tapped.
            if (count > 1) {
                caption.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per caption, so tapping the third tab sets 2 and
                        // rebuilds both header and items.
                        SuperStyleView.this.group.selectedIndex = index;
                        bind(SuperStyleView.this.group, SuperStyleView.this.clickListener);
                    }
                });
            }
            headerView.addView(caption);
        }
        // getForm returns null for an out-of-range selectedIndex, and bindItems then leaves the
        // item list empty.
        bindItems(group.getForm(group.selectedIndex));
    }

    private void bindItems(final ProtocolData.PortalForm form) {
        // Old items are cleared on every bind, and a form without dataItemList shows none.
        itemsView.removeAllViews();
        if (form == null || form.dataItemList == null) {
            return;
        }
        for (final ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
            TextView text = (TextView) View.inflate(getContext(), R.layout.style_item, null);
            text.setText(textOf(item));
            // Items without an href get no click handler.
            if (!TextUtils.isEmpty(item.href)) {
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onStyleClick(NdDataConst.FormStyle.toFormStyle(form.style), item.href, v, null);
                        }
                    }
                });
            }
            itemsView.addView(text);
        }
    }

    private static CharSequence textOf(ProtocolData.PortalItem_BaseStyle item) {
        // A style 4 or style 82 item with a search key shows its title and the key joined by one
        // space.
        String searchKey = item instanceof PortalClientItem_style4 ? ((PortalClientItem_style4) item).searchKey
                : item instanceof PortalClientItem_style82 ? ((PortalClientItem_style82) item).searchKey : null;
        if (!TextUtils.isEmpty(searchKey)) {
            return item.title + " " + searchKey;
        }
        // A style 5 item with no title but with innerHtml shows that HTML rendered; otherwise it
        // shows the title, with subTitle (or introduce when subTitle is empty) on a second line.
        if (item instanceof ProtocolData.PortalItem_Style5) {
            ProtocolData.PortalItem_Style5 message = (ProtocolData.PortalItem_Style5) item;
            if (TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(message.innerHtml)) {
                return Html.fromHtml(message.innerHtml);
            }
            String more = !TextUtils.isEmpty(message.subTitle) ? message.subTitle : message.introduce;
            return TextUtils.isEmpty(more) ? item.title : item.title + "\n" + more;
        }
        return item.title;
    }
}
