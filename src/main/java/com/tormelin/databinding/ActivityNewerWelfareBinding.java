/*
 * Gives typed references to 35 views of the activity_newer_welfare layout and to its FrameLayout
 * root. inflate builds the view tree from that layout, adds it to a parent if asked, and hands the
 * root to bind. bind can also be called directly on a tree inflated elsewhere. bind looks up each
 * required id beneath the root in a fixed order, then either passes every view to the private
 * constructor or throws on the first one that is absent. A built instance holds nothing but these
 * final references.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.widgets.AdapterHeightViewPager;
import com.tormelin.widgets.AutoScrollViewPager;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.tormelin.zone.style.view.ExpandableHeightRecyclerView;

/**
 * Instances come only from bind, because the constructor is private, so every instance has all 35
 * public fields set to views found under root, none of them null.
 */
public final class ActivityNewerWelfareBinding implements ViewBinding {
  /**
   * Set from the view handed to bind, cast to FrameLayout only after every child lookup has
   * succeeded.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView addShelf;

  @NonNull
  public final ImageView bgNewerHead;

  @NonNull
  public final LinearLayout bgPreview;

  @NonNull
  public final LinearLayout bgWelfareItems;

  @NonNull
  public final TextView bookName;

  @NonNull
  public final TextView bookNote;

  @NonNull
  public final ExpandableHeightRecyclerView categories;

  @NonNull
  public final TextView categorySubTitle;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final ImageView dailyNotifyState;

  @NonNull
  public final TextView dailyTitle;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView endTip;

  @NonNull
  public final TextView giftTitle;

  @NonNull
  public final ImageView greedImg;

  @NonNull
  public final ExpandableHeightGridView gridWelfareItem;

  /**
   * Declared as plain View, so whatever view class carries head_bg in the layout is accepted
   * without a cast failure.
   */
  @NonNull
  public final View headBg;

  /**
   * Declared as the library ViewPager, so any ViewPager subclass under hot_books passes the
   * lookup.
   */
  @NonNull
  public final ViewPager hotBooks;

  @NonNull
  public final TextView moreCategories;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView pickGift;

  @NonNull
  public final AutoScrollViewPager preAnnounce;

  @NonNull
  public final TextView readNow;

  @NonNull
  public final TextView remainMsg;

  @NonNull
  public final TextView remainTime;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final FrameLayout step1Newer;

  @NonNull
  public final TextView step1Title;

  @NonNull
  public final FrameLayout step2Newer;

  @NonNull
  public final TextView step2SubTitle;

  @NonNull
  public final TextView step2Title;

  @NonNull
  public final LinearLayout step3Newer;

  @NonNull
  public final TextView step3Title;

  @NonNull
  public final AdapterHeightViewPager taskPager;

  @NonNull
  public final TextView titlePreview;

