/*
 * Builds a two-step guide overlay for the reader menu and places its hint views over the
 * navigation controls and menu list by their on-screen positions. The constructor inflates the
 * layout into the container and runs layoutMenuItems. The first got click switches group1 to
 * group2 and calls show(). show() then runs positionWhenReady, which retries until the list is
 * laid out and then calls alignMenuToList. Alignment sizes the image from the first two list rows
 * and starts captureListSnapshot, which passes its bitmap to createRoundedSnapshot; the rounded
 * copy comes back through showBitmap. Background work holds this object and the list through weak
 * references, and each path that drops a bitmap hands it to BitmapHelper.recycle.
 */
package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.menu.ReadMenuHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.ViewModeWorker;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.setting.SettingContent;

import java.lang.ref.WeakReference;

public class WizardMenuFirstViewHolder implements View.OnClickListener {

    /**
     * Supplies the list, navigation bar and navigation toggle whose screen positions drive every
     * margin computed here.
     */
    public final ReadMenuHelper menuHelper;
    /**
     * When empty, alignMenuToList does nothing and the second got click leaves the list shown.
     */
    public String wizardKey;
    /**
     * Created once by show() and reposted by positionWhenReady while the list is not laid out;
     * dismiss clears it so no further retries are posted.
     */
    public Runnable pendingRetry;
    public final WizardCloseListener closeListener;
    public ViewHolder viewHolder;
    /**
     * The rounded snapshot currently shown in menuImage, kept so releaseBitmap can recycle it.
     */
    public Bitmap menuBitmap;
    /**
     * Reset to 0 by show() and incremented on each positionWhenReady attempt; retries stop once it
     * passes 5.
     */
    public int retryCount = 0;

    public WizardMenuFirstViewHolder(@NonNull ViewGroup container,String wizardKey, ReadMenuHelper menuHelper, WizardCloseListener closeListener) {
        this.menuHelper = menuHelper;
        this.wizardKey = wizardKey;
        this.closeListener = closeListener;
        // Inflated with a null parent, so the layout params come from the addView call below,
        // which makes the overlay fill the container.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.wizzard_first_menu_pop, null);
        viewHolder = new ViewHolder();
        viewHolder.bind(rootView);

        container.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        ViewModeWorker.setViewMode(rootView, SettingContent.getInstance().isDayMode());
        // Registering a listener makes the root clickable, so taps on the overlay stop there
        // instead of reaching the reader beneath; onClick acts only on the got id.
        rootView.setOnClickListener(this);
        viewHolder.gotButton.setOnClickListener(this);

        // The overlay starts on step one: group1 visible and group2 gone.
        viewHolder.group2.setVisibility(View.GONE);
        viewHolder.group1.setVisibility(View.VISIBLE);

        // Hint positions are read once here from the views' current screen locations, so controls
        // that move later are not tracked.
        layoutMenuItems(menuHelper);
    }

