package com.tormelin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormelin.BookNoteHelper
import com.tormelin.R
import com.tormelin.bookread.text.BookDetailState
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.bookread.text.readfile.ReadFileMessages
import com.tormelin.changdulib.util.StringUtil
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.resources.ResourceUtils
import com.tormelin.zone.novelzone.ChapterDownloadUtil
import com.tormelin.zone.novelzone.NovelReadPara
import com.tormelin.zone.novelzone.NovelReadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * The reading screen's model: opens the book the intent names (a local .txt file, or a chapter of
 * an online book, read from disk or downloaded), loads the chapters the pages reach, jumps and
 * reloads, prefetches the next chapters, and fetches each chapter's author's word and paragraph
 * comments. The jobs themselves are the functions in this package's other files.
 */
class TextViewerViewModel : ViewModel() {
    /** A chapter arrived or changed (author's word). */
    @JvmField
    val chapterLoadedLive = MutableLiveData<BookChapterInfo>()

    /** A chapter's paragraph comments changed. */
    @JvmField
    val booleanLive = MutableLiveData<BookChapterInfo>()

    @JvmField
    val loadingLive = MutableLiveData<Boolean>()

    @JvmField
    val messageLive = MutableLiveData<String?>()

    @JvmField
    val openFailedLive = MutableLiveData<Boolean>()

    /** The chapter to show: the one opened, jumped to or reloaded. */
    private val chapterInfoLive = MutableLiveData<BookChapterInfo>()

    private var textOpenInfo: BookDetailState? = null
    private var downloadUtil: ChapterDownloadUtil? = null
    private var readPara: NovelReadPara? = null
    private val chapters = ConcurrentHashMap<Int, BookChapterInfo>()
    private val preparing = ConcurrentHashMap.newKeySet<Int>()
    private val extrasLoaded = ConcurrentHashMap.newKeySet<Int>()
    private var bookReadData: ReadFileMessages.BookReadData? = null
    private var shownChapter = -1
    private var jumpJob: Job? = null
    private var prefetchJob: Job? = null

    @Volatile
    private var loading = false

    /** The battery when the book was opened. */
    @Volatile
    @JvmField
    var batteryActiveData: BatteryActiveHelper.BatteryActiveData? = null

    fun chapterInfoLive(): MutableLiveData<BookChapterInfo> = chapterInfoLive

    /** Opens what the intent named; the chapter comes through chapterInfoLive. */
    fun open(info: BookDetailState) {
        textOpenInfo = info
        if (!StringUtil.isEmpty(info.subtitle)) {
            downloadUtil = ChapterDownloadUtil(info.subtitle, info.author)
        }
        val para = NovelReadPara(info.subtitle, info.author, info.category)
        readPara = para
        setLoading(true)
        val weak = WeakReference(this)
        viewModelScope.launch(Dispatchers.IO) {
            updateTextOpenInfo(info)
            val battery = Ref.ObjectRef<BatteryActiveHelper.BatteryActiveData?>()
            configBatteryData(battery)
            batteryActiveData = battery.element
            startRecognizeJob(info, this@TextViewerViewModel, weak, downloadUtil, para)
        }
    }

    /** The chapter when it is loaded; otherwise null, and it is loaded (chapterLoadedLive follows). */
    fun getChapter(index: Int): BookChapterInfo? {
        chapters[index]?.let { return it }
        prepareChapter(index)
        return null
    }

    /** Chapters in the book: 1 for a local file, -1 while an online book's list is unknown. */
    fun getChapterCount(): Int {
        val util = downloadUtil ?: return 1
        return util.chapters.total
    }

    fun isLoadingChapter(): Boolean = loading || preparing.isNotEmpty()