  /**
   * Only bind calls this, and its arguments must follow this exact order. Most parameters share
   * the TextView type, so swapping two of them, such as bookName and bookNote, still compiles but
   * binds each field to the other's view.
   */
  private ActivityNewerWelfareBinding(@NonNull FrameLayout root, @NonNull TextView addShelf,
      @NonNull ImageView bgNewerHead, @NonNull LinearLayout bgPreview,
      @NonNull LinearLayout bgWelfareItems, @NonNull TextView bookName,
      @NonNull TextView bookNote, @NonNull ExpandableHeightRecyclerView categories,
      @NonNull TextView categorySubTitle, @NonNull TextView categoryTitle,
      @NonNull ImageView dailyNotifyState, @NonNull TextView dailyTitle,
      @NonNull TextView description, @NonNull TextView endTip, @NonNull TextView giftTitle,
      @NonNull ImageView greedImg, @NonNull ExpandableHeightGridView gridWelfareItem,
      @NonNull View headBg, @NonNull ViewPager hotBooks, @NonNull TextView moreCategories,
      @NonNull NavigationBar navigationBar, @NonNull TextView pickGift,
      @NonNull AutoScrollViewPager preAnnounce, @NonNull TextView readNow,
      @NonNull TextView remainMsg, @NonNull TextView remainTime, @NonNull ScrollView scroll,
      @NonNull FrameLayout step1Newer, @NonNull TextView step1Title,
      @NonNull FrameLayout step2Newer, @NonNull TextView step2SubTitle,
      @NonNull TextView step2Title, @NonNull LinearLayout step3Newer,
      @NonNull TextView step3Title, @NonNull AdapterHeightViewPager taskPager,
      @NonNull TextView titlePreview) {
    this.root = root;
    this.addShelf = addShelf;
    this.bgNewerHead = bgNewerHead;
    this.bgPreview = bgPreview;
    this.bgWelfareItems = bgWelfareItems;
    this.bookName = bookName;
    this.bookNote = bookNote;
    this.categories = categories;
    this.categorySubTitle = categorySubTitle;
    this.categoryTitle = categoryTitle;
    this.dailyNotifyState = dailyNotifyState;
    this.dailyTitle = dailyTitle;
    this.description = description;
    this.endTip = endTip;
    this.giftTitle = giftTitle;
    this.greedImg = greedImg;
    this.gridWelfareItem = gridWelfareItem;
    this.headBg = headBg;
    this.hotBooks = hotBooks;
    this.moreCategories = moreCategories;
    this.navigationBar = navigationBar;
    this.pickGift = pickGift;
    this.preAnnounce = preAnnounce;
    this.readNow = readNow;
    this.remainMsg = remainMsg;
    this.remainTime = remainTime;
    this.scroll = scroll;
    this.step1Newer = step1Newer;
    this.step1Title = step1Title;
    this.step2Newer = step2Newer;
    this.step2SubTitle = step2SubTitle;
    this.step2Title = step2Title;
    this.step3Newer = step3Newer;
    this.step3Title = step3Title;
    this.taskPager = taskPager;
    this.titlePreview = titlePreview;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout. It returns the same object that bind
   * received.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater cannot build
   * layout params for the root, so the root's layout_width and layout_height from XML are not
   * applied until the caller adds the view to a parent.
   */
  @NonNull
  public static ActivityNewerWelfareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is used during inflation only to build the root's layout params. Attaching
   * happens afterwards and only when attachToParent is true.
   */
  @NonNull
  public static ActivityNewerWelfareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from attaching. It then returns the layout's own root
    // rather than parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.activity_newer_welfare, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run only after the whole tree exists, so a missing id surfaces as an exception from
    // this call rather than as a null field.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches rootView's children and their subtrees, not rootView
   * itself. A rootView that is not a ViewGroup therefore fails on the first lookup and reports
   * add_shelf. If two children hold the same id, the first child in order whose subtree contains
   * it wins.
   */
  @NonNull
  public static ActivityNewerWelfareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // On success the block returns from inside itself. The lines after the block therefore run
    // only after a break, with id still holding the id of the failed lookup.
    missingId: {
      // Each id is stored before its lookup so that a break carries the right value. For example,
      // if add_shelf exists but bg_newer_head does not, id equals R.id.bg_newer_head when the
      // block exits, and the message names that entry.
      id = R.id.add_shelf;
      // The generic result is cast to the declared type at this assignment. A view of another
      // class under add_shelf throws ClassCastException here instead of yielding null.
      TextView addShelf = ViewBindings.findChildViewById(rootView, id);
      if (addShelf == null) {
        break missingId;
      }

      id = R.id.bg_newer_head;
      ImageView bgNewerHead = ViewBindings.findChildViewById(rootView, id);
      if (bgNewerHead == null) {
        break missingId;
      }

      id = R.id.bg_preview;
      LinearLayout bgPreview = ViewBindings.findChildViewById(rootView, id);
      if (bgPreview == null) {
        break missingId;
      }

      id = R.id.bg_welfare_items;
      LinearLayout bgWelfareItems = ViewBindings.findChildViewById(rootView, id);
      if (bgWelfareItems == null) {
        break missingId;
      }

      id = R.id.book_name;
      TextView bookName = ViewBindings.findChildViewById(rootView, id);
      if (bookName == null) {
        break missingId;
      }

      id = R.id.book_note;
      TextView bookNote = ViewBindings.findChildViewById(rootView, id);
      if (bookNote == null) {
        break missingId;
      }

      id = R.id.categories;
      // Requires an ExpandableHeightRecyclerView or a subclass under categories. A plain
      // RecyclerView there fails with ClassCastException, not with the missing-view exception.
      ExpandableHeightRecyclerView categories = ViewBindings.findChildViewById(rootView, id);
      if (categories == null) {
        break missingId;
      }

      id = R.id.category_sub_title;
      TextView categorySubTitle = ViewBindings.findChildViewById(rootView, id);
      if (categorySubTitle == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.daily_notify_state;
      ImageView dailyNotifyState = ViewBindings.findChildViewById(rootView, id);
      if (dailyNotifyState == null) {
        break missingId;
      }

      id = R.id.daily_title;
      TextView dailyTitle = ViewBindings.findChildViewById(rootView, id);
      if (dailyTitle == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.end_tip;
      TextView endTip = ViewBindings.findChildViewById(rootView, id);
      if (endTip == null) {
        break missingId;
      }

      id = R.id.gift_title;
      TextView giftTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftTitle == null) {
        break missingId;
      }

      id = R.id.greed_img;
      ImageView greedImg = ViewBindings.findChildViewById(rootView, id);
      if (greedImg == null) {
        break missingId;
      }

      id = R.id.grid_welfare_item;
      ExpandableHeightGridView gridWelfareItem = ViewBindings.findChildViewById(rootView, id);
      if (gridWelfareItem == null) {
        break missingId;
      }

      id = R.id.head_bg;
      View headBg = ViewBindings.findChildViewById(rootView, id);
      if (headBg == null) {
        break missingId;
      }

      id = R.id.hot_books;
      ViewPager hotBooks = ViewBindings.findChildViewById(rootView, id);
      if (hotBooks == null) {
        break missingId;
      }

      id = R.id.more_categories;
      TextView moreCategories = ViewBindings.findChildViewById(rootView, id);
      if (moreCategories == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.pick_gift;
      TextView pickGift = ViewBindings.findChildViewById(rootView, id);
      if (pickGift == null) {
        break missingId;
      }

      id = R.id.pre_announce;
      // Same type rule as the other lookups: the view under pre_announce must be an
      // AutoScrollViewPager or a subclass.
      AutoScrollViewPager preAnnounce = ViewBindings.findChildViewById(rootView, id);
      if (preAnnounce == null) {
        break missingId;
      }

      id = R.id.read_now;
      TextView readNow = ViewBindings.findChildViewById(rootView, id);
      if (readNow == null) {
        break missingId;
      }

      id = R.id.remain_msg;
      TextView remainMsg = ViewBindings.findChildViewById(rootView, id);
      if (remainMsg == null) {
        break missingId;
      }

      id = R.id.remain_time;
      TextView remainTime = ViewBindings.findChildViewById(rootView, id);
      if (remainTime == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.step_1_newer;
      FrameLayout step1Newer = ViewBindings.findChildViewById(rootView, id);
      if (step1Newer == null) {
        break missingId;
      }

      id = R.id.step_1_title;
      TextView step1Title = ViewBindings.findChildViewById(rootView, id);
      if (step1Title == null) {
        break missingId;
      }

      id = R.id.step_2_newer;
      FrameLayout step2Newer = ViewBindings.findChildViewById(rootView, id);
      if (step2Newer == null) {
        break missingId;
      }

      id = R.id.step_2_sub_title;
      TextView step2SubTitle = ViewBindings.findChildViewById(rootView, id);
      if (step2SubTitle == null) {
        break missingId;
      }

      id = R.id.step_2_title;
      TextView step2Title = ViewBindings.findChildViewById(rootView, id);
      if (step2Title == null) {
        break missingId;
      }

      id = R.id.step_3_newer;
      LinearLayout step3Newer = ViewBindings.findChildViewById(rootView, id);
      if (step3Newer == null) {
        break missingId;
      }

      id = R.id.step_3_title;
      TextView step3Title = ViewBindings.findChildViewById(rootView, id);
      if (step3Title == null) {
        break missingId;
      }

      id = R.id.task_pager;
      // Requires an AdapterHeightViewPager or a subclass under task_pager.
      AdapterHeightViewPager taskPager = ViewBindings.findChildViewById(rootView, id);
      if (taskPager == null) {
        break missingId;
      }

      id = R.id.title_preview;
      TextView titlePreview = ViewBindings.findChildViewById(rootView, id);
      if (titlePreview == null) {
        break missingId;
      }

      // The root cast runs only after all 35 lookups have succeeded. A ViewGroup root of another
      // class that holds every id fails here with ClassCastException.
      return new ActivityNewerWelfareBinding((FrameLayout) rootView, addShelf, bgNewerHead,
          bgPreview, bgWelfareItems, bookName, bookNote, categories, categorySubTitle,
          categoryTitle, dailyNotifyState, dailyTitle, description, endTip, giftTitle, greedImg,
          gridWelfareItem, headBg, hotBooks, moreCategories, navigationBar, pickGift, preAnnounce,
          readNow, remainMsg, remainTime, scroll, step1Newer, step1Title, step2Newer,
          step2SubTitle, step2Title, step3Newer, step3Title, taskPager, titlePreview);
    }
    // Turns the numeric id into its resource name, in package:type/entry form such as one ending
    // in id/bg_newer_head, so the message names the layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, even when several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
