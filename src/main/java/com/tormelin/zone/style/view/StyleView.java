package com.tormelin.zone.style.view;

import com.tormelin.common.view.LifecycleView;

/**
 * A style page row that holds work of its own (media, timers), paused, resumed and destroyed with
 * the page.
 */
public interface StyleView extends LifecycleView {
}
