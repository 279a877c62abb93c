/*
 * Drives a book detail screen: it keeps a list of swipeable books and the currently shown one,
 * loads each book's detail (request 148) and writes results back into the list and the view. An
 * in-flight map keyed by BookDetailData stops duplicate detail requests and is emptied on destroy.
 * Neighbours are prefetched silently, shelf state is re-synced when BookShelf reports a change,
 * and the recommended list can be refreshed in place (request 150). Like and delete requests post
 * an "input_event" bundle with the same keys that handleInputEvent reads, which then edits the
 * cached comment list. Every network callback holds only a weak reference to the presenter.
 */
package com.tormelin.bookdetail

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.coroutineScope
import com.tormelin.BookShelf
import com.tormelin.R
import com.tormelin.bookdetail.adapter.BookDetailAdapterItem
import com.tormelin.bookdetail.adapter.BookDetailListAdapter
import com.tormelin.bookdetail.data.BookDetailData
import com.tormelin.comment.CommentActivity
import com.tormelin.comment.CommentListActivity
import com.tormelin.common.EventBus
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.CommentReplyItem
import com.tormelin.netprotocol.data.DetailCommentDto
import com.tormelin.netprotocol.data.DetailCommentInfoDto
import com.tormelin.netprotocol.data.DetailListViewDto
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.mvp.BasePresenter
import com.tormelin.bookdetail.contract.BookDetailPresenterApi
import com.tormelin.bookread.text.BookDetailState
import com.tormelin.bookdetail.contract.BookDetailView
import com.tormelin.extend.HttpHelper.Request as HttpRequest
import com.tormelin.net.poxy.IRequestTimeBack as RequestTimeListener
import com.tormelin.zone.sessionmanage.SessionManage
import com.tormelin.resources.ResourceUtils
import com.tormelin.changdulib.util.StringUtil
import com.tormelin.analytics.AnalyticsSa
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * 书籍详情核心Presenter
 *
 * 职责：
 * • 管理书籍详情的加载和请求
 * • 处理书籍列表的变更和选择
 * • 协调详情数据的更新和展示
 * • 管理评论区的交互（点赞、回复、删除）
 * • 管理网络请求的生命周期
 *
 * 主要功能模块：
 * • 详情加载 (loadDetail / requestDetail)
 * • 列表管理 (onBookListChanged / onCurrentBookChanged)
 * • 评论交互 (supportComment / deleteComment / handleInputEvent)
 * • 预加载 (prefetchNeighbors)
 * • 请求耗时上报 (scheduleTimer / RequestTimeCallback)
 *
 * @param view 持有的BookDetailView，与Presenter双向通信
 */
