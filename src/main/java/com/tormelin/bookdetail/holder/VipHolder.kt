/*
 * Shows the book detail page's VIP offer row: a text line and a tag whose tap opens the offer's
 * link. onCreateView binds the layout and wires the tag click. onBindView fills both texts or
 * hides the row for null data. onDayModeChanged picks colours by whether the row sits in chapter
 * info. Methods return early until the binding exists.
 */
package com.tormelin.bookdetail.holder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.tormelin.ApplicationInit
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.databinding.BookDetailSvipLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.zone.ndaction.ActionDispatcher
import com.tormelin.mainutil.tutil.Utils
import com.tormelin.netprotocol.data.DetailBookMarketInfoDto
import com.tormelin.setting.SettingContent
import com.tormelin.widgets.GradientDrawableFactory

class VipHolder(viewStub: AsyncViewStub, viewCallBack: BookDetailViewCallBack) :
    BookMarketViewHolder(viewStub, viewCallBack) {

    private var viewBinding: BookDetailSvipLayoutBinding? = null

    // The stub is kept by the base holder (viewStub).
    val viewCallBack: BookDetailViewCallBack

    init {
        this.viewCallBack = viewCallBack
    }

    override fun onCreateView(view: View) {
        val binder = BookDetailSvipLayoutBinding.bind(view)
        this.viewBinding = binder

        binder.tvTag.setOnClickListener {
            onHrefClick(it)
        }
    }

    override fun onBindView(parent: View?, data: DetailBookMarketInfoDto?) {
        val binder = this.viewBinding ?: return
        if (data == null) {
            // Unlike the limited-time row, null data hides the whole row here instead of keeping
            // old content.
            binder.root.visibility = View.GONE
            return
        }

        binder.root.visibility = View.VISIBLE
        binder.tvTxt.text = data.text
        binder.tvTag.text = data.hrefText
    }

    override fun onDayModeChanged() {
        val binder = this.viewBinding ?: return
        var isSpecial: Boolean = isChapterInfo

        val view = binder.root
        // Inside chapter info, the row uses the translucent background and the reader's text
        // colour, rounds the tag with 11 dp and dims the wing image to 0.87 at night.
        if (isSpecial) {
            setTranslucentBackground(view)
            val textColor = SettingContent.getInstance().getTextColor()
            setTagBackgroundRadius(
                binder.tvTag,
                com.tormelin.frame.Utils.dpToPx(11f)
            )
            binder.tvTxt.setTextColor(textColor)

            binder.imgWing.alpha = if (dayMode) 1f else 0.87f
        } else {
            // Elsewhere the wing is fully opaque, the row gets a three-stop warm gradient with 10
            // dp corners, and the tag gets a dark two-stop gradient with white text and 11 dp
            // corners.
            binder.imgWing.alpha = 1f
            binder.tvTxt.setTextColor(Color.parseColor("#333333"))
            val colors = intArrayOf(
                Color.parseColor("#f9dcb3"),
                Color.parseColor("#fcecd4"),
                Color.parseColor("#f8d7aa")
            )
            view.background = GradientDrawableFactory.createGradient(
                view.context,
                colors,
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                0,
                com.tormelin.frame.Utils.dpToPx(10f)
            )

            val textColors = intArrayOf(
                Color.parseColor("#534b41"),
                Color.parseColor("#3e3228")
            )
            val bg = GradientDrawableFactory.createGradient(
                binder.tvTag.context,
                textColors,
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                0,
                com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 11f)
            )
            binder.tvTag.setTextColor(Color.WHITE)
            binder.tvTag.background = bg

        }
    }

    override fun hasContent(data: DetailBookMarketInfoDto?): Boolean {
        // Only market entries of type 5 belong to this holder, and null data gives false.
        return data?.type == 5
    }

    private fun onHrefClick(view: View) {
        // Only the tag is clickable. A click that passes the 800 throttle check for its id opens
        // the href and is reported with trackExpose(false).
        if (!Utils.isClickAllowed(view.id, 800)) {
            return
        }
        ActionDispatcher.open(view, data?.href, null)
        trackExpose(false)
    }
}
