/*
 * Shows a popup of recommended books as a swipeable card stack when the reader leaves, and
 * forwards the user's choices to tracking and navigation. onDataLoaded fills the adapter through
 * updateBookList. The card stack layout manager then calls back into this class: onCardAppeared
 * records the visible book, and onCardSwiped runs the like or dislike handler. When the last card
 * leaves, the dialog closes after a delay. currentBook, swipeAllowed and cancelled are shared by
 * the handlers, and onViewCreated must run first because the lateinit fields are assigned there.
 */
package com.tormelin.bookread.text.pop

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import com.tormelin.R
import com.tormelin.analytics.EventReporter
import com.tormelin.analytics.SaConst
import com.tormelin.bookread.text.ExitReadingPopupWindow
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.common.ViewModeWorker
import com.tormelin.databinding.ExitReadingLayoutNewBinding
import com.tormelin.zone.ndaction.ActionDispatcher
import com.tormelin.mainutil.tutil.Utils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.setting.SettingContent
import com.tormelin.storage.KVFactory
import com.tormelin.tracking.TrackExtraData
import com.tormelin.tracking.TrackPositionHelper2
import com.tormelin.zone.ndaction.PushToShelfNdAction
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import com.yuyakaido.android.cardstackview.SwipeableMethod

class ExitReadDialogNewViewHolder(
    act: FragmentActivity,
    bookChapter: BookChapterInfo,
    listener: ExitReadingPopupWindow.Listener?
) : ExitReadDialogViewHolder(act, R.layout.exit_reading_layout_new, bookChapter, listener), CardStackListener {
    /**
     * Assigned in onViewCreated; touching it earlier throws because it is lateinit.
     */
    lateinit var bookAdapter: ExitReadingBookAdapter
    private lateinit var bookLayoutManager: CardStackLayoutManager
    lateinit var layoutBinding: ExitReadingLayoutNewBinding
    private var guideView: View? = null
    /**
     * Last valid book passed to recordBookView; every click and swipe handler reads it and returns
     * early while it is still null.
     */
    private var currentBook: ProtocolData.Response_400262_BookInfo? = null

    // Cleared while a button-triggered swipe runs, so the left-swipe guide is not shown for it
    private var swipeAllowed = true

    /**
     * Makes closeDialog act once, even when the close button and the last-card auto close both
     * fire.
     */
    private var cancelled: Boolean = false

    /**
     * Unlike closeDialog, this neither sets cancelled nor reports an element click.
     */
    fun notifyCancel() {
        listener?.onCancel()
    }

    /**
     * Swiping is turned off when the current response is the shared emptyResponse instance, and
     * the list is then neither guided nor refreshed.
     */
    private fun updateBookList(books: List<ProtocolData.Response_400262_BookInfo>) {
        val isEmptyBook = response == emptyResponse
        setSwipeEnabled(!isEmptyBook)

        // The placeholder guide card is added only once, when this flag is unset.
        if (!isEmptyBook && !(KVFactory.getDefault().getBoolean(GUIDE_RIGHT_KEY, false))) {
            KVFactory.getDefault().putBoolean(GUIDE_RIGHT_KEY, true)
            val data = mutableListOf<ProtocolData.Response_400262_BookInfo>()
            val firstBook = books.firstOrNull() ?: return
            val virtualBook =
                ProtocolData.Response_400262_BookInfo().apply {
                    bookId = -1
                    bookName = firstBook.bookName
                    authorName = firstBook.authorName
                    imgUrl = firstBook.imgUrl
                    introduce = firstBook.introduce
                    readOnlineHref = firstBook.readOnlineHref
                    bookDetailsHref = firstBook.bookDetailsHref
                }

            data.add(0, virtualBook)
            // The option buttons stay hidden while the placeholder card is on top.
            layoutBinding.layoutOptions.optionsContent.setVisibility(View.GONE)
            data.addAll(books)
            bookAdapter.setDataArray(data)
        } else {
            bookAdapter.setDataArray(books)
        }
        // Any non-empty response triggers a full refresh, so the stack redraws whichever list was
        // set above.
        if (!isEmptyBook) {
            bookAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View) {
        layoutBinding = ExitReadingLayoutNewBinding.bind(view)

        bookAdapter = ExitReadingBookAdapter(
            view.context
        )

        // Three cards are visible, dragging passes a 0.2 swipe threshold, tilt is capped at 20
        // degrees, and only horizontal swipes count. Both user drags and the programmatic
        // swipeCard are allowed.
        bookLayoutManager = CardStackLayoutManager(view.context, this).apply {
            setStackFrom(StackFrom.None)
            setVisibleCount(3)
            setTranslationInterval(8.0f)
            setScaleInterval(1.0f)
            setSwipeThreshold(0.2f)
            setMaxDegree(20.0f)
            setDirections(Direction.HORIZONTAL)
            setCanScrollHorizontal(true)
            setCanScrollVertical(true)
            setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
            setOverlayInterpolator(LinearInterpolator())
        }

        layoutBinding.cardStackViewBooks.layoutManager = bookLayoutManager
        layoutBinding.cardStackViewBooks.adapter = bookAdapter
        (layoutBinding.cardStackViewBooks.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        ViewModeWorker.setViewMode(
            view,
            SettingContent.getInstance().isDayMode()
        )

        bookAdapter.itemClickListener = View.OnClickListener {
            openBookDetails(it)
        }

        layoutBinding.btnClose.setOnClickListener {
            closeDialog(it)
        }

        layoutBinding.layoutOptions.btnLike.setOnClickListener {
            onSwipeButtonClick(it)
        }

        layoutBinding.layoutOptions.btnDislike.setOnClickListener {
            onSwipeButtonClick(it)
        }

        layoutBinding.layoutOptions.btnReadOnline.setOnClickListener {
            onReadOnlineClick(it)
        }
    }


    /**
     * Invalid books are ignored and the previous currentBook is kept. Each option button is tagged
     * with the book, and an exposure is reported that links it to the chapter's book and the
     * response's tracking data.
     */
    fun recordBookView(book: ProtocolData.Response_400262_BookInfo) {
        if (!isValidBook(book)) return

        currentBook = book

        layoutBinding.layoutOptions.btnReadOnline.setTag(R.id.style_click_wrap_data, book)
        layoutBinding.layoutOptions.btnLike.setTag(R.id.style_click_wrap_data, book)
        layoutBinding.layoutOptions.btnDislike.setTag(R.id.style_click_wrap_data, book)

        TrackPositionHelper2.trackExposure(
            activity, currentBook?.bookId?.toString(), SaConst.ModuleNameForBookStore.elementId,
            TrackExtraData.Builder()
                .setRefId(this.bookChapter?.bookId)
                .setRefTrackId(response?.sensorsData)
                .setTrackId(book.sensorsData)
                .setSourceType(SOURCE_TYPE)
                .create()
        )
    }

    fun openBookDetails(view: View) {
        // Clicks are throttled to one per 1000 ms, keyed by the adapter's hash. The event is
        // reported before the currentBook check, but reportEvent returns on a null book too.
        if (!Utils.isClickAllowed(bookAdapter.hashCode(), 1000)) return

        reportEvent(view, "readbook")
        val book = currentBook ?: return

        TrackPositionHelper2.trackClick(
            view.context, book.bookId.toString(), SaConst.ModuleNameForBookStore.elementId,
            TrackExtraData.Builder()
                .setRefId(bookChapter?.bookId)
                .setRefTrackId(response?.sensorsData)
                .setSourceType(SOURCE_TYPE)
                .setTrackId(book.sensorsData)
                .create()
        )

        ActionDispatcher.open(activity, book.bookDetailsHref, null)

        // The listener hears about the book only after its details link has been dispatched.
        listener?.onReadBook(book)

    }


    /**
     * Unlike openBookDetails, this handler has no click throttle; it opens the book's online
     * reading link.
     */
    fun onReadOnlineClick(view: View) {
        val book = currentBook ?: return

        reportEvent(view, "readbook")

        trackBookAction(view, book)
        ActionDispatcher.open(activity, book.readOnlineHref, null)
        listener?.onReadBook(book)
    }


    /**
     * The left-swipe guide appears once in total. It is skipped on the last book and for swipes
     * started by a button, because those clear swipeAllowed.
     */
    fun handleSwipeLeft() {
        val book = currentBook ?: return
        if (!bookAdapter.isLast(book) && swipeAllowed && !KVFactory.getDefault()
                .getBoolean(GUIDE_LEFT_KEY, false)
        ) {
            KVFactory.getDefault().putBoolean(GUIDE_LEFT_KEY, true)
            showGuideView()
        }

        reportEvent(layoutBinding.cardStackViewBooks, "dislike")

    }

    /**
     * Returning true consumes every touch, so cards under the guide get nothing; the guide hides
     * when the finger lifts.
     */
    fun onGuideTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            hideGuideView()
        }
        return true
    }

    /**
     * Builds a push-to-shelf action URL from the current book's id and dispatches it, then reports
     * a like.
     */
    fun handleSwipeRight() {
        val book = currentBook ?: return
        ActionDispatcher.open(
            activity,
            PushToShelfNdAction.buildUrl(book.bookId.toString()).toString(),
            null
        )

        reportEvent(layoutBinding.cardStackViewBooks, "like")
    }

    /**
     * The like button maps to a right swipe and any other view to a left swipe; onCardSwiped sets
     * swipeAllowed back to true.
     */
    fun onSwipeButtonClick(view: View) {
        if (currentBook == null) return
        val isRight = view == layoutBinding.layoutOptions.btnLike
        swipeAllowed = false

        swipeCard(if (isRight) Direction.Right else Direction.Left)
    }

    /**
     * A null book still sends a click, with a null element id and track id.
     */
    fun trackBookAction(view: View, book: ProtocolData.Response_400262_BookInfo?) {
        TrackPositionHelper2.trackClick(
            view.context, book?.bookId?.toString(), SaConst.ModuleNameForBookStore.elementId,
            TrackExtraData.Builder()
                .setRefId(bookChapter?.bookId)
                .setRefTrackId(response?.sensorsData)
                .setSourceType(SOURCE_TYPE)
                .setTrackId(book?.sensorsData)
                .create()
        )
    }

    // swipe left dislike: 不喜欢
    // swipe right like:喜欢
    // click read online / book card:readbook
    fun reportEvent(view: View?, type: String) {
        // Nothing is reported without a current book, a valid book, a view or a response.
        val book = currentBook ?: return
        if (!isValidBook(book) || view == null) return

        EventReporter.instance.reportContentClick(
            view,
            (response ?: return).sensorsData,
            type,
            false,
            book.sensorsData
        )
    }

    /**
     * cancelled is set before the listener is called, so a re-entrant call stops at the guard;
     * with a null response the element click is not reported.
     */
    private fun closeDialog(view: View? = null) {
        if (cancelled) return
        cancelled = true

        listener?.onCancel()
        // report sensor event
        EventReporter.instance.reportElementClick(
            view, (response ?: return).sensorsData
        )
    }

    /**
     * A null direction clears both buttons, and so do Top and Bottom because they match neither.
     */
    fun updateButtonSelection(direction: Direction?) {

        layoutBinding.layoutOptions.btnDislike.isSelected = direction == Direction.Left

        layoutBinding.layoutOptions.btnLike.isSelected = direction == Direction.Right
    }

    override fun onDataLoaded(view: View?, it: ProtocolData.Response_400262?) {
        // A null payload leaves the current list untouched.
        if (it == null) return
        updateBookList(it.books)
    }

    /**
     * The no-data view is shown only while the response is still emptyResponse.
     */
    override fun onNoData() {
        if (response == emptyResponse) {
            showNoData()
        }
    }

    override fun onHide() {
    }

    override fun onCardAppeared(view: View?, position: Int) {
        // The non-null assertion throws if the adapter has no item at this position.
        val book = bookAdapter.getItem(position)!!
        // Hidden books hide the options and leave currentBook on the previous book.
        if (!isHiddenBook(book)) {
            recordBookView(book)
            layoutBinding.layoutOptions.optionsContent.visibility = View.VISIBLE
        } else {
            layoutBinding.layoutOptions.optionsContent.visibility = View.GONE
        }
    }

    override fun onCardDisappeared(view: View?, position: Int) {
        updateButtonSelection(null)
        // With 3 items, the card at position 2 leaving closes the dialog 300 ms later; any
        // exception from posting is swallowed.
        if (position == bookAdapter.itemCount - 1) {
            try {
                layoutBinding.rootLayout.postDelayed({
                    closeDialog(layoutBinding.rootLayout)
                }, 300L)
            } catch (e: Exception) {
            }
        }
    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {
        // While dragging, the button for the drag direction is highlighted, but only after a book
        // has been recorded.
        if (currentBook == null) return
        updateButtonSelection(direction)
    }

    override fun onCardCanceled() {
    }

    /**
     * Both directions run their handler and then track a click; swipeAllowed is reset for every
     * direction, including null.
     */
    override fun onCardSwiped(direction: Direction?) {
        if (direction == Direction.Left) {
            handleSwipeLeft()
            trackBookAction(layoutBinding.cardStackViewBooks, currentBook)
        } else if (direction == Direction.Right) {
            handleSwipeRight()
            trackBookAction(layoutBinding.cardStackViewBooks, currentBook)
        }

        swipeAllowed = true
    }

    override fun onCardRewound() {
        updateButtonSelection(null)
    }

    /**
     * Does nothing while the response is emptyResponse.
     */
    fun setSwipeEnabled(isEnable: Boolean = true) {
        if (response == emptyResponse) return
        bookLayoutManager.setSwipeableMethod(
            if (isEnable) SwipeableMethod.AutomaticAndManual
            else SwipeableMethod.None
        )
    }

    /**
     * Only a result state of 10000 counts as valid.
     */
    override fun isResponseValid(response: ProtocolData.Response_400262?): Boolean =
        response != null && response.resultState == 10000

    /**
     * The swipe uses the swipeable method set on the layout manager, so it depends on
     * setSwipeEnabled not having switched swiping off.
     */
    fun swipeCard(direction: Direction) {
        if (response == emptyResponse) return

        val setting = SwipeAnimationSetting.Builder()
            .setDirection(direction)
            .setDuration(Duration.Normal.duration)
            .setInterpolator(AccelerateInterpolator())
            .build()

        bookLayoutManager.setSwipeAnimationSetting(setting)
        layoutBinding.cardStackViewBooks.swipe()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showGuideView(): View? {
        // A ViewStub can inflate only once, so the inflated view is cached and reused on later
        // calls.
        guideView = guideView ?: layoutBinding.guideStub.inflate()
        guideView?.visibility = View.VISIBLE
        guideView?.setOnTouchListener { view, motionEvent ->
            onGuideTouch(view, motionEvent)
        }
        return guideView
    }

    fun hideGuideView() {
        guideView?.visibility = View.GONE
    }

    companion object {
        /**
         * SOURCE_TYPE is passed to every tracking call; the two keys persist in the default
         * key-value store whether each guide has been shown.
         */
        const val SOURCE_TYPE = 2

        const val GUIDE_LEFT_KEY = "KEY_HAS_SHOW_GUIDE_LEFT"
        const val GUIDE_RIGHT_KEY = "KEY_HAS_SHOW_GUIDE_RIGHT"
    }
}
