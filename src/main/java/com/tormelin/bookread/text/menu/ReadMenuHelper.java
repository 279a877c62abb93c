package com.tormelin.bookread.text.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivityBottomAdapter;
import com.tormelin.bookread.text.TextViewerActivityBottomAdapter.ItemType;
import com.tormelin.bookread.text.WizardMenuFirstViewHolder;
import com.tormelin.storage.KVFactory;

/**
 * The reader's menu parts: the bottom row of entries (listen, day/night, settings), the top-right
 * button and the list it opens (chapters, auto-scroll). The first time the menu shows,
 * the menu wizard shows over it (its flag kept under WIZARD_KEY).
 */
public class ReadMenuHelper {
    public static final String WIZARD_KEY = "wizard_menu_first";
    private static final int WIZARD_TRIES = 20;

    private final View top;
    private final RecyclerView navigation;
    private final View toggle;
    private final RecyclerView list;

    public ReadMenuHelper(Activity activity, TextViewerActivityBottomAdapter.OnItemClickListener listener) {
        top = activity.findViewById(R.id.reader_menu_top);
        navigation = activity.findViewById(R.id.reader_menu_nav);
        toggle = activity.findViewById(R.id.reader_menu_more);
        list = activity.findViewById(R.id.reader_menu_list);
        navigation.setLayoutManager(new GridLayoutManager(activity, 3));
        navigation.setAdapter(new TextViewerActivityBottomAdapter(listener, ItemType.AUDIO, ItemType.DAY_MODE, ItemType.SETTING));
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TextViewerActivityBottomAdapter(type -> {
            hideList();
            listener.onItemClick(type);
        }, ItemType.CHAPTERS, ItemType.AUTO_SCROLL));
        toggle.setOnClickListener(v -> {
            if (isListShowing()) {
                hideList();
            } else {
                showList(true);
            }
        });
    }

    public ViewGroup getNavigation() {
        return navigation;
    }

    public View getNavigationToggle() {
        return toggle;
    }

    public RecyclerView getList() {
        return list;
    }

    public boolean isListShowing() {
        return list.getVisibility() == View.VISIBLE;
    }

    /** Opens the top-right list, fading it in when animate. */
    public void showList(boolean animate) {
        list.animate().cancel();
        list.setVisibility(View.VISIBLE);
        if (animate) {
            list.setAlpha(0f);
            list.animate().alpha(1f).setDuration(150);
        } else {
            list.setAlpha(1f);
        }
    }

    public void hideList() {
        list.animate().cancel();
        list.setVisibility(View.GONE);
    }

    /** The menu showed or hid: the top bar goes with it; the first showing brings the wizard over it. */
    public void onMenuShown(boolean shown, ViewGroup wizardContainer) {
        top.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            hideList();
            return;
        }
        if (!KVFactory.getDefault().getBoolean(WIZARD_KEY, false)) {
            KVFactory.getDefault().putBoolean(WIZARD_KEY, true);
            showWizardWhenLaidOut(wizardContainer, WIZARD_TRIES);
        }
    }

    /** The wizard places its hints by the menu views' places: it waits for the menu's layout. */
    private void showWizardWhenLaidOut(ViewGroup container, int tries) {
        navigation.postDelayed(() -> {
            if (navigation.getChildCount() > 0 && navigation.getWidth() > 0) {
                new WizardMenuFirstViewHolder(container, WIZARD_KEY, this, null).show();
            } else if (tries > 0) {
                showWizardWhenLaidOut(container, tries - 1);
            }
        }, 50);
    }
}