class BookDetailPresenterImpl(view: BookDetailView?) :
    BasePresenter<BookDetailView, BookDetailState>(view), BookDetailPresenterApi,
    BookShelf.BookShelfListener {
    /**
     * 书籍列表，包含所有可翻看的书籍
     */
    private var bookList = ArrayList<BookDetailData>()

    /**
     * 当前选中的书籍
     */
    private var book: BookDetailData? = null

    /**
     * 推荐书籍列表响应数据
     */
    private var bookListResponse: ProtocolData.Response150? =
        null
    /**
     * 是否已上报过请求耗时
     */
    private var timerStarted = false

    /**
     * 网络请求缓存，用于避免重复请求和统一管理
     * Key: BookDetailData, Value: HttpRequest
     */
    private val requests = HashMap<BookDetailData, HttpRequest<ProtocolData.Response148>>()

    override fun onStart() {
    }

    /**
     * Registering here is what makes onMapChange fire; onDestroy removes the listener again, so
     * onCreate and onDestroy must stay paired.
     */
    override fun onCreate(bundle: Bundle?) {
        BookShelf.addListener(this)
    }

    override fun onDestroy() {
        // Detail requests still in flight are cancelled here. Recommended-list, like and delete
        // requests are not kept in the map and are not cancelled.
        cancelAllRequests()
        BookShelf.removeListener(this)
        super.onDestroy()
    }

    override fun createModel(): BookDetailState {
        return BookDetailState()
    }

    /**
     * 加载当前书籍的详情数据
     *
     * 加载策略：
     * 1. 如果详情数据已存在，直接处理返回结果
     * 2. 如果详情数据不存在，发起网络请求
     */
    private fun loadCurrentBook() {
        // A book whose detail is already cached skips the network. It still goes through
        // handleOnDetailResult, so the header refresh happens only when a lifecycle scope exists.
        book?.let {
            if (it.getDetailInfo() != null) {
                handleOnDetailResult(it.getDetailInfo())
            } else {
                requestDetail(it)
            }
        }
    }

    /**
     * 请求指定书籍的详情数据
     *
     * @param data 目标书籍数据
     * @param isDelay 是否为预加载，预加载时不刷新界面
     * @param isForceNotify 是否强制通知数据刷新
     */
    fun requestDetail(data: BookDetailData, isDelay: Boolean=false, isForceNotify: Boolean=false) {
        // With the defaults this is a visible, non-forced load: the result updates the screen and
        // onDataRefreshed is not called.
        sendDetailRequest(data, isDelay, isForceNotify)
    }

    /**
     * 执行书籍详情的网络请求
     *
     * 请求流程：
     * 1. 检查是否已有该书籍的请求在进行中
     * 2. 构建请求URL和参数
     * 3. 创建并缓存HTTP请求
     * 4. 设置回调处理请求结果
     *
     * @param data 目标书籍数据
     * @param isDelay 是否为预加载，预加载时不刷新界面
     * @param isForceNotify 是否强制通知数据刷新
     */
    private fun sendDetailRequest(data: BookDetailData, isDelay: Boolean, isForceNotify: Boolean) {
        // Only one request per BookDetailData may be in flight. A second call for the same book,
        // for example from a prefetch and then a user selection, is dropped, and the UI flags of
        // the first call decide how the result is shown.
        if (isRequesting(data)) return
        // Books without bookDefault have no bookId to send, so nothing is requested and nothing is
        // tracked.
        val bookDefault = data.bookDefault ?: return
        val writer = NetWriter()
        writer.append("bookId", bookDefault.bookId)
        val url = writer.url(148)
        // Callbacks get a weak reference so that a pending request does not keep a destroyed
        // presenter alive. If the reference is cleared, the result is dropped.
        val presenterRef = WeakReference(this)
        val builder = HttpHelper.instance.newBuilder<ProtocolData.Response148>()
        builder.responseClass = ProtocolData.Response148::class.java
        builder.requestCode = 148
        builder.url = url
        // Results are delivered on the main thread, which the view calls and the unsynchronised
        // map and list in the handlers rely on.
        builder.callbackInMainThread = true
        builder.requestTimeBack = RequestTimeCallback(presenterRef)
        builder.callback = DetailCallback(presenterRef, data, isForceNotify, isDelay)
        val req: HttpRequest<ProtocolData.Response148> = builder.request()
        // The request is stored after it is issued. Because the callback runs later on the main
        // thread, the entry is present before the callback removes it.
        trackRequest(data, req)
    }

    /**
     * Receives every successful transport response, whatever its resultState. Only 10000 counts as
     * success. Any other state shows an error unless this was a silent prefetch.
     */
    private fun handleDetailResult(result: ProtocolData.Response148, data: BookDetailData, isForceNotify: Boolean, isDelay: Boolean) {

        // Callers use 10000 as the success code in every handler that checks resultState.
        if (result.resultState == 10000) {
            // If the new cover URL has the same path as the one already shown, the old string is
            // kept. For example, "…/a.jpg?v=1" and "…/a.jpg?v=2" share the path "/a.jpg", so the
            // cover URL does not change.
            data.bookDefault?.img?.takeIf { it.isNotEmpty() }?.let {
                try {
                    val oldPath = Uri.parse(data.bookDefault?.img).path
                    if (Uri.parse(result.bookDetail?.img).path == oldPath) {
                        result.bookDetail?.img = data.bookDefault?.img
                    }
                } catch (ignore: Throwable) {
                    // 封面地址解析失败时忽略
                }
            }

            // Prefetches (isDelay) never touch the view. Their only effect is the detail stored in
            // bookList below.
            if (!isDelay) {
                handleOnDetailResult(result)
            }
            if (isForceNotify) {
                notifyDataRefreshed()
            }
        } else if (!isDelay) {
            view?.onError()
        }
        // This removes the finished request from the map so that a later reload can be issued.
        // cancel is then called on an already completed request.
        cancelRequest(data)
        // This runs for any resultState. It fills the detail of the list entry with the same
        // bookId only if that entry has none, so a prefetch never overwrites data that is already
        // loaded.
        for (item in bookList) {
            if (item.bookDefault?.bookId != result.bookDetail?.bookId) {
                continue
            }
            if (item.getDetailInfo() == null) {
                item.setDetail(result)
            }
            break
        }
    }

    /**
     * On a transport failure the request is untracked first, so a retry is possible. A forced
     * refresh is still signalled, so a pending refresh indicator can finish.
     */
    private fun handleDetailError(data: BookDetailData, isForceNotify: Boolean, isDelay: Boolean) {
        cancelRequest(data)
        if (isForceNotify) {
            notifyDataRefreshed()
        }
        if (!isDelay) {
            view?.onError()
        }
    }

    private fun notifyDataRefreshed(){
        view?.onDataRefreshed()
    }

    /**
     * Removing the entry both cancels the request and allows the same book to be requested again.
     */
    private fun cancelRequest(data: BookDetailData) {
        requests.remove(data)?.cancel()
    }

    private fun cancelAllRequests() {
        requests.values.forEach { it.cancel() }
        requests.clear()
    }

    /**
     * The key is the BookDetailData object, so duplicates are detected through its equals and
     * hashCode.
     */
    private fun trackRequest(data: BookDetailData, req: HttpRequest<ProtocolData.Response148>) {
        requests[data] = req
    }

    /**
     * This is the check behind the one-request-per-book rule in sendDetailRequest.
     */
    private fun isRequesting(data: BookDetailData): Boolean = requests.containsKey(data)

    /**
     * Needs a current book, a view and the book's bookDefault, otherwise it returns silently. A
     * null result or a result without bookDetail shows error message 0 instead of data.
     */
    private fun handleOnDetailResult(result: ProtocolData.Response148?) {

        book?.let { b ->
            view?.let { v ->
                b.bookDefault ?: return

                val bookDetail = result?.bookDetail
                if (null == result || null == bookDetail) {
                    v.showErrorMessage(0)
                } else {
                    val presenterRef = WeakReference(this)
                    // This is null unless the view is an AppCompatActivity. In that case the
                    // launch is skipped, and neither the list nor the header is updated.
                    val lifecycleScope = getLifecycleScope()
                    lifecycleScope?.launch(SupervisorJob() + Dispatchers.Main) {
                        // checkBookNameLine receives whether more than one book can be swiped, so
                        // the title layout can depend on the list size.
                        val isMultipleBooks = bookList.size > 1
                        for (item in bookList) {
                            val data = item.bookDefault ?: continue
                            if (data.bookId != result.bookDetail.bookId) continue
                            item.setDetail(result)
                            item.checkBookNameLine(isMultipleBooks)
                            break
                        }

                        // updateCurrentDetail is reached through the weak reference, so a
                        // presenter collected while the coroutine was pending does nothing.
                        withContext(Dispatchers.Main) {
                            presenterRef.get()?.updateCurrentDetail(result)
                        }

                    }
                }
            }
        }
    }

    /**
     * Results for a book other than the current one are ignored here, for example when the user
     * swiped on before the response arrived. Those results are still stored in bookList by the
     * caller.
     */
    fun updateCurrentDetail(result: ProtocolData.Response148) {
        val curr = book ?: return
        val currBook = curr.bookDefault ?: return
        if (result.bookDetail.bookId != currBook.bookId) return
        curr.setDetail(result)
        //刷新头部
        view?.refreshHeader(curr)
    }

    /**
     * Needs the current book's detail for schemeId and channelId. Without the detail it returns
     * before showing the waiting state.
     */
    override fun requestRecommendBookList(data: BookDetailAdapterItem) {
        if (book?.getDetailInfo() == null) return
        view?.showWaiting()

        val writer = NetWriter()
        val detailInfo = book?.getDetailInfo()!!
        writer.append("schemeId", detailInfo.schemeId)
        writer.append("channelId", detailInfo.channelId)
        writer.append("bookId", detailInfo.bookDetail.bookId)
        data.listData?.header?.let { writer.append("listId", it.id) }
        // skipBooks comes from the previous 150 response for this book, so repeated taps page
        // through new recommendations. onBookSelected clears it when the book changes.
        bookListResponse?.let { writer.append("skipBooks", it.skipBooks) }
        val url = writer.url(150)

        val presenterRef = WeakReference(this)
        val builder = HttpHelper.instance.newBuilder<ProtocolData.Response150>()
        builder.responseClass = ProtocolData.Response150::class.java
        builder.requestCode = 150
        builder.url = url
        builder.callbackInMainThread = true
        // The callback holds weak references to both the presenter and the tapped list item, so
        // either can be collected before the response arrives.
        builder.callback = BookDetailListCallback(
            Ref.ObjectRef<WeakReference<BookDetailPresenterImpl>>().apply { element = presenterRef },
            Ref.ObjectRef<WeakReference<BookDetailAdapterItem>>().apply { element = WeakReference(data) })
        builder.request()
    }

    /**
     * 处理推荐书籍列表的响应数据
     *
     * @param item 需要更新的列表项
     * @param result 推荐书籍响应数据
     */
    private fun handleListUpdate(
        item: BookDetailAdapterItem,
        result: ProtocolData.Response150?
    ) {
        // A null response is stored too, so the next request is sent without skipBooks.
        bookListResponse = result
        if (result == null) return
        val detailAdapterItem = BookDetailAdapterItem().apply {
            itemType = BookDetailListAdapter.getItemType(result.bookList)
            listData = result.bookList
        }
        //数据更新
        book?.let {
            // The old list is swapped for the new one at the same index in the detail's lists. If
            // the old list is not found there, the cached detail stays as it is, but the view item
            // is still replaced below.
            val indexOf = it.getDetailInfo()?.lists?.indexOf(item.listData)?.takeIf { index -> index >= 0 } ?: return@let
            it.getDetailInfo()?.let { _i ->
                _i.lists?.remove(item.listData)
                _i.lists?.add(indexOf, result.bookList)
            }
        }
        //ui刷新
        view?.replaceListItem(item, detailAdapterItem)
    }

    override fun onBookListChanged(booklist: ArrayList<BookDetailData>) {
        // The list is copied into the existing instance.
        bookList.clear()
        bookList.addAll(booklist)

        //将新的书籍列表提交ui层处理
        view?.showBookList(bookList)
    }

    /**
     * Only the selection and the view's position change here; no detail is loaded. If the book is
     * not in bookList, selectBook receives -1.
     */
    override fun onCurrentBookChanged(book: BookDetailData) {
        this.book = book

        //通知ui层当前选中的项发生变化
        view?.selectBook(bookList.indexOf(book))
    }

    override fun reloadCurrent(isForceNotify: Boolean) {
        loadDetail(isForceNotify)
    }

    override fun loadDetail(isForceNotify: Boolean) {
        val current = book ?: return
        requestDetail(current, isForceNotify = isForceNotify)
    }

    /**
     * Changing book drops the old recommendation paging state before the new detail is loaded or
     * reused.
     */
    override fun onBookSelected(item: BookDetailData) {
        // 清空上一本书的推荐列表数据
        bookListResponse = null
        this.book = item
        loadCurrentBook()
    }

    /**
     * Quietly loads the details of the books on either side of the current one, with no UI update,
     * so swiping shows data at once. Lists with fewer than two books, or a book that is not in the
     * list, are skipped.
     */
    override fun prefetchNeighbors(currentBook: BookDetailData) {
        if(bookList.size < 2) return
        val indexOf = bookList.indexOf(currentBook)
        if(indexOf == -1) return
        // Indexes wrap around. With 5 books at index 0, prev = (0-1+5)%5 = 4 and next = 1. With 2
        // books, prev and next are the same book, and the second call is dropped by isRequesting.
        val prev = (indexOf - 1 + bookList.size) % bookList.size
        val next = (indexOf + 1 + bookList.size) % bookList.size
        if(bookList[next].getDetailInfo() == null) {
            requestDetail(bookList[next], true, false)
        }
        //请求成功后，bookList会更新
        if(bookList[prev].getDetailInfo() == null) {
            requestDetail(bookList[prev], true, false)
        }
    }

    /**
     * Re-reads the shelf membership of every book after BookShelf reports a change. Only a change
     * to the current book refreshes the view.
     */
    override fun onMapChange() {
        // The copy lets onBookListChanged replace the list while the loop runs on a background
        // thread. The items themselves are shared, so isInShelf is written off the main thread.
        val books = ArrayList(bookList)
        val currentBook = book
        val lifecycleScope = getLifecycleScope()
        lifecycleScope?.launch(SupervisorJob() + Dispatchers.Default) {
            for (item in books) {
                val bookDefault = item.bookDefault ?: continue
                val inShelf = BookShelf.isInShelf(bookDefault.bookId.toString())
                if (item.isInShelf != inShelf) {
                    item.isInShelf = inShelf
                    // This compares with the book that was current when the change arrived, not
                    // when the loop reaches the item.
                    if (item == currentBook) {
                        withContext(Dispatchers.Main) {
                            view?.refreshShelfState()
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a current bookId and a view context. The context is cast to Activity for the start
     * call.
     */
    override fun openCommentList() {
        val id = book?.bookDefault?.bookId ?: return
        if (view?.context == null) {
            return
        }
        CommentListActivity.start(
            view?.context as Activity?,
            id.toString()
        )
    }

    override fun openReply(nickName: String, item: DetailCommentInfoDto?) {
        if (view?.context == null) {
            return
        }
        val id = book?.bookDefault?.bookId ?: return
        // A reply to a comment passes its id, and marks it as a paragraph comment only when
        // isParagraph is 1. A null item opens a top-level reply with a null id and false.
        CommentActivity.startReply(
            view?.context as Activity?, id.toString(), nickName,
            if (item == null) null else item.commentId.toString(),
            if (item == null || item.isParagraph != 1) false else true
        )
    }

    /**
     * Applies a comment change from an event bundle to the cached detail. Operation 0 adds a
     * posted comment or reply, or applies a like or unlike. Operation 4 sets the like state, and
     * operation 5 deletes a comment. Any other operation finds no matching branch and changes
     * nothing.
     */
    override fun handleInputEvent(data: Bundle) {
        val detailListViewDto: java.util.ArrayList<DetailListViewDto>? = book?.takeIf {
            (it.getDetailInfo() != null)
        }?.getDetailInfo()?.lists

        if (detailListViewDto == null) {
            return
        }

        // Uses the first list whose header style is S10 or S9. If that list has no comments object
        // yet, an empty one with count 0 is created and attached, so later steps can add to it.
        val dataContent = detailListViewDto.firstOrNull {
            val style = it?.header?.style
            "S10".equals(style) || "S9".equals(style)
        }?.let {
            it.comments ?: DetailCommentDto().apply {
                commentCount = 0L
                it.comments = this
            }
        } ?: return

        // Operation 0 is identified by "command_id" and "key_action_id". Operations 4 and 5 use
        // "input_vote_comment_id".
        val operation = data.getInt("input_operation")
        when (operation) {

            0 -> {
                var comment: ProtocolData.PortalItem_Style9? = null
                var childComment: ProtocolData.PortalItem_Style9_Child? = null

                val replyId = data.getString("command_id")
                val operationId = data.getString("key_action_id")

                // The posted item is read from the first data item of the first form of a
                // Response_7001. A top-level comment gives PortalItem_Style9, and a child reply
                // gives PortalItem_Style9_Child.
                val actionData = data.getSerializable("action_data")

                if (null != actionData && actionData is ProtocolData.Response_7001) {
                    val value = actionData.formList[0].dataItemList[0]
                    if (value is ProtocolData.PortalItem_Style9) {
                        comment = value
                    } else if (value is ProtocolData.PortalItem_Style9_Child) {
                        childComment = value
                    }
                }

                // A non-empty replyId means the event targets an existing comment. Without a
                // replyId a new top-level comment is added.
                if (!StringUtil.isEmpty(replyId)) {

                    var commentItem: DetailCommentInfoDto? = null
                    if (null != dataContent.comments) {
                        for (item in dataContent.comments) {
                            if (item.commentId.toString() == replyId) {
                                commentItem = item
                                break
                            }
                        }
                    }

                    if (null == commentItem) {
                        // 在本地根据评论id找不到
                        return
                    }

                    // The action ids 30002 and 30015 count as a like, and 30003 and 30016 count as
                    // an unlike, compared without regard to case. Any other action id is treated
                    // as a posted reply.
                    if (null != operationId && (operationId.equals("30002", ignoreCase = true)
                                || operationId.equals("30015", ignoreCase = true)
                                || operationId.equals("30003", ignoreCase = true)
                                || operationId.equals("30016", ignoreCase = true))
                    ) {
                        if (operationId.equals("30002", ignoreCase = true)
                            || operationId.equals("30015", ignoreCase = true)
                        ) {
                            //点赞
                            updateSupport(commentItem, true)
                        } else if (operationId.equals("30003", ignoreCase = true)
                            || operationId.equals("30016", ignoreCase = true)
                        ) {
                            //取消点赞
                            updateSupport(commentItem, false)
                        } else {
                            return
                        }
                    } else {
                        // Comes from the Style9 item if there is one, otherwise from the child
                        // item.
                        val reply = CommentReplyItem()
                        reply.senderName = if (comment != null) comment.userName else childComment!!.userName
                        reply.content = if (comment != null) comment.content else childComment!!.content
                        reply.toName = if (comment != null) comment.toName else childComment!!.toName
                        reply.replyHref = if (comment != null) comment.replyHref else childComment!!.replyHref

                        if (null == commentItem.replyList) {
                            commentItem.replyList = java.util.ArrayList<CommentReplyItem>()
                        }
                        // The new reply goes to the front of the list and the reply count rises by
                        // one, so the newest reply shows first.
                        commentItem.replyList.add(0, reply)
                        commentItem.commentNum++
                    }
                    view?.refreshComments()
                } else {
                    // Without a replyId only a top-level Style9 item can be added, so any other
                    // payload is ignored.
                    if (null == comment) {
                        // 当前情况下，新增的评论 只可能是 comment
                        return
                    }

                    // The converted comment goes to the top of the list and the total comment
                    // count rises by one.
                    val commentInfo = toCommentInfo(comment)
                    if (null == dataContent.comments) {
                        dataContent.comments = java.util.ArrayList()
                    }

                    dataContent.comments.add(0, commentInfo)
                    dataContent.commentCount++
                    view?.refreshComments()
                }
            }

            else -> {
                // The id is matched against the string form of each cached commentId. An empty or
                // unknown id leaves everything unchanged.
                val commentId = data.getString("input_vote_comment_id", "")
                if (!StringUtil.isEmpty(commentId)) {
                    var commentItem: DetailCommentInfoDto? = null
                    if (null != dataContent.comments) {
                        for (item in dataContent.comments) {
                            if (item.commentId.toString() == commentId) {
                                commentItem = item
                                break
                            }
                        }
                    }

                    if (null == commentItem) {
                        return
                    }

                    // Operation 4 takes the like state sent by supportComment, which is the
                    // negation of the state before the request.
                    if (4 == operation) {
                        updateSupport(
                            commentItem,
                            data.getBoolean("input_vote_state") //hasSupport
                        )
                        //更新点赞区域
                        view?.refreshComments()
                    } else if (5 == operation) {
                        //评论删除回调
                        removeComment(dataContent, commentItem)
                    }
                }
            }
        }
    }

    /**
     * Both arguments must be non-null. The count is decremented only when a comments list exists,
     * whether or not the item was actually in it.
     */
    private fun removeComment(detailCommentDto: DetailCommentDto?, commentInfoDto: DetailCommentInfoDto?) {
        detailCommentDto ?: return
        commentInfoDto ?: return
        if (detailCommentDto.comments != null) {
            detailCommentDto.comments.remove(commentInfoDto)
            detailCommentDto.commentCount = detailCommentDto.commentCount - 1
        }

        //评论为空时重新加载详情，否则只刷新评论区
        if(detailCommentDto.comments == null || detailCommentDto.comments.size == 0) {
            // When no comment is left, the whole detail is requested again instead of showing an
            // empty section.
            loadDetail(false)
        } else{
            view?.refreshComments()
        }
    }

    /**
     * Asks the server to delete the comment (request 30022). On success the local list is not
     * edited here: an operation 5 event is posted for handleInputEvent. Failures show the server
     * message or the error code.
     */
    override fun deleteComment(data: DetailCommentInfoDto) {
        val writer = NetWriter()
        writer.append("CommentId", data.commentId)
        writer.append("IsParagraph", data.isParagraph)
        val url = writer.url(30022)

        val builder = HttpHelper.instance.newBuilder<ProtocolData.Response_7701>()
        builder.responseClass = ProtocolData.Response_7701::class.java
        builder.callbackInMainThread = true
        builder.requestCode = 30022
        builder.url = url
        builder.callback = object : HttpCallback<ProtocolData.Response_7701>() {
            override fun onPulled(
                ndData: ProtocolData.Response_7701
            ) {
                view?.hideWaiting()
                if (ndData.resultState == 10000) {
                    val bundle = Bundle()
                    bundle.putInt("input_operation", 5)
                    bundle.putString("input_vote_comment_id", data.commentId.toString())
                    // The bundle uses the keys that handleInputEvent reads for operation 5:
                    // "input_operation" and "input_vote_comment_id".
                    EventBus.getInstance().post("input_event", bundle)
                } else {
                    view?.showMessage(ndData.errMsg)
                }
            }

            override fun onError(
                ndCode: Int, throwable: Throwable?
            ) {
                view?.hideWaiting()
                view?.showErrorMessage(ndCode)
            }
        }

        builder.request()
    }


    /**
     * Toggles the user's like on a comment (request 6663). The local counts change only when the
     * resulting operation 4 event reaches handleInputEvent.
     */
    override fun supportComment(data: DetailCommentInfoDto) {
        val writer = NetWriter()
        writer.append("CommentId", data.commentId) // 评论id
        // StateType sends the state before the toggle: 1 when the comment is already liked, 0 when
        // it is not.
        writer.append("StateType", if (data.hasSupport) 1 else 0) //是否有点赞
        writer.append("IsParagraph", data.isParagraph)
        writer.append("SupportType", 0)
        val url = writer.url(6663)

        val builder = HttpHelper.instance.newBuilder<ProtocolData.Response_7701>()
        builder.responseClass = ProtocolData.Response_7701::class.java
        builder.callbackInMainThread = true
        builder.requestCode = 6663
        builder.url = url
        builder.callback = object : HttpCallback<ProtocolData.Response_7701>() {
            override fun onPulled(
                ndData: ProtocolData.Response_7701
            ) {
                view?.hideWaiting()
                if (ndData.resultState == 10000) {
                    val bundle = Bundle()
                    bundle.putInt("input_operation", 4)
                    bundle.putString("input_vote_comment_id", data.commentId.toString())
                    // The new state is the opposite of the old one. For example, a comment with
                    // hasSupport true posts false, and updateSupport then removes the user.
                    bundle.putBoolean("input_vote_state", !data.hasSupport)
                    EventBus.getInstance().post("input_event", bundle)
                } else {
                    view?.showMessage(ndData.errMsg)
                }
            }

            override fun onError(
                ndCode: Int, throwable: Throwable?
            ) {
                view?.hideWaiting()
                view?.showErrorMessage(ndCode)
            }
        }

        builder.request()
    }

    /**
     * Rebuilds the displayed list of people who liked a comment and adjusts the count. It does not
     * check whether the user is already in the list.
     */
    private fun updateSupport(
        info: DetailCommentInfoDto,
        hasSupport: Boolean
    ) {
        val supportName = SessionManage.sessionInfo?.nickName ?: ""
        // Entries are trimmed and empty ones are dropped. If the divider were ",", the list "A,
        // B,," would become [A, B].
        val currentSupporters = info.supportList.split(ResourceUtils.getString(R.string.zan_divider))
            .map { it.trim() }   // 去掉前后空格
            .filter { !TextUtils.isEmpty(it) }
            .toMutableList()
        // A like puts the user's nickname first, so "A,B" liked by C becomes "C,A,B".
        if (hasSupport) {
            //点赞成功，则将用户加入列表。
            currentSupporters.add(0,supportName)
            info.supportNum++
        } else {
            // An unlike removes only the first matching nickname. The count still goes down by one
            // even if the name was not found.
            currentSupporters.remove(supportName)
            info.supportNum--
        }
        info.hasSupport = hasSupport
        info.supportList = TextUtils.join(ResourceUtils.getString(R.string.zan_divider), currentSupporters)
    }

    /**
     * Coroutine work in this presenter runs only when the view is an AppCompatActivity. Otherwise
     * callers get null and skip it.
     */
    private fun getLifecycleScope(): LifecycleCoroutineScope? {
        if (view is AppCompatActivity) {
            return (view as AppCompatActivity).lifecycle.coroutineScope
        }
        return null
    }

    /**
     * 首次请求成功时上报请求耗时，只上报一次
     *
     * @param time 请求耗时
     */
    private fun scheduleTimer(time: Long) {
        // Only the first successful detail request of this presenter instance is reported. Later
        // requests, prefetches included, are not reported.
        if (timerStarted) return
        timerStarted = true
        AnalyticsSa.reportDuration(60000000L, time)
    }

    /**
     * 详情请求回调处理器
     *
     * 职责：处理书籍详情请求的响应结果
     *
     * @param presenter Presenter的弱引用，避免内存泄漏
     * @param data 关联的书籍数据
     * @param isForceNotify 是否强制通知数据刷新
     * @param isDelay 是否为预加载，预加载时不刷新界面
     */
    private class DetailCallback(
        private val presenter: WeakReference<BookDetailPresenterImpl>,
        private val data: BookDetailData,
        private val isForceNotify: Boolean,
        private val isDelay: Boolean
    ) : HttpCallback<ProtocolData.Response148>() {
        /**
         * If the presenter has been collected, the response is dropped and its map entry is never
         * removed. By then onDestroy has already cleared the map.
         */
        override fun onPulled(ndData: ProtocolData.Response148) {
            presenter.get()?.handleDetailResult(ndData, data, isForceNotify, isDelay)
        }

        /**
         * Transport failures go to handleDetailError, which untracks the request with the same
         * isForceNotify and isDelay flags.
         */
        override fun onError(ndCode: Int, throwable: Throwable?) {
            presenter.get()?.handleDetailError(data, isForceNotify, isDelay)
        }
    }

    /**
     * 推荐书籍列表请求回调
     */
    private class BookDetailListCallback(
        private val presenterRef: Ref.ObjectRef<WeakReference<BookDetailPresenterImpl>>,
        private val itemRef: Ref.ObjectRef<WeakReference<BookDetailAdapterItem>>
    ) : HttpCallback<ProtocolData.Response150>() {
        override fun onPulled(
            ndData: ProtocolData.Response150
        ) {
            // If the tapped item has been collected, nothing is updated, and hideWaiting is not
            // called either.
            val item = this.itemRef.element.get() ?: return

            this.presenterRef.element.get()?.handleListUpdate(item, ndData)

            this.presenterRef.element.get()?.view?.hideWaiting()
        }

        override fun onError(
            ndCode: Int,
            throwable: Throwable?
        ) {
            // The waiting state from requestRecommendBookList is cleared. The recommended list and
            // the paging state are left unchanged.
            this.presenterRef.element.get()?.view?.hideWaiting()
        }
    }

    /**
     * 请求耗时回调
     *
     * 职责：请求成功时通知Presenter上报请求耗时
     *
     * @param presenter Presenter的弱引用
     */
    private class RequestTimeCallback(
        private val presenter: WeakReference<BookDetailPresenterImpl>
    ) : RequestTimeListener {
        /**
         * 请求成功时调用，通知Presenter上报耗时
         *
         * @param timeMs 请求耗时
         */
        override fun onRequestSuccessTime(timeMs: Long) {
            // The time is forwarded to scheduleTimer, which reports only the first value it
            // receives.
            presenter.get()?.scheduleTimer(timeMs)
        }

        /**
         * 实时请求耗时回调（当前未使用）
         *
         * @param timeMs 请求耗时
         */
        override fun onRequestTime(timeMs: Long) {
        }
    }

    companion object {
        /**
         * Converts a posted Style9 comment into the list's DTO so handleInputEvent can insert it
         * without reloading. A missing id becomes 0, and missing counts become 0.
         */
        fun toCommentInfo(
            item: ProtocolData.PortalItem_Style9
        ): DetailCommentInfoDto {
            val infoDto = DetailCommentInfoDto()
            infoDto.commentId = item.commentID?.toLong() ?: 0L
            infoDto.content = item.content
            infoDto.senderName = item.userName
            infoDto.score = item.score
            infoDto.headUrl = item.img
            infoDto.senderNameHref = item.userNameHref
            infoDto.supportList = item.supportList
            infoDto.iconList = ArrayList<String>()

            // A level badge is added only when levelImgUrl is present. Otherwise iconList stays
            // empty.
            if (!StringUtil.isEmpty(item.levelImgUrl)) infoDto.iconList.add(
                item.levelImgUrl
            )

            infoDto.commentNum = item.msgCount?.toInt() ?: 0
            infoDto.headFrameUrl = item.headFrameUrl
            infoDto.supportNum = item.upCount?.toInt() ?: 0
            infoDto.chapterName = item.chapterName
            infoDto.sendTime = item.statInfo
            // A comment counts as a paragraph comment (1) exactly when it carries a chapterName.
            // openReply and the delete and like requests use this flag.
            infoDto.isParagraph = if (StringUtil.isEmpty(item.chapterName)) 0 else 1
            return infoDto
        }

    }
}
