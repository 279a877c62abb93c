/*
 * Fills a ViewStub-backed card from a 1204 card-info record with a title, a subtitle or expiry
 * line, a button label and a remote icon. onBindView stores the card's action string as a tag on
 * the button. onClick, attached only to that button, reads the tag back and dispatches the action.
 */
package com.tormelin.mvp.personal2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.ViewStubHolder;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DensityUrl;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;

public class VipGroupOldViewHolder extends ViewStubHolder<ProtocolData.Response_1204_CardInfo> implements View.OnClickListener {

    public ImageView iconView;
    public TextView titleView;
    public TextView subTitleView;
    public TextView goView;

    public VipGroupOldViewHolder(ViewStub stub) {
        super(stub);
    }

    @Override
    public void onCreateView(View root) {
        iconView = root.findViewById(R.id.vip_icon);
        titleView = root.findViewById(R.id.vip_title);
        subTitleView = root.findViewById(R.id.vip_sub_title);
        goView = root.findViewById(R.id.vip_go_tv);
        // Only goView listens for clicks, so onClick only ever receives this view.
        goView.setOnClickListener(this);
    }

    @Override
    public void onBindView(View root, ProtocolData.Response_1204_CardInfo data) {
        titleView.setText(data.title);
        subTitleView.setText(data.subTitle);
        goView.setText(data.btnName);
        // The tag holds just the action string rather than the whole card, which is why onClick
        // casts it to String.
        goView.setTag(R.id.style_click_wrap_data, data.ndAction);

        // A non-empty expireTime replaces the subtitle just set with the localized label, a colon
        // and the formatted time, as label:time.
        if (!TextUtils.isEmpty(data.expireTime)) {
            String copy = ResourceUtils.getString(R.string.bundle_detail_valid_until);
            StringBuilder builder = new StringBuilder(copy).append(":")
                    .append(Utils.formatTime(data.expireTime, true));
            subTitleView.setText(builder.toString());
        }

        // The icon URL passes through DensityUrl.append before the image loader fills iconView.
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(DensityUrl.append(data.iconUrl), iconView);
    }

    public void expose() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.vip_go_tv) {
            // A null or empty action string opens nothing.
            String tag = (String) v.getTag(R.id.style_click_wrap_data);
            if (!StringUtil.isEmpty(tag)) {
                ActionDispatcher.open(v, tag, null);
            }
        }
    }
}
