package com.tormelin.frame.activity;

/**
 * Activities that implement this supply the value that DayModeHelper reports.
 */
public interface DarkModeAvailable {
    boolean isDarkMode();
}
