/*
 * Binds welfare_item_task, a ConstraintLayout row, to sixteen public fields: the root again, three
 * ViewStubs, a CustomCountDowView, a reward RecyclerView and assorted image, text and container
 * views. bind passes the root to the constructor, which casts it, reuses it as taskRoot and
 * resolves every other id through find, throwing on the first one absent. Because the stubs are
 * looked up by id, bind has to run on the tree before any of its stubs is inflated.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.R;
import com.tormelin.widgets.CustomCountDowView;

/**
 * View references of R.layout.welfare_item_task, written by hand like a generated view binding. Its fields keep the one-letter names the task row reads them by.
 */
public final class WelfareItemTaskBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** R.id.task_root */
  @NonNull
  public final ConstraintLayout taskRoot;

  /** R.id.action_content */
  @NonNull
  public final LinearLayout actionContent;

  /** R.id.action */
  @NonNull
  public final FrameLayout action;

  /** R.id.ad_icon */
  @NonNull
  public final ImageView adIcon;

  /** R.id.action_text */
  @NonNull
  public final TextView actionText;

  /** R.id.task_bg */
  @NonNull
  public final ImageView taskBg;

  /** R.id.book_task_stub */
  @NonNull
  public final ViewStub bookTaskStub;

  /** R.id.task_countdown */
  @NonNull
  public final CustomCountDowView taskCountdown;

  /** R.id.daily_read_stub */
  @NonNull
  public final ViewStub dailyReadStub;

  /** R.id.game_task_stub */
  @NonNull
  public final ViewStub gameTaskStub;

  /** R.id.finished */
  @NonNull
  public final TextView finished;

  /** R.id.corner_mark */
  @NonNull
  public final ImageView cornerMark;

  /** R.id.task_extra */
  @NonNull
  public final LinearLayout taskExtra;

  /** R.id.reward_list */
  @NonNull
  public final RecyclerView rewardList;

  /** R.id.task_subhead */
  @NonNull
  public final TextView taskSubhead;

  /** R.id.task_title */
  @NonNull
  public final TextView taskTitle;

  private WelfareItemTaskBinding(@NonNull View rootView) {
    this.rootView = (ConstraintLayout) rootView;
    // taskRoot is not looked up: it is the same ConstraintLayout as rootView, so getRoot and
    // taskRoot return one object.
    this.taskRoot = this.rootView;
    this.actionContent = find(rootView, R.id.action_content);
    this.action = find(rootView, R.id.action);
    this.adIcon = find(rootView, R.id.ad_icon);
    this.actionText = find(rootView, R.id.action_text);
    this.taskBg = find(rootView, R.id.task_bg);
    // A ViewStub removes itself from the hierarchy when inflated, so binding a row after this stub
    // was inflated throws here naming book_task_stub; the same holds for daily_read_stub and
    // game_task_stub.
    this.bookTaskStub = find(rootView, R.id.book_task_stub);
    this.taskCountdown = find(rootView, R.id.task_countdown);
    this.dailyReadStub = find(rootView, R.id.daily_read_stub);
    this.gameTaskStub = find(rootView, R.id.game_task_stub);
    this.finished = find(rootView, R.id.finished);
    this.cornerMark = find(rootView, R.id.corner_mark);
    this.taskExtra = find(rootView, R.id.task_extra);
    this.rewardList = find(rootView, R.id.reward_list);
    this.taskSubhead = find(rootView, R.id.task_subhead);
    // The order of these calls decides which id the exception names when several are missing: with
    // task_bg and task_title both absent, task_bg is reported.
    this.taskTitle = find(rootView, R.id.task_title);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareItemTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_item_task, parent, false);
    // A null parent with attachToParent true is not an error; the row is returned unattached.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareItemTaskBinding bind(@NonNull View rootView) {
    return new WelfareItemTaskBinding(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
