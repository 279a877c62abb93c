/*
 * Callback contract that hands implementers a banner View together with its AdFreeListHeaderVo.
 */
package com.tormelin.bookstore;

import android.view.View;

import com.tormelin.netprotocol.data.AdFreeListHeaderVo;

public interface IStoreAdHeaderListener {
    void onAdHeaderUpdate(View bannerView, AdFreeListHeaderVo headerVo);
}
