package com.tormelin.bookread.text.readfile;

/** A part of a page that is a view (e.g. the pay panel): it tells its host when it changed. */
public class ViewParagraph {

    /** Told when a view part changed (onViewChanged: its size may have changed; onViewUpdate: its content). */
    public interface ViewUpdateListener {
        void onViewChanged();

        /** abort: the update replaces one still pending. */
        void onViewUpdate(boolean abort);

        default void onViewUpdate() {
            onViewUpdate(false);
        }
    }
}