    /**
     * Puts the snapshot image's right edge on the list's right edge. Example: screen width 1080,
     * list left at 700 and list width 380 give a right margin of 1080 - 700 - 380 = 0.
     */
    public final void alignMenuToList() {
        RecyclerView list = menuHelper.getList();
        if (null == list) {
            return;
        }
        int[] screenWH = com.tormelin.mainutil.tutil.Utils.getScreenSize(ApplicationInit.appContext);
        int[] listLocation = new int[2];
        // Snapshot alignment runs only when StringUtil.isEmpty(wizardKey) is false.
        if(!StringUtil.isEmpty(this.wizardKey)){
            list.getLocationOnScreen(listLocation);//获取list在屏幕上的位置

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.menuImage.getLayoutParams();
            lp.rightMargin = screenWH[0] - listLocation[0] - list.getWidth();//image右边距 = 屏宽 - list左边距 - list宽
            updateSnapshotSize(list);

            // True when the list is wider than 60% of the screen. On a 1080 screen the limit is
            // 648, so a 700-wide list drops the text's rightToRight constraint.
            if (list.getWidth() + screenWH[0] * 0.4f > screenWH[0]) {
                ViewGroup.LayoutParams lp1 = viewHolder.menuText.getLayoutParams();
                if (lp1 instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) lp1;
                    lp2.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                    viewHolder.menuText.setLayoutParams(lp2);
                }
            }
        }
    }

    /**
     * Sizes menuImage to the list width and to the summed height of the first two attached
     * children, then starts the capture at that size.
     */
    public final void updateSnapshotSize(RecyclerView list) {
        if (list == null) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.menuImage.getLayoutParams();
        lp.width = list.getWidth();
        int childCount = list.getChildCount();
        int totalHeight = 0;
        // getChildAt indexes the currently attached rows, so a list with one child yields only
        // that row's height and an empty list yields 0, which captureListSnapshot rejects.
        if (childCount > 0) {
            View childAt = list.getChildAt(0);
            totalHeight += childAt.getHeight();
        }
        if (childCount > 1) {
            View childAt = list.getChildAt(1);
            totalHeight += childAt.getHeight();
        }
        lp.height = totalHeight;
        // The snapshot covers only the first two rows. With rows of 48 and 52 the height is 100,
        // and the width is the list width minus Utils.dpToPx(3).
        captureListSnapshot(lp.width - Utils.dpToPx(3), totalHeight - 0);
    }

    /**
     * Places the menu icon and the listen, day-mode and setting hints from the screen locations of
     * matching views. Missing targets get fixed fallbacks.
     */
    public final void layoutMenuItems(ReadMenuHelper menuHelper) {
        if (null == menuHelper) return;
        int[] screenWH = com.tormelin.mainutil.tutil.Utils.getScreenSize(ApplicationInit.appContext);
        ViewGroup navigation = menuHelper.getNavigation();

        int[] location = new int[2];
        RecyclerView list = menuHelper.getList();
        View navigationToggle = menuHelper.getNavigationToggle();

        ViewGroup.MarginLayoutParams ivLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.menuIcon.getLayoutParams();
        if (navigationToggle != null) {
            //menu_icon与navigationToggle垂直居中对齐
            navigationToggle.getLocationOnScreen(location);
            int wHeight = ResourceUtils.getDrawable(R.drawable.wizard_menu_icon).getIntrinsicHeight();
            // Centers the icon vertically on the toggle. Example: toggle top 200, toggle height 40
            // and drawable height 60 give a margin of 200 - (60 - 40) / 2 = 190.
            ivLayoutParams.topMargin = location[1] - (wHeight - navigationToggle.getHeight()) / 2;
        } else {
            // Without a toggle the icon sits at a fixed 38dp from the top.
            ivLayoutParams.topMargin = Utils.dpToPx(ApplicationInit.appContext, 38);
        }
        //对menu_image这个ImageView进行测量和布局，使其与list宽度相同
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.menuImage.getLayoutParams();
        if (list != null) {
            layoutParams.width = list.getWidth();
        } else {
            // Without a list, a fixed width of 161dp is used.
            layoutParams.width = Utils.dpToPx(ApplicationInit.appContext, 161);
        }

        //获取三个view（audio、模式、setting）
        int icon = Utils.dpToPx(ApplicationInit.appContext, 54);
        // icon is the 54dp slot each hint is centered in; ctrlSpace adds a 3dp downward offset.
        int ctrlSpace = Utils.dpToPx(ApplicationInit.appContext, 3);
        View ivAudio = null;
        View ivMode = null;
        View ivSetting = null;
        int childCount = navigation.getChildCount();
        // Matches navigation children by the Item stored under R.id.style_click_wrap_data;
        // untagged children are skipped, and if two children have the same type the later one
        // wins.
        for (int i = 0; i < childCount; i++) {
            View child = navigation.getChildAt(i);
            TextViewerActivityBottomAdapter.Item item = (TextViewerActivityBottomAdapter.Item) child.getTag(R.id.style_click_wrap_data);
            if (item == null)
                continue;
            if (item.type == TextViewerActivityBottomAdapter.ItemType.AUDIO) {
                ivAudio = child;
            } else if (item.type == TextViewerActivityBottomAdapter.ItemType.DAY_MODE) {
                ivMode = child;
            } else if (item.type == TextViewerActivityBottomAdapter.ItemType.SETTING) {
                ivSetting = child;
            }
        }
        //对语音这个icon进行相应的调整
        ViewGroup.MarginLayoutParams ivListenParams = (ViewGroup.MarginLayoutParams) viewHolder.listenView.getLayoutParams();
        if (ivAudio != null) {
            ivAudio.getLocationOnScreen(location);
            int wHeight = ResourceUtils.getDrawable(R.drawable.wizard_menu_speak).getIntrinsicHeight();
            // Vertical position is the control's top plus 3dp plus half the gap between the 54dp
            // slot and the drawable height.
            ivListenParams.topMargin = location[1] + ctrlSpace + (icon - wHeight) / 2;
            int listenIcon = (ivAudio.getWidth() + icon) / 2;
            // Example at 3x density (icon 162px): audio at x=100 with width 120 gives listenIcon
            // (120 + 162) / 2 = 141 and, on a 1080 screen, rightMargin 1080 - 100 - 141 = 839.
            ivListenParams.rightMargin = screenWH[0] - location[0] - listenIcon;
        } else {
            // A -3000dp margin moves the hint far above the screen instead of changing its
            // visibility.
            ivListenParams.topMargin = Utils.dpToPx(ApplicationInit.appContext, -3000);
        }


        ViewGroup.MarginLayoutParams ivModeParams = (ViewGroup.MarginLayoutParams) viewHolder.dayView.getLayoutParams();
        //设置模式(白天黑夜模式)的布局
        if (ivMode != null) {
            ivMode.getLocationOnScreen(location);
            int wHeight = ResourceUtils.getDrawable(R.drawable.wizard_view_mode_day).getIntrinsicHeight();
            ivModeParams.topMargin = location[1] + ctrlSpace + (icon - wHeight) / 2;

            int modeIcon = (icon - ivMode.getWidth()) / 2;
            // Left edge sits half the slot-width difference left of the control. Example: icon 162
            // and control width 120 give an offset of 21, so x=500 yields leftMargin 479.
            ivModeParams.leftMargin = location[0] - modeIcon;
        } else {
            ivModeParams.topMargin = Utils.dpToPx(ApplicationInit.appContext, -3000);
        }


        ViewGroup.MarginLayoutParams ivSettingParams = (ViewGroup.MarginLayoutParams) viewHolder.settingView.getLayoutParams();
        //设置setting的布局
        if (ivSetting != null) {
            ivSetting.getLocationOnScreen(location);
            int wHeight = ResourceUtils.getDrawable(R.drawable.wizard_menu_setting_1).getIntrinsicHeight();
            ivSettingParams.topMargin = location[1] + ctrlSpace + (icon - wHeight) / 2;

            int settingIcon = (icon + ivSetting.getWidth()) / 2;
            // The same centering as the audio hint, with a further Utils.dpToPx(..., 9) taken off the
            // right margin.
            ivSettingParams.rightMargin = screenWH[0] - location[0] - settingIcon - Utils.dpToPx(ApplicationInit.appContext, 9);
        } else {
            ivSettingParams.topMargin = Utils.dpToPx(ApplicationInit.appContext, -3000);
        }
    }

    public final void showBitmap(Bitmap bitmap) {
        // The stored bitmap is what releaseBitmap later passes to BitmapHelper.recycle.
        menuBitmap = bitmap;
        viewHolder.menuImage.setImageBitmap(bitmap);
    }

    /**
     * 异步绘制圆角菜单快照
     */
    public final void createRoundedSnapshot(final Bitmap snapshot, final int width, final int height) {
        // Runs on the executor. It masks snapshot into a new bitmap with 8dp rounded corners,
        // recycles the source, and posts the result to showBitmap when the holder still exists.
        if (snapshot == null) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        final WeakReference<WizardMenuFirstViewHolder> holderRef = new WeakReference<>(this);
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap output = null;
                try {
                    // 创建圆角位图
                    output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    // 设置圆角半径
                    final float radius = Utils.dpToPx(8);

                    // 绘制圆角矩形
                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, snapshot.getWidth(), snapshot.getHeight());
                    final RectF rectF = new RectF(rect);

                    paint.setAntiAlias(true);
                    // The opaque rounded rectangle must be drawn first. SRC_IN then keeps snapshot
                    // pixels only where that mask exists, which leaves the corners transparent.
                    canvas.drawRoundRect(rectF, radius, radius, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(snapshot, rect, rect, paint);
                } catch (Throwable e) {
                    // ignore
                }
                // The source snapshot goes to BitmapHelper.recycle whether or not the rounded copy was
                // made. Only output, if any, stays in use.
                BitmapHelper.recycle(snapshot);

                if (null == output) {
                    return;
                }

                WizardMenuFirstViewHolder holder = holderRef.get();
                // The holder is weakly held, so queued work does not keep a dismissed wizard
                // alive. When it is gone, output goes to BitmapHelper.recycle.
                if (holder == null || holder.viewHolder.menuImage == null) {
                    BitmapHelper.recycle(output);
                    return;
                }

                // 在主线程上显示圆角快照
                final Bitmap bitmap = output;

                // holderRef is read again inside the posted runnable because the holder can be
                // collected between posting and running.
                FrameConst.post(holder.viewHolder.rootView, new Runnable() {
                    @Override
                    public void run() {
                        final WizardMenuFirstViewHolder holder = holderRef.get();

                        if (holder == null) {
                            BitmapHelper.recycle(bitmap);
                            return;
                        }
                        holder.showBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Gate for alignment. It bails out without retrying when the helper, view holder or root is
     * unavailable or the list is hidden, and reposts pendingRetry while the list has no usable
     * size.
     */
    public final void positionWhenReady() {
        if (menuHelper == null) {
            return;
        }

        if (viewHolder == null) {
            // 窗口未成功创建，直接返回
            return;
        }

        // Skips the work when Utils.isDestroyed reports the root view.
        if (Utils.isDestroyed(viewHolder.rootView)) {
            return;
        }

        // 限制重试次数
        retryCount++;

        // retryCount has already been incremented here, so a hidden list also uses up an attempt,
        // but that path ends without posting a retry.
        RecyclerView listView = menuHelper.getList();

        // 获取菜单列表视图
        if (listView == null || listView.getVisibility() != View.VISIBLE) {
            // 获取不到菜单列表, 直接返回
            return;
        }

        // The list counts as laid out only with at least two children, and just the first
        // two are measured. Each failed check posts pendingRetry after 100 ms until retryCount
        // passes 5, so one show() makes at most six attempts.
        if (listView.getWidth() <= 0 ||
                listView.getHeight() <= 0 ||
                listView.getMeasuredHeight() <= 0 ||
                listView.getChildCount() < 2 ||
                listView.getChildAt(0).getWidth() <= 0 ||
                listView.getChildAt(1).getWidth() <= 0) {
            // 布局未完成或无效, 继续重试
            if (retryCount > 5) {
                return;
            }
            if (pendingRetry != null) {
                viewHolder.rootView.postDelayed(pendingRetry, 100);
            }
            return;
        }

        // 布局已完成, 执行对齐操作
        alignMenuToList();
    }

    /**
     * Steps run in order: detach the overlay, recycle the shown bitmap, notify the listener, then
     * clear pendingRetry so positionWhenReady posts nothing more.
     */
    public void dismiss() {
        ViewParent parent = viewHolder.rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(viewHolder.rootView);
        }

        releaseBitmap();

        if (closeListener != null) {
            closeListener.onDismiss();
        }

        // 清理待执行的回调
        if (pendingRetry != null) {
            pendingRetry = null;
        }
    }


    /**
     * 释放当前显示的位图
     */
    public final void releaseBitmap() {
        // Clearing the field after recycling keeps a second call from passing the same bitmap
        // again.
        BitmapHelper.recycle(menuBitmap);
        menuBitmap = null;
    }

    public final ViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Caches the overlay's child views by id. bind must run before any field is read, and the
     * constructor does this right after inflating.
     */
    public static class ViewHolder implements AbsPopupWindow.ViewHolder{
        public View rootView;
        public View settingView;
        public View listenView;
        public View dayView;
        public View menuIcon;
        public ImageView menuImage;
        public View menuText;
        public Group group1;
        public Group group2;
        public View gotButton;

        @Override
        public void bind(final View contentView) {
            // rootView is also the post target for delayed retries and for showing the rounded
            // snapshot.
            this.rootView = contentView;
            dayView = contentView.findViewById(R.id.day);
            menuIcon = contentView.findViewById(R.id.menu_icon);
            settingView = contentView.findViewById(R.id.setting);
            listenView = contentView.findViewById(R.id.listen);
            menuImage = (ImageView) contentView.findViewById(R.id.menu);
            group1 = contentView.findViewById(R.id.group_1);
            group2 = contentView.findViewById(R.id.group_2);
            gotButton = contentView.findViewById(R.id.got);
            menuText=contentView.findViewById(R.id.menu_text);
        }
    }

    /**
     * Allocates the bitmap on the executor, draws the list into it through a runnable posted with
     * FrameConst.post, and hands the result to createRoundedSnapshot. The list and this holder are
     * both held weakly.
     */
    public final void captureListSnapshot(final int width, final int height) {
        if (menuHelper == null) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        final WeakReference<WizardMenuFirstViewHolder> holderRef =
                new WeakReference<>(this);

        // 使用 WeakReference 持有 list，避免泄漏
        final WeakReference<RecyclerView> listRef =
                new WeakReference<>(menuHelper.getList());

        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 检查 list 是否已被回收
                final RecyclerView list = listRef.get();
                // The list may have been collected before the executor ran; in that case nothing
                // has been allocated yet.
                if (list == null) {
                    return; // list 已被回收，直接返回
                }

                try {
                    // The canvas wraps this bitmap and is captured by the posted runnable, so both
                    // stay alive until the draw runs.
                    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);

                    // View.draw runs in the posted runnable, not on the executor thread that
                    // allocated the bitmap. Every failure path hands the bitmap to BitmapHelper.recycle.
                    // On success it passes to createRoundedSnapshot.
                    FrameConst.post(list, new Runnable() {
                        @Override
                        public void run() {
                            final RecyclerView list = listRef.get();

                            if (null == list) {
                                BitmapHelper.recycle(bitmap);
                                return;
                            }

                            try {
                                // 在draw前设置变换，移动画布
                                canvas.save();
                                // The canvas is shifted left by the same Utils.dpToPx(3) amount that
                                // was taken off the bitmap width, so the list's left strip is
                                // cropped and its right edge still lands on the bitmap edge.
                                canvas.translate(-Utils.dpToPx(3), 0);
                                // The whole list is drawn, but the canvas only covers the bitmap,
                                // so rows below the summed height of the first two rows are
                                // clipped. Example: list width 380 and a 3dp step of 9px give a
                                // 371px bitmap showing list x 9 to 380.
                                list.draw(canvas);
                                canvas.restore();
                            } catch (Throwable ignored) {
                                BitmapHelper.recycle(bitmap);
                                return;
                            }

                            WizardMenuFirstViewHolder holder = holderRef.get();

                            if (holder == null) {
                                BitmapHelper.recycle(bitmap);
                                return;
                            }

                            // Ownership of bitmap passes here; createRoundedSnapshot recycles it
                            // after copying.
                            holder.createRoundedSnapshot(bitmap, width, height);
                        }
                    });
                } catch (Exception ignored) {
                    // ignore
                }
            }
        });
    }

    /**
     * 导览dialog关闭
     */
    public interface WizardCloseListener {
        /**
         * Called from dismiss after the overlay has been removed and its bitmap released.
         */
        void onDismiss();
    }

    /**
     * Starts a fresh round of layout attempts. The retry runnable is built only once and reused
     * across calls, and it holds the holder weakly.
     */
    public final void show() {
        if (pendingRetry == null) {
            final WeakReference<WizardMenuFirstViewHolder> holderRef = new WeakReference<>(this);
            pendingRetry = new Runnable() {
                @Override
                public void run() {
                    WizardMenuFirstViewHolder holder = holderRef.get();

                    if (null == holder) {
                        return;
                    }
                    holder.positionWhenReady();
                }
            };
        }

        // 首次尝试布局
        retryCount = 0;
        // Resetting the count first gives each show() call a new budget of up to six attempts.
        positionWhenReady();
    }

    @Override
    public void onClick(View v) {
       // Clicks that isClickAllowed rejects for this view id, given the 300 value, are ignored.
       if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.getId(),300)){
           return;
       }
        ViewHolder viewHolder = getViewHolder();
        // This is a two-step flow. The first click switches group1 to group2, calls
        // menuHelper.showList(false) and runs show() to align the snapshot. A click while group2 is
        // showing ends the wizard.
        if (v.getId() == R.id.got) {
            if (viewHolder.group1.getVisibility() == View.VISIBLE) {
                viewHolder.group1.setVisibility(View.GONE);
                viewHolder.group2.setVisibility(View.VISIBLE);
                if (menuHelper != null) {
                    menuHelper.showList(false);
                }
                show();
            } else if (viewHolder.group2.getVisibility() == View.VISIBLE) {
                // The list is hidden only when wizardKey is non-empty, which matches the case
                // where alignMenuToList ran and a snapshot was produced.
                if(!StringUtil.isEmpty(this.wizardKey)){
                    if (menuHelper != null) {
                        menuHelper.hideList();
                    }
                }
                // The ImageView drops the bitmap before releaseBitmap passes it to BitmapHelper.recycle.
                viewHolder.menuImage.setImageBitmap(null);
                releaseBitmap();
                // dismiss calls releaseBitmap again, but by then menuBitmap is already null.
                dismiss();
                return;
            }
        }
    }
}
