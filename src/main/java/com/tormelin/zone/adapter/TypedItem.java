package com.tormelin.zone.adapter;

/**
 * A row that says what it shows.
 */
public class TypedItem extends AdapterItem {
    public final ItemType type;

    public TypedItem(ItemType type) {
        this.type = type;
    }
}
