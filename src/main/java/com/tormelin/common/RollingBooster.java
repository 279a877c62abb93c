/*
 * Runs the auto-scroll panel, which is inflated into root hidden and removed again by destroy.
 * showPanel copies the speed and scroll type from SettingContent into the views. User changes then
 * flow back: the seek bar writes the speed setting and tells the listener, while a mode change
 * only tells the listener. handleTouch toggles the panel: showing it pauses scrolling, and a touch
 * outside hides it and resumes.
 */
package com.tormelin.common;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.tormelin.R;
import com.tormelin.setting.SettingContent;

/** The auto-scroll panel: its speed, its mode (scroll type) and the way out. */
public class RollingBooster {

    public interface OnRollingListener {
        void onRollingShow(View view, boolean isHideBottombar, boolean isHideTopbar);

        void onRollingPause();

        void onModeChanged(int state);

        void onSpeedChanged(int speed);

        void onRollingResume();

        void onRollingExit(View view, boolean isHideTopbar);
    }

    /**
     * Kept so destroy can take the panel out of the same parent.
     */
    private final ViewGroup root;
    private final View panel;
    private final SeekBar speed;
    private final RadioGroup modes;
    private OnRollingListener listener;
    /**
     * Set while showPanel fills the views from settings. It stops the change listeners from
     * writing those values back or reporting them as user changes.
     */
    private boolean binding;

    public RollingBooster(Activity activity, ViewGroup root) {
        this.root = root;
        panel = LayoutInflater.from(activity).inflate(R.layout.reader_rolling_panel, root, false);
        panel.setVisibility(View.GONE);
        root.addView(panel);
        speed = panel.findViewById(R.id.rolling_speed);
        modes = panel.findViewById(R.id.rolling_modes);
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!binding) {
                    // Written on every progress step of a drag, not only when the drag ends.
                    SettingContent.getInstance().setScrollSpeed(progress);
                    if (listener != null) {
                        listener.onSpeedChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        modes.setOnCheckedChangeListener((group, checkedId) -> {
            // rolling_mode_1 to rolling_mode_3 map to 1 to 3. Any other id, rolling_mode_0 or -1
            // for a cleared group, gives 0.
            int mode = checkedId == R.id.rolling_mode_1 ? 1 : checkedId == R.id.rolling_mode_2 ? 2 : checkedId == R.id.rolling_mode_3 ? 3 : 0;
            if (!binding && listener != null) {
                listener.onModeChanged(mode);
            }
        });
        // Exit hides the panel first, then reports with isHideTopbar false.
        panel.findViewById(R.id.rolling_exit).setOnClickListener(v -> {
            hidePanel(false);
            if (listener != null) {
                listener.onRollingExit(panel, false);
            }
        });
    }

    public void setOnRollingListener(OnRollingListener listener) {
        this.listener = listener;
    }

    /** Shows the panel with the current speed and mode. */
    public void showPanel(boolean checkPopBar) {
        binding = true;
        SettingContent settings = SettingContent.getInstance();
        speed.setProgress(settings.getScrollSpeed());
        int[] ids = {R.id.rolling_mode_0, R.id.rolling_mode_1, R.id.rolling_mode_2, R.id.rolling_mode_3};
        // The scroll type is clamped into the ids array, e.g. 5 picks rolling_mode_3 and -2 picks
        // rolling_mode_0.
        modes.check(ids[Math.max(0, Math.min(3, settings.getScrollType()))]);
        binding = false;
        panel.setVisibility(View.VISIBLE);
        if (listener != null) {
            // The bottom bar is always hidden. The top bar is hidden only when checkPopBar is
            // false, and handleTouch passes true.
            listener.onRollingShow(panel, true, !checkPopBar);
        }
    }

    /**
     * Only hides the view and calls no listener, so each caller sends its own resume or exit.
     */
    public void hidePanel(boolean hidePopBar) {
        panel.setVisibility(View.GONE);
    }

    public boolean isPanelVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /** A touch on the page while scrolling: shows the panel (pausing), or hides it when touched outside. */
    public void handleTouch(PointF point, boolean down) {
        if (isPanelVisible()) {
            Rect box = new Rect();
            panel.getGlobalVisibleRect(box);
            // The point must be in the same screen coordinates as getGlobalVisibleRect. A null
            // point counts as outside and hides the panel.
            if (point == null || !box.contains((int) point.x, (int) point.y)) {
                hidePanel(false);
                if (listener != null) {
                    listener.onRollingResume();
                }
            }
        } else {
            // The panel is shown before onRollingPause, so the listener sees it visible.
            showPanel(true);
            if (listener != null) {
                listener.onRollingPause();
            }
        }
    }

    public void destroy() {
        root.removeView(panel);
    }
}
