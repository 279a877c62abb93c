package com.tormelin.frame.activity;

/**
 * Activities that implement this say whether they show dark mode; DayModeHelper reports the
 * opposite as day mode.
 */
public interface DarkModeAvailable {
    boolean isDarkMode();
}
