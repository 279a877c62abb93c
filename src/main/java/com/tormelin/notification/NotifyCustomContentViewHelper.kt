/*
 * Turns a CustomViewData into a posted notification with custom small and big RemoteViews.
 * tryPushNotification checks isNormalPush, then pushNotification starts an IO coroutine. That
 * coroutine checks the permission, fills both layouts through setCoverImage, setTagVisibility and
 * setOptionalText, and posts the notification with a tap intent to Guide2Activity that carries the
 * payload fields. Cover images are fetched synchronously and, when a corner radius is given,
 * scaled and clipped by scaleRoundBitmap, so the view builders must run off the main thread.
 */
package com.tormelin.notification

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.common.guide.Guide2Activity
import com.tormelin.extend.Utils
import com.tormelin.frame.Utils as DensityUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.min

object NotifyCustomContentViewHelper {

    private const val NOTIFICATION_ID = 668

    /**
     * The big layout shows only the right cover, inside the larger 72x96 dp box (imageMode 2),
     * plus the button text. Any image or text whose value is empty is hidden.
     */
    @WorkerThread
    fun buildBigView(
        context: Context,
        data: CustomViewData,
    ): RemoteViews {
        val contentView = RemoteViews(context.packageName, R.layout.notification_big_layout)
        setCoverImage(
            context,
            R.id.cover_right,
            data.image,
            contentView,
            roundCorner = DensityUtil.dpToPx(4f),
            imageMode = 2
        )
        setTagVisibility(R.id.notification_tag, R.id.notification_title, data.tag, contentView)
        setOptionalText(R.id.notification_btn, data.buttonText, contentView)
        setOptionalText(R.id.notification_title, data.pushTitle, contentView)
        setOptionalText(R.id.notification_body, data.pushText, contentView)
        return contentView
    }

    @WorkerThread
    fun buildSmallView(
        context: Context,
        data: CustomViewData,
    ): RemoteViews {
        val contentView = RemoteViews(context.packageName, R.layout.notification_small_layout)
        // In double style the image goes left and the icon right; otherwise the left URL stays
        // empty, so that view is hidden, and the image goes right. Example: push_style 2, image
        // "a", icon "" gives a left cover only.
        val doublePush = data.pushStyle == CustomViewData.PushStyle.PUSH_STYLE_DOUBLE.style
        val leftImage = if (doublePush) data.image.ifEmpty { "" } else ""
        val right = if (doublePush) data.icon else data.image
        val roundCorner = DensityUtil.dpToPx(4f)

        // Both covers use the 36x48 dp box (imageMode 1) with a 4 dp radius.
        setCoverImage(
            context,
            R.id.cover_left,
            leftImage,
            contentView,
            roundCorner,
            1
        )

        setCoverImage(
            context,
            R.id.cover_right,
            right,
            contentView,
            roundCorner,
            1
        )

        // 设置内容Padding
        setContentPadding(leftImage, contentView, right)

        // 设置Tag和标题
        setTagVisibility(R.id.notification_tag, R.id.notification_title, data.tag, contentView)

        // 设置可选文本信息
        setOptionalText(R.id.notification_title, data.pushTitle, contentView)
        setOptionalText(R.id.notification_body, data.pushText, contentView)

        return contentView
    }

    /**
     * The result says whether a push was scheduled, not whether it was shown. A missing context, a
     * missing permission or an image failure is settled later inside the coroutine.
     */
    fun tryPushNotification(customViewData: CustomViewData): Boolean {
        val canPush = customViewData.isNormalPush()
        if (!canPush) {
            return false
        }

        pushNotification(customViewData)
        return true
    }

