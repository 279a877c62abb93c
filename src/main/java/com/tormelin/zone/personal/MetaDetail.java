package com.tormelin.zone.personal;

/**
 * The user's personal data pages.
 */
public class MetaDetail {
    public enum Meta {
        favorite
    }
}
