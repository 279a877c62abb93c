package com.tormelin.zone.adapter.creator;

/** Told when a list holder's item is seen (exposed). */
public interface ViewHolderExposeCallBack<VH> {
    void onHolderExpose(VH holder);
}