    private fun prepareChapter(index: Int) {
        val util = downloadUtil ?: return
        val state = textOpenInfo ?: return
        if (index < 0 || !preparing.add(index)) {
            return
        }
        val weak = WeakReference(this)
        val forward = index > shownChapter
        viewModelScope.launch(Dispatchers.IO) {
            val info = Ref.ObjectRef<BookChapterInfo>()
            try {
                info.element = loadChapterInfo(util, index, state, readPara)
            } catch (e: Exception) {
                preparing.remove(index)
                showError(e.message)
                return@launch
            }
            if (forward) {
                prepareChapterSubmitFirst(weak, index, info)
            } else {
                prepareChapterSubmitSecond(weak, index, info)
            }
        }
    }

    fun onChapterPrepared(chapterIndex: Int, bookChapterInfo: BookChapterInfo?) {
        preparing.remove(chapterIndex)
        if (bookChapterInfo != null) {
            bookChapterInfo.noteList = BookNoteHelper.loadNotes(bookChapterInfo.bookId, chapterIndex)
            chapters[chapterIndex] = bookChapterInfo
            chapterLoadedLive.postValue(bookChapterInfo)
        }
    }

    /** Shows the chapter, loading it from disk or the server. */
    @JvmOverloads
    fun jumpChapter(chapterIndex: Int, buyType: Int = 0) {
        val state = textOpenInfo ?: return
        val util = downloadUtil
        if (util == null) {
            chapters[chapterIndex]?.let { showChapter(it) }
            return
        }
        setLoading(true)
        jumpJob?.cancel()
        jumpJob = viewModelScope.launch(Dispatchers.IO) {
            jumpChapter(buyType, chapterIndex, this@TextViewerViewModel, util, readPara!!, WeakReference(this@TextViewerViewModel), state, true)
        }
    }

    /** Fetches the chapter again (and its list page), then shows it. */
    fun reloadChapter(chapterIndex: Int) {
        val util = downloadUtil
        if (util == null) {
            chapters[chapterIndex]?.let {
                it.layout = null
                showChapter(it)
            }
            return
        }
        setLoading(true)
        viewModelScope.launch(Dispatchers.IO) {
            File(ChapterDownloadUtil.chapterPath(util.downloadKey, chapterIndex)).delete()
            File(ChapterDownloadUtil.chargePath(util.downloadKey, chapterIndex)).delete()
            chapters.remove(chapterIndex)
            extrasLoaded.remove(chapterIndex)
            reloadChapters(chapterIndex, util, object : ChapterDownloadUtil.Listener {
                override fun onFinish() {
                    jumpChapter(chapterIndex, 1)
                }
            })
        }
    }

    /**
     * The reader shows a page of this chapter: the first time, it becomes the reading place, the
     * next chapters are prefetched and its author's word and paragraph comments are fetched.
     */
    fun onChapterShown(info: BookChapterInfo) {
        chapters.putIfAbsent(info.chapterIndex, info)
        if (info.chapterIndex == shownChapter) {
            return
        }
        shownChapter = info.chapterIndex
        val util = downloadUtil ?: return
        viewModelScope.launch(Dispatchers.IO) { handleOnNewChapter(util, info) }
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch(Dispatchers.IO) {
            downloadNextChapter(this, info.chapterIndex, util.chapters, util, util.downloadKey, readPara)
        }
        if (info.needsPurchase()) {
            loadBuyNow(info)
        }
        if (extrasLoaded.add(info.chapterIndex) && !info.needsPurchase()) {
            viewModelScope.launch(Dispatchers.IO) { updateWordWaterMarkInfo(util, info, this@TextViewerViewModel) }
            viewModelScope.launch(Dispatchers.IO) { loadAuthorWord(info, info.chapterIndex) }
            viewModelScope.launch(Dispatchers.IO) {
                loadParaCommentMessage(util.downloadKey, info.chapterId ?: info.chapterIndex.toString(), chapterCommentCacheData(info), info, this@TextViewerViewModel)
            }
        }
    }

    /** The local chapter only (null when it is not on disk). */
    suspend fun loadChapterInfo(downloadUtil: ChapterDownloadUtil, newChapterIndex: Int, readPara: NovelReadPara?): BookChapterInfo? {
        val state = textOpenInfo ?: return null
        return chapters[newChapterIndex] ?: loadChapterInfoBookChapterInfo(downloadUtil, newChapterIndex, state, readPara)
    }

