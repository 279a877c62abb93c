package com.tormelin;

/** Kinds of screen the app tells apart (BaseActivity.getActivityType()). */
public enum ActivityType {
    none,
    typeface
}