    fun pushNotification(customViewData: CustomViewData) {
        // Runs on IO because the view builders fetch images synchronously. The SupervisorJob
        // passed here becomes this coroutine's parent in place of the scope's own job.
        Utils.appScope().launch(SupervisorJob() + Dispatchers.IO) {
            val context = ApplicationInit.appContext ?: return@launch
            val channelId = ApplicationInit.packageName
            // On Android 13 and later, without POST_NOTIFICATIONS the push is dropped silently.
            if (!hasNotificationPermission(context)) {
                return@launch
            }

            val smallView = buildSmallView(context, customViewData)
            val bigView = buildBigView(context, customViewData)

            // build() returns the Notification itself, so builder is a Notification, and its
            // contentIntent and flags are assigned directly below.
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon)
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()

            // 设置通知点击行为
            val intent = Intent(context, Guide2Activity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("act", customViewData.action)
            intent.putExtra("push_title", customViewData.pushTitle)
            intent.putExtra("push_text", customViewData.pushText)
            intent.putExtra("sensorsdata", customViewData.sensorsData)
            // The hash of the current time serves as both the PendingIntent request code and the
            // notification id. Successive pushes therefore get their own id and intent and do not
            // replace each other; two pushes in the same millisecond would share them.
            val requestCode = System.currentTimeMillis().hashCode()
            // FLAG_IMMUTABLE meets the Android 12 rule that a PendingIntent declare its
            // mutability. FLAG_UPDATE_CURRENT refreshes the extras if a matching intent already
            // exists.
            builder.contentIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // AUTO_CANCEL dismisses the notification on tap, and ONLY_ALERT_ONCE keeps later
            // updates to it from alerting again.
            builder.flags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONLY_ALERT_ONCE
            NotificationManagerCompat.from(context).notify(requestCode, builder)
        }
    }

    /**
     * Before API 33 posting needs no runtime permission, so this returns true.
     */
    private fun hasNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sets the content's left and right padding to 10 dp on each side whose cover URL is
     * non-empty. The padding follows the URL, not whether that image actually loaded.
     */
    private fun setContentPadding(
        left: String,
        contentView: RemoteViews,
        right: String
    ) {
        contentView.setViewPadding(
            R.id.notification_content, if (left.isNotEmpty()) {
                DensityUtil.dpToPx(10f)
            } else {
                0
            }, 0, if (right.isNotEmpty()) {
                DensityUtil.dpToPx(10f)
            } else {
                0
            }, 0
        )
    }

    /**
     * Hides the view when the URL is empty or the load returns null. Otherwise it sets the bitmap
     * and shows the view. With roundCorner > 0 the bitmap is scaled into the box for imageMode (2
     * gives 72x96 dp, any other value 36x48 dp) and rounded, with a fallback to the raw bitmap if
     * that throws.
     */
    @WorkerThread
    private fun setCoverImage(
        context: Context,
        imageViewId: Int,
        url: String?,
        contentView: RemoteViews,
        roundCorner: Int = 0,
        imageMode: Int = 0
    ) {
        if (url.isNullOrEmpty()) {
            contentView.setViewVisibility(imageViewId, View.GONE)
            return
        }

        DrawablePulloverFactory.createDrawablePullover().resumeIfNeed()
        val imageSize = if (imageMode == 2) {
            DensityUtil.dpToPx(72f) to DensityUtil.dpToPx(ApplicationInit.appContext, 96f)
        } else {
            DensityUtil.dpToPx(36f) to DensityUtil.dpToPx(ApplicationInit.appContext, 48f)
        }
        val bitmap = DrawablePulloverFactory.createDrawablePullover().pullDrawabeSync(context, url)
        if (bitmap != null) {
            if (roundCorner > 0) {
                try {
                    contentView.setImageViewBitmap(
                        imageViewId,
                        scaleRoundBitmap(imageSize.first, imageSize.second, bitmap, roundCorner)
                    )
                } catch (e: Exception) {
                    contentView.setImageViewBitmap(imageViewId, bitmap)
                }
            } else {
                contentView.setImageViewBitmap(imageViewId, bitmap)
            }
            contentView.setViewVisibility(imageViewId, View.VISIBLE)
        } else {
            contentView.setViewVisibility(imageViewId, View.GONE)
        }
    }

    /**
     * An empty or null text sets the view to GONE so the layout collapses, and the text is set
     * only when the view is shown.
     */
    private fun setOptionalText(viewId: Int, text: String?, contentView: RemoteViews) {
        val hasText = !text.isNullOrEmpty()
        contentView.setViewVisibility(viewId, if (hasText) View.VISIBLE else View.GONE)
        if (hasText) {
            contentView.setTextViewText(viewId, text)
        }
    }

