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
  public final ConstraintLayout a;

  /** R.id.action_content */
  @NonNull
  public final LinearLayout c;

  /** R.id.action */
  @NonNull
  public final FrameLayout d;

  /** R.id.ad_icon */
  @NonNull
  public final ImageView e;

  /** R.id.action_text */
  @NonNull
  public final TextView g;

  /** R.id.task_bg */
  @NonNull
  public final ImageView h;

  /** R.id.book_task_stub */
  @NonNull
  public final ViewStub i;

  /** R.id.task_countdown */
  @NonNull
  public final CustomCountDowView j;

  /** R.id.daily_read_stub */
  @NonNull
  public final ViewStub k;

  /** R.id.game_task_stub */
  @NonNull
  public final ViewStub l;

  /** R.id.finished */
  @NonNull
  public final TextView m;

  /** R.id.corner_mark */
  @NonNull
  public final ImageView n;

  /** R.id.task_extra */
  @NonNull
  public final LinearLayout o;

  /** R.id.reward_list */
  @NonNull
  public final RecyclerView p;

  /** R.id.task_subhead */
  @NonNull
  public final TextView q;

  /** R.id.task_title */
  @NonNull
  public final TextView r;

  private WelfareItemTaskBinding(@NonNull View rootView) {
    this.rootView = (ConstraintLayout) rootView;
    this.a = this.rootView;
    this.c = find(rootView, R.id.action_content);
    this.d = find(rootView, R.id.action);
    this.e = find(rootView, R.id.ad_icon);
    this.g = find(rootView, R.id.action_text);
    this.h = find(rootView, R.id.task_bg);
    this.i = find(rootView, R.id.book_task_stub);
    this.j = find(rootView, R.id.task_countdown);
    this.k = find(rootView, R.id.daily_read_stub);
    this.l = find(rootView, R.id.game_task_stub);
    this.m = find(rootView, R.id.finished);
    this.n = find(rootView, R.id.corner_mark);
    this.o = find(rootView, R.id.task_extra);
    this.p = find(rootView, R.id.reward_list);
    this.q = find(rootView, R.id.task_subhead);
    this.r = find(rootView, R.id.task_title);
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
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareItemTaskBinding bind(@NonNull View rootView) {
    return new WelfareItemTaskBinding(rootView);
  }

  /** Same as bind. */
  @NonNull
  public static WelfareItemTaskBinding a(@NonNull View rootView) {
    return bind(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
