/*
 * Wraps an asynchronously inflated error view that is shown when the bound data is non-null and
 * its resultState is anything but 10000. Its reload button calls back into the ReloadListener
 * given by the owner, and its network-check button opens NetCheckActivity. Every construction also
 * replaces the static sharedRequestData with a fresh object whose resultState is -99.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.setting.NetCheckActivity;

public class ErrorPageViewHolder extends AsyncViewStubHolder<BaseNdData> implements View.OnClickListener {
    public View reloadButton;
    public View netCheckButton;
    public ReloadListener reloadListener;
    public static SuperByteNdData sharedRequestData;
    {
        // Runs on every construction, so each new holder replaces the shared static sharedRequestData
        // with a fresh one marked resultState -99.
        sharedRequestData = SuperByteNdData.create();
        sharedRequestData.resultState = -99;
    }

    public ErrorPageViewHolder(AsyncViewStub viewStub, ReloadListener reloadListener) {
        super(viewStub);
        this.reloadListener = reloadListener;
    }

    @Override
    public void onBindView(View view, BaseNdData data) {

    }

    @Override
    public boolean hasContent(BaseNdData data) {
        // Null data shows nothing. Any resultState other than 10000 shows the error page,
        // including the -99 set on sharedRequestData.
        return data != null && data.resultState != 10000;
    }

    @Override
    public void onCreateView(View view) {

        reloadButton = view.findViewById(R.id.reloadbtn);
        netCheckButton = view.findViewById(R.id.bt_net_check);

        // The root also gets the listener, which makes it clickable, so taps on its blank area are
        // consumed here instead of reaching views underneath. Such taps match neither id below and
        // do nothing else.
        view.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        netCheckButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Repeated taps on the same view are throttled through Utils.isClickAllowed, keyed by the
        // view's hash with 1000 as the interval argument.
        if (!Utils.isClickAllowed(view.hashCode(), 1000)) {
            return;
        }

        Context context = view.getContext();
        int id = view.getId();

        if (id == R.id.bt_net_check) {
            context.startActivity(new Intent(context, NetCheckActivity.class));
        } else if (id == R.id.reloadbtn) {
            if (reloadListener != null) {
                reloadListener.onReload();
            }
        }
    }

    public interface ReloadListener{
        void onReload();
    }
}
