package com.tormelin.mvp.personal2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.bookshelf.ViewStubHolder;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.view.CountdownView;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.ndaction.ActionDispatcher;

/**
 * The personal centre's top, the view of {@link Personal2Presenter}: the 1204 banner, then the
 * first-charge offer ({@link VipGroupNewViewHolder}) when the reply has one, else the VIP card
 * ({@link VipGroupOldViewHolder}). The offer is reported exposed once; when its countdown ends,
 * 1204 is asked again.
 */
public class Personal2View extends FrameLayout implements Personal2.Viewer, CountdownView.CountDownListener<CustomCountDowView> {
    public final Personal2Presenter presenter;
    public final VipGroupNewViewHolder newCard;
    public final VipGroupOldViewHolder oldCard;
    private final ImageView banner;
    private boolean newCardExposed;

    public Personal2View(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.personal2_vip_cards, this, true);
        banner = findViewById(R.id.personal_banner);
        newCard = new VipGroupNewViewHolder((ViewStub) findViewById(R.id.stub_vip_group_new), this);
        oldCard = new VipGroupOldViewHolder((ViewStub) findViewById(R.id.stub_vip_group_old));
        presenter = new Personal2Presenter(this);
    }

    /** Asks 1204; the reply fills the banner and the cards. */
    public void load() {
        presenter.requestData();
    }

    @Override
    public void showResult(ProtocolData.Response_1204 data) {
        boolean offer = data.newCardInfo != null;
        show(newCard, offer ? data.newCardInfo : null);
        show(oldCard, offer ? null : data.cardInfo);
        if (offer && !newCardExposed) {
            newCardExposed = true;
            newCard.expose();
        }
        presenter.loadBanners();
    }

    private static <T> void show(ViewStubHolder<T> holder, T data) {
        holder.bindData(data);
        if (holder.view != null) {
            holder.view.setVisibility(data == null ? GONE : VISIBLE);
        }
    }

    @Override
    public void showBanners(final ProtocolData.Response_1204_Banners data) {
        banner.setVisibility(data == null ? GONE : VISIBLE);
        if (data != null) {
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(data.imgUrl, banner);
            banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeNdAction(data.href);
                }
            });
        }
    }

    @Override
    public void executeNdAction(String ndAction) {
        ActionDispatcher.open(this, ndAction, null);
    }

    /** The cards keep their place while 1204 is asked: no spinner. */
    @Override
    public void showWaiting() {
    }

    @Override
    public void hideWaiting() {
    }

    @Override
    public void onTick(CustomCountDowView view, long millisLeft) {
    }

    /** The offer's time is up: the server says what comes next. */
    @Override
    public void onEnd(CustomCountDowView view) {
        presenter.requestData();
    }
}