    /**
     * Without a tag, the title's padding is zeroed so that no space stays beside the hidden tag.
     */
    private fun setTagVisibility(
        tagViewId: Int,
        titleViewId: Int,
        tag: String?,
        contentView: RemoteViews
    ) {
        val hasTag = !tag.isNullOrEmpty()
        contentView.setViewVisibility(tagViewId, if (hasTag) View.VISIBLE else View.GONE)
        if (hasTag) {
            contentView.setTextViewText(tagViewId, tag)
        } else {
            contentView.setViewPadding(titleViewId, 0, 0, 0, 0)
        }
    }

    /**
     * Fits the bitmap inside maxWidth x maxHeight while keeping its aspect ratio, scaling up as
     * well as down, then clips it to a rounded rectangle. Example: 200x100 into 144x192 gives
     * ratio min(0.72, 1.92) = 0.72, so the result is 144x72.
     */
    @WorkerThread
    fun scaleRoundBitmap(
        maxWidth: Int,
        maxHeight: Int,
        bitmap: Bitmap,
        roundCorner: Int
    ): Bitmap {
        val bitmapW = bitmap.width
        val bitmapH = bitmap.height

        val scaleRatio = min(
            maxWidth / bitmapW.toFloat(), maxHeight / bitmapH.toFloat()
        )
        val newBitmapW = (bitmapW * scaleRatio).toInt()
        val newBitmapH = (bitmapH * scaleRatio).toInt()
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapW, newBitmapH, true)

        // ARGB_4444 keeps an alpha channel, so the clipped corners can stay transparent.
        val output = Bitmap.createBitmap(
            newBitmapW,
            newBitmapH, Bitmap.Config.ARGB_4444
        )// 创建对应大小的bitmap
        val canvas = Canvas(output)
        val paint = Paint()

        val rect = Rect(0, 0, newBitmapW, newBitmapH)
        val rectF = RectF(rect)

        // 清空画布为透明，再绘制圆角
        paint.isAntiAlias = true// 抗锯齿
        canvas.drawARGB(0, 0, 0, 0)

        // The radius is capped at half the shorter side. On 144x72, radius 8 stays 8 and radius 50
        // becomes 36.
        val round = min(roundCorner.toFloat(), min(newBitmapW, newBitmapH) / 2f)
        canvas.drawRoundRect(rectF, round, round, paint)
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))// 取两层图的交集显示上层图像绘制
        canvas.drawBitmap(scaledBitmap, rect, rectF, paint)// 将图片画上去
        // createScaledBitmap may return the source itself. The intermediate is recycled only when
        // it is a separate object with both dimensions changed, so the caller's bitmap is never
        // recycled here.
        if (scaledBitmap != bitmap) {
            if (scaledBitmap.height != bitmap.height && scaledBitmap.width != bitmap.width && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle()
            }
        }
        return output
    }

    /**
     * Rounds the corners in the same way but without scaling or capping the radius, so the output
     * keeps the source's size.
     */
    @WorkerThread
    fun roundCorners(bitmap: Bitmap, roundCorner: Int): Bitmap {
        val bitmapW = bitmap.width
        val bitmapH = bitmap.height

        val output = Bitmap.createBitmap(
            bitmapW,
            bitmapH, Bitmap.Config.ARGB_4444
        )// 创建对应大小的bitmap
        val canvas = Canvas(output)
        val paint = Paint()

        val rect = Rect(0, 0, bitmapW, bitmapH)
        val rectF = RectF(rect)
        val round = roundCorner.toFloat()

        // 清空画布为透明，再绘制圆角
        paint.isAntiAlias = true// 抗锯齿
        canvas.drawARGB(0, 0, 0, 0)

        // 绘制圆角矩形
        canvas.drawRoundRect(rectF, round, round, paint)
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))// 取两层图的交集显示上层图像绘制
        canvas.drawBitmap(bitmap, rect, rect, paint)// 将图片画上去
        return output
    }
}
