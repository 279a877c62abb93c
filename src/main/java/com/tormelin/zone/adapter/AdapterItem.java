package com.tormelin.zone.adapter;

/**
 * One row of a style page's list.
 */
public abstract class AdapterItem {
}
