/*
 * Shows the VIP row's title, subtitle and button text from its UserBookStoreVipVo. A tap on the
 * button opens the VIP info's href in the activity of the tapped view.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.R;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.data.UserBookStoreVipVo;

/**
 * The VIP row: the user's VIP state and a button to its page.
 */
public class BookStoreVipViewHolder extends BookStoreChannelAdapter.ViewHolder<BookStoreData1> {
    public final TextView titleView;
    public final TextView subTitleView;
    public final TextView buttonView;

    public BookStoreVipViewHolder(Context context) {
        super(View.inflate(context, R.layout.store_vip_row, null));
        titleView = itemView.findViewById(R.id.title);
        subTitleView = itemView.findViewById(R.id.sub_title);
        buttonView = itemView.findViewById(R.id.button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound row may not be a VIP row or may have no VIP info, and then the tap
                // does nothing. Taps are throttled per button through its hash code, with a 1000
                // ms window.
                UserBookStoreVipVo vip = data instanceof BookStoreVipViewData ? ((BookStoreVipViewData) data).vipInfo : null;
                if (vip != null && Utils.isClickAllowed(v.hashCode(), 1000)) {
                    ApplicationInit.openUrl((ApplicationInit) v.getContext().getApplicationContext(), AndroidCompatUtils.findActivity(v), vip.href, null);
                }
            }
        });
    }

    @Override
    protected void onBind(BookStoreData1 data, int position) {
        // Assumes every row bound here is a BookStoreVipViewData with vipInfo set.
        UserBookStoreVipVo vip = ((BookStoreVipViewData) data).vipInfo;
        titleView.setText(vip.title);
        subTitleView.setText(vip.subTitle);
        buttonView.setText(vip.buttonText);
    }
}