    fun showChapter(chapterInfo: BookChapterInfo?) {
        setLoading(false)
        chapterInfo ?: return
        if (chapterInfo.noteList == null) {
            chapterInfo.noteList = BookNoteHelper.loadNotes(chapterInfo.bookId, chapterInfo.chapterIndex)
        }
        chapters[chapterInfo.chapterIndex] = chapterInfo
        chapterInfoLive.postValue(chapterInfo)
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        loadingLive.postValue(loading)
    }

    fun showError(message: String?) {
        messageLive.postValue(message)
    }

    fun onOpenFailed() {
        openFailedLive.postValue(true)
    }

    fun applyBookReadData(data: ReadFileMessages.BookReadData) {
        bookReadData = data
    }

    /** A chapter of what the intent named, before anything was read. */
    fun buildChapterInfo(): BookChapterInfo {
        val state = textOpenInfo!!
        return BookChapterInfo(state.summary, state.subtitle, state.author, state.category, state.status, state.tags, null)
    }

    fun reportBookOpenError(e: Exception, state: BookDetailState, realPath: String?) {
        reportBookOpenErrorDetails(state.summary, realPath, state.subtitle, e)
    }

    companion object {
        const val PROTOCOL_AUTHOR_WORD = 30010
        const val PROTOCOL_PARA_COMMENT = 31002

        @JvmField
        var isDebug = false

        private val authorWords = ConcurrentHashMap<String, ProtocolData.Response_30010>()

        private fun key(info: BookChapterInfo) = info.bookId + "/" + info.chapterIndex

        /** The chapter from disk, else downloaded; null for a local book. */
        @JvmStatic
        suspend fun loadChapterInfo(util: ChapterDownloadUtil?, chapterIndex: Int, state: BookDetailState, readPara: NovelReadPara?): BookChapterInfo? {
            util ?: return null
            return loadChapterInfoBookChapterInfo(util, chapterIndex, state, readPara)
                ?: downloadChapter(util, chapterIndex, readPara, state)
        }

        /** Downloads the chapter (its text, or its price when it is charged); throws when it cannot. */
        @JvmStatic
        suspend fun downloadChapter(downloadUtil: ChapterDownloadUtil, newChapterIndex: Int, readPara: NovelReadPara?, textDetailState: BookDetailState): BookChapterInfo {
            val chapter = downloadUtil.getChapter(newChapterIndex)
                ?: throw IOException(ResourceUtils.getString(R.string.reader_open_failed))
            NovelReadService(downloadUtil.downloadKey).fetchCharge(downloadUtil.downloadKey, downloadUtil.chapters, chapter, readPara)
                ?: throw IOException(ResourceUtils.getString(R.string.reader_open_failed))
            return loadChapterInfoBookChapterInfo(downloadUtil, newChapterIndex, textDetailState, readPara)
                ?: throw IOException(ResourceUtils.getString(R.string.reader_open_failed))
        }

        @JvmStatic
        fun setupChapterInfo(chapterInfo: BookChapterInfo?, readParameter: BookDetailState, downloadUtil: ChapterDownloadUtil) {
            if (chapterInfo != null && StringUtil.isEmpty(chapterInfo.chapterName) && readParameter.status == chapterInfo.chapterIndex) {
                chapterInfo.chapterName = readParameter.tags
            }
        }

        /** A local file: its text is read now, off the main thread. */
        @JvmStatic
        fun preloadChapter(util: ChapterDownloadUtil?, info: BookChapterInfo, state: BookDetailState) {
            if (StringUtil.isEmpty(info.chapterName)) {
                info.chapterName = if (StringUtil.isEmpty(state.tags)) state.author else state.tags
            }
            info.totalLength = info.chapterContent.length.toLong()
        }

        @JvmStatic
        fun cacheAuthorWord(info: BookChapterInfo?): ProtocolData.Response_30010? =
            if (info == null) null else authorWords[key(info)]

        @JvmStatic
        suspend fun requestAuthorWord(info: BookChapterInfo, startChapterIndex: Int): ProtocolData.Response_30010? {
            cacheAuthorWordData(info)?.let { return it }
            return loadOnLineAuthorWordData(info, startChapterIndex)?.also {
                if (it.resultState == 10000) authorWords[key(info)] = it
            }
        }

        /** Protocol 30010 for the chapter, given up after timeout ms. */
        @JvmStatic
        suspend fun loadOnLineAuthorWord(info: BookChapterInfo, startChapterIndex: Int, timeout: Long): ProtocolData.Response_30010? =
            withTimeoutOrNull(timeout) {
                withContext(Dispatchers.IO) {
                    val writer = NetWriter().append("BookId", info.bookId).append("ChapterId", info.chapterId ?: startChapterIndex.toString())
                    HttpHelper.instance.newBuilder<ProtocolData.Response_30010>().apply {
                        responseClass = ProtocolData.Response_30010::class.java
                        requestCode = PROTOCOL_AUTHOR_WORD
                        silent = true
                    }.setNetWriter(writer).timeout(timeout).executeSync()
                }
            }

        /** Stores the author's word on the chapter; true when it changed what the chapter shows. */
        @JvmStatic
        fun applyAuthorWord(info: BookChapterInfo, response: ProtocolData.Response_30010, relayout: Boolean): Boolean {
            if (StringUtil.isEmpty(response.content) || response.content == info.authorWord?.content) {
                return false
            }
            info.authorWord = response
            if (relayout) {
                info.layout = null
            }
            return true
        }

        @JvmStatic
        fun getChapterCommentCache(info: BookChapterInfo?) = info?.paraCommentData

        @JvmStatic
        suspend fun fetchParaComment(bookId: String, chapterId: String): ProtocolData.Response_31002? =
            paraCommentOnLineData(bookId, chapterId) ?: paraCommentOnLineDataQuick(bookId, chapterId)

        /** Protocol 31002 for the chapter, given up after timeout ms. */
        @JvmStatic
        suspend fun getParaCommentOnLineData(bookId: String?, chapterId: String?, timeout: Long): ProtocolData.Response_31002? =
            withTimeoutOrNull(timeout) {
                withContext(Dispatchers.IO) {
                    val writer = NetWriter().append("BookId", bookId).append("ChapterId", chapterId)
                    HttpHelper.instance.newBuilder<ProtocolData.Response_31002>().apply {
                        responseClass = ProtocolData.Response_31002::class.java
                        requestCode = PROTOCOL_PARA_COMMENT
                        silent = true
                    }.setNetWriter(writer).timeout(timeout).executeSync()
                }
            }
    }

    /** The buy-now offer (200186) of a charged chapter shown. */
    @JvmField
    val buyNowLive = MutableLiveData<com.tormelin.bookread.text.BuyNowInfo>()

    /** The last limited free card (202) the server granted, or null. */
    @JvmField
    var response202: ProtocolData.Response202? = null

    /** A free card was granted (202 answered 10000). */
    @JvmField
    val limitCardLive = MutableLiveData<ProtocolData.Response202>()

    fun postPendingResponse202() {
        limitCardLive.postValue(response202)
    }

    /** Fetches the buy-now offer of a charged chapter (buyNowLive follows). */
    fun loadBuyNow(info: BookChapterInfo) {
        viewModelScope.launch { loadBuyNowData(info, this@TextViewerViewModel) }
    }

    /** Asks the server for the book's limited free card; done(true) when it granted it (10000). */
    fun claimLimitCardFree(bookId: String, cardType: Int, done: java.util.function.Consumer<Boolean>?) {
        response202 = null
        viewModelScope.launch {
            loadLimitCardFree(this@TextViewerViewModel, bookId, cardType)
            done?.accept(response202 != null)
        }
    }
}
