/*
 * loadNext requests the page after state.pageIndex and picks the returned form whose name matches
 * state.form. It appends that form's items to state.form and copies its page index and record
 * count into both state and form, so hasMore and the next loadNext carry on from there. The
 * generation counter, shared by the callbacks and release, lets a screen ignore replies to loads
 * it no longer wants.
 */
package com.tormelin.zone.style;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tormelin.common.data.DataCallback;
import com.tormelin.common.data.DataExecutor;
import com.tormelin.common.data.DataRequest;
import com.tormelin.common.data.RequestType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Loads the next page of a style page's form (protocol 8001 with the form's pageParams and
 * pageindex) and adds its items to the form.
 */
public class PageLoader {

    public interface LoaderListener {
        void onPageLoaded(PageState state, ProtocolData.PortalForm form);

        void onPageError(PageState state);
    }

    private BaseAdapter adapter;
    /** Bumped by release: replies to earlier loads are dropped. */
    private int generation;

    /**
     * The context is not kept.
     */
    public PageLoader(Context context) {
    }

    /** The adapter that shows the forms, told when a page adds items. */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void loadNext(DataExecutor puller, final PageState state, final LoaderListener listener) {
        // Taken when the load starts and compared when it ends. A load at 0 followed by a release
        // that makes the field 1 gets a reply that sees 0 against 1 and is dropped.
        final int loadGeneration = generation;
        // pageParams go first, then a pageindex one past the current one: a state on page 2 asks
        // for pageindex 3.
        String url = new NetWriter().append(state.form.pageParams).append("pageindex", state.pageIndex + 1).url(8001);
        puller.pull(RequestType.ACT, 8001, url, ProtocolData.Response_8001.class, null, null, new DataCallback<ProtocolData.Response_8001>() {
            @Override
            public void onPrepare(String key, Object netWriter) {
            }

            @Override
            public void onPulled(int requestCode, ProtocolData.Response_8001 result, DataRequest request) {
                if (loadGeneration != generation) {
                    return;
                }
                ProtocolData.PortalForm page = findForm(result, state.form.formName);
                if (page == null) {
                    // A missing or unsuccessful answer, or one without this form, becomes an error
                    // carrying resultState, or -1 when there was no response.
                    onError(requestCode, result == null ? -1 : result.resultState, request);
                    return;
                }
                if (page.dataItemList != null) {
                    // Items go onto the form the adapter shows. A null list adds nothing, but the
                    // page numbers below still advance.
                    state.form.dataItemList.addAll(page.dataItemList);
                }
                // The server's page index is used, not the one requested.
                state.pageIndex = state.form.pageIndex = page.pageIndex;
                state.recordNum = state.form.recordNum = page.recordNum;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // listener is not null-checked, so callers must pass one.
                listener.onPageLoaded(state, state.form);
            }

            @Override
            public void onError(int requestCode, int resultCode, DataRequest request) {
                if (loadGeneration == generation) {
                    listener.onPageError(state);
                }
            }

            @Override
            public void onFailure(int requestCode, int resultCode, DataRequest request, Throwable e) {
                // Failures go through onError so that the generation check applies to them too.
                onError(requestCode, resultCode, request);
            }
        }, true);
    }

    private static ProtocolData.PortalForm findForm(ProtocolData.Response_8001 response, String formName) {
        if (response == null || response.resultState != 10000 || response.formList == null) {
            return null;
        }
        for (ProtocolData.PortalForm form : response.formList) {
            // A null formName never matches, so such a load always ends in onPageError.
            if (form != null && formName != null && formName.equals(form.formName)) {
                return form;
            }
        }
        return null;
    }

    /** Drops the loads in flight. */
    public void release() {
        generation++;
    }
}
