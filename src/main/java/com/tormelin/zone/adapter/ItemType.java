package com.tormelin.zone.adapter;

/**
 * What a style page's row shows.
 */
public enum ItemType {
    FORM,
    /** A book's comment-reward buttons. */
    COMMENT_REWARD
}
