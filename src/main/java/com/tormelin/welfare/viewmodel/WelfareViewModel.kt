/*
 * Backs the welfare page: it loads the page with request 5300 on the IO dispatcher, flattens its
 * modules into a list of WelfareItem rows and posts the result to mainPageLiveData. Sign-in,
 * make-up, header and task-reward requests each run in viewModelScope on IO and post their outcome
 * to their own LiveData; the header and make-up refreshes also patch the last posted page result
 * in place. Actions that need an ad or a payment go through showRewardAd, which stores
 * pendingAction for adHandler to run when message 9088 arrives, or else reloads the page. signId
 * is learned while building the sign row, so later sign and make-up requests rely on a page having
 * been built first.
 */
package com.tormelin.welfare.viewmodel

import android.app.Activity
import android.app.Application
import android.os.Message
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tormelin.AndroidCompatUtils
import com.tormelin.analytics.AnalyticsManager
import com.tormelin.analytics.AnalyticsSa
import com.tormelin.advertise.AdvertiseActionHandler
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.bookread.text.advertise.TextAdvertiseManager
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.pay.PayManager
import com.tormelin.mainutil.SessionUtils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.GameTaskInfoVo
import com.tormelin.netprotocol.data.SuspensionTaskVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.netprotocol.data.WelfareFullSignRewardInfoVo
import com.tormelin.netprotocol.data.WelfareModuleVo
import com.tormelin.netprotocol.data.WelfarePageHeaderVo
import com.tormelin.netprotocol.data.WelfarePageVo
import com.tormelin.netprotocol.data.WelfareSignGetRewardDataVo
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.viewmodel.AbsViewModel
import com.tormelin.welfare.BrowseData
import com.tormelin.welfare.SignData
import com.tormelin.welfare.WelfareLinkChecker
import com.tormelin.welfare.adapter.WelfareItem
import com.tormelin.welfare.dialog.BrowseTaskInfo
import com.tormelin.welfare.dialog.TaskStepResultDialog
import com.tormelin.welfare.adapter.BookItem
import com.tormelin.zone.ndaction.ActionDispatcher
import crash.CrashReporter
import com.tormelin.analytics.TrackHelper
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The application is force-unwrapped before it reaches AbsViewModel, so constructing with null
 * throws NullPointerException.
 */
class WelfareViewModel(application: Application?) : AbsViewModel(application!!) {

    /**
     * Both fields can be null: response is null when the request itself gives nothing, and items
     * is null when resultState is not 10000 or building the rows threw.
     */
    class PageResult(
        val response: ProtocolData.Response_5300? = null,
        val items: ArrayList<WelfareItem>? = null
    )

    val httpHelper = HttpHelper()
    /**
     * Stays 0 until buildPageItems meets a 6102 module with signInfo; requestSignInfo and
     * refreshMakeUpData send whatever value it holds when they are called.
     */
    var signId: Int = 0
    /**
     * When false, 6103 task modules are folded after their first num tasks; a change only shows
     * once buildPageItems runs again.
     */
    var tasksLimited: Boolean = false
    /**
     * Overwritten by each successful 5300 response and copied into SignData.rewardLink by
     * getRewardRequest.
     */
    var watchVideoAction: String? = ""

    /**
     * Holds the timed refresh started by refreshSignDataAfterRecharge, so a new run or
     * cancelSignJob can stop the old one.
     */
    var job: Job? = null
    /**
     * Overwritten by every showRewardAd call that gets past its empty check, even with null, so an
     * earlier action that never ran is dropped.
     */
    var pendingAction: Runnable? = null

    /**
     * Callbacks reach the model through this; once the model is collected get() yields null and
     * those callbacks do nothing.
     */
    val selfRef = WeakReference(this)

    /** 补签数据刷新结果 */
    val refreshMakeUpLiveData by lazy { MutableLiveData<WelfareSignGetRewardDataVo>() }
    /**
     * Filled only by postSignGetReward, and only with non-null data.
     */
    val makeUpLiveData by lazy { MutableLiveData<WelfareSignGetRewardDataVo>() }

    /** 满签奖励数据 */
    val fullSignLiveData by lazy { MutableLiveData<WelfareSignGetRewardDataVo>() }

    /** 签到结果数据 */
    val signResultLiveData by lazy { MutableLiveData<ProtocolData.Response_5302>() }

    /** 任务结果数据 */
    val taskResultLiveData by lazy { MutableLiveData<ArrayList<WelfareSignRewardInfoVo>>() }

    /** 签到数据 */
    val signShowLiveData by lazy { MutableLiveData<SignData>() }

    /** 签到数据埋点数据 */
    val sensorsDataLiveData by lazy { MutableLiveData<String>() }

    /** 主页面数据 */
    val mainPageLiveData by lazy { MutableLiveData<PageResult?>() }

    /** 任务步骤结果弹窗数据 */
    val taskPopLiveData by lazy { MutableLiveData<TaskStepResultDialog.TaskStepResult?>() }

    /** 刷新后的header数据 */
    val headerLiveData: MutableLiveData<WelfarePageHeaderVo?> by lazy { MutableLiveData<WelfarePageHeaderVo?>() }

    /** 广告回调 */
    private val adHandler = object : AdvertiseActionHandler() {
        // Message codes other than 9088 get only the base handling.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 9088) {
                // 有待执行的操作时执行它，否则重新加载页面
                if (pendingAction != null) {
                    pendingAction?.run()
                    // Clearing after the run means a later 9088 with no new showRewardAd call
                    // reloads the page instead of repeating the action.
                    pendingAction = null
                } else {
                    selfRef.get()?.loadPageData(true)
                }
            }
        }

        // The reward notice goes to TextAdvertiseManager after the base handler has seen it.
        override fun onAdReward(p: AdvertiseInfo?) {
            super.onAdReward(p)
            TextAdvertiseManager.onAdRewarded()
        }
    }

    /** 浏览第三方页面任务提示 */
    val browseThirdPageTipLiveData by lazy { MutableLiveData<BrowseTaskInfo?>() }

    override fun onCleared() {
        // PayManager is released before the base cleanup runs.
        PayManager.release()
        super.onCleared()
    }

    fun reloadPageData() {
        loadPageData(true)
    }

    /** 加载页面数据 */
    fun loadPageData(force: Boolean = false) {
        // The URL is built on the calling thread; only the request and row building run on IO.
        val url = NetWriter().url(5300)

        // Only forced loads show the spinner, but false is posted after every load, forced or not.
        if (force) {
            loading.postValue(true)
        }

        // RequestTimeCallback gets a weak reference, so the pending request does not keep the
        // model strongly reachable.
        val weakReference = WeakReference(this)
        viewModelScope.launch(Dispatchers.IO) {
            val response = httpHelper.newBuilder<ProtocolData.Response_5300>().apply {
                responseClass = ProtocolData.Response_5300::class.java
                requestCode = 5300
                this.url = url
                requestTimeBack = RequestTimeCallback(weakReference)
                useCache = false
            }.timeout(5000L).executeSync()

            loading.postValue(false)
            var items: ArrayList<WelfareItem>? = null
            // Only resultState 10000 counts as success; on any other result the raw response,
            // possibly null, is still posted with null items so observers can react to the
            // failure.
            if (response?.resultState == 10000) {
                val pageVo = response.data
                watchVideoAction = pageVo?.watchVideoTaskNdaction
                syncUserInfo(pageVo?.header)
                // A failure while building rows is reported to both crash and analytics reporting
                // and leaves items null, yet the page result below is still posted.
                try {
                    items = buildPageItems(pageVo)
                } catch (e: Exception) {
                    CrashReporter.report(e)
                    AnalyticsSa.reportException(e)
                }
            }
            // Posted on every path, so an observer always receives exactly one PageResult per
            // load.
            this@WelfareViewModel.mainPageLiveData.postValue(PageResult(response, items))
        }
    }

    /**
     * BookItem.fill fills the receiver list from dto, then each book becomes a row whose type
     * keeps its itemType with the flag bit set: itemType 5 gives 0x1000005 (16777221). A null dto
     * yields null, which the caller skips.
     */
    private fun ArrayList<BookItem>.buildBookListItems(dto: ProtocolData.BookListViewDto?): List<WelfareItem>? {
        val books = this
        if (dto == null) {
            return null
        }
        BookItem.fill(books, dto, false, false)

        val items = ArrayList<WelfareItem>()
        books.forEach {
            val item = WelfareItem()
            item.bookData = it
            // 书籍条目在原类型上加 0x1000000 标记
            item.type = it.itemType or 0x1000000
            items.add(item)
        }
        return items
    }

    /**
     * Walks the modules in their given order and adds zero or more rows per module; module types
     * not listed below add nothing, and a null page or module list yields an empty list.
     */
    private fun buildPageItems(pageVo: WelfarePageVo?): ArrayList<WelfareItem> {
        val items = ArrayList<WelfareItem>()

        pageVo?.modules?.let { modules ->
            var headInserted = false
            modules.forEach { module ->
                val type = module.moduleType
                when (type) {
                    // A banner module becomes one row of type 3 that carries its banners.
                    6104 -> {
                        val item = WelfareItem()
                        item.type = 3
                        item.banners = module.banners
                        item.module = module
                        items.add(item)
                    }

                    6102 -> {
                        // A sign module adds no row when signInfo is null; when present, building
                        // the row also sets signId and posts the module's sensors data, from the
                        // IO thread.
                        module.signInfo?.let {
                            val item = WelfareItem()
                            item.type = 2
                            item.signData = SignData(it).apply {
                                rewardLink = pageVo.watchVideoTaskNdaction
                            }
                            signId = it.signId
                            sensorsDataLiveData.postValue(module.sensorsData)
                            item.module = module
                            items.add(item)

                        }
                    }

                    // Modules 100 and 6103 share a single header row of type 4, inserted before
                    // the first such module only.
                    100, 6103 -> {
                        if (!headInserted) {
                            headInserted = true
                            val headItem = WelfareItem()
                            headItem.type = 4
                            items.add(headItem)
                        }
                        val taskItems = module.buildTaskItems()
                        // 未展开时只显示前 num 个任务，其余折叠
                        if (tasksLimited.not() && taskItems.size >= module.num && type != 100) {
                            items += taskItems.subList(0, module.num)
                            val restItems = taskItems.subList(module.num, taskItems.size)
                            if (restItems.isNotEmpty()) {
                                val restItem = WelfareItem()
                                restItem.type = 5
                                restItem.children = restItems
                                restItem.module = module
                                items += restItem
                            }
                        } else {
                            items += taskItems
                        }
                    }

                    6201, 6202 -> {
                        // A book-list module contributes its rows only when the list converted
                        // from its DTO is non-empty.
                        val bookItems = ArrayList<BookItem>().buildBookListItems(module.bookListViewDto)
                        if (!bookItems.isNullOrEmpty()) {
                            items.addAll(bookItems)
                        }
                    }

                }
            }
        }
        return items
    }

    /**
     * Takes effect only on the next page build, such as reloadPageData.
     */
    fun setTasksLimitedState(value: Boolean) {
        tasksLimited = value
    }

    /**
     * Asks 5305 for a fresh header and publishes it on headerLiveData without reloading the whole
     * page.
     */
    fun refreshHeaderData() {
        viewModelScope.launch(Dispatchers.IO) {
            val protocol = NetWriter().url(5305)
            val response = httpHelper.newBuilder<ProtocolData.Response_5305>().apply {
                    responseClass = ProtocolData.Response_5305::class.java
                    requestCode = 5305
                    url = protocol
                    useCache = false
                }.executeSync()
            if (response?.resultState == 10000) {
                // With no header in a successful answer, neither the page result nor
                // headerLiveData is touched.
                if (response.header == null) {
                    return@launch
                }
                // This patches the header inside the last posted page result in place, so a later
                // read of mainPageLiveData sees it without a new post.
                mainPageLiveData.value?.response?.run {
                    data?.header = response.header
                }
                headerLiveData.postValue(response.header)
            }
        }
    }

    /**
     * Sends the fixed signId 30017 instead of the signId field; any null or failed answer resumes
     * with an empty Response_5301, so callers never get null.
     */
    private suspend fun requestDefaultSignData(): ProtocolData.Response_5301 {
        val writer = NetWriter()
        writer.append("signId", 30017)
        val url = writer.url(5301)
        return suspendCoroutine { continuation ->
            val response = httpHelper.newBuilder<ProtocolData.Response_5301>().apply {
                    responseClass = ProtocolData.Response_5301::class.java
                    requestCode = 5301
                    this.url = url
                    useCache = false
                }.executeSync()
            if (response != null && response.resultState == 10000) {
                continuation.resume(response)
            } else {
                continuation.resume(ProtocolData.Response_5301())
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns the answer as is, possibly null or
     * failed; callers here call it from IO coroutines and check resultState themselves.
     */
    private fun requestSignInfo(checkType: Int): ProtocolData.Response_5302? {
        val writer = NetWriter()
        writer.append("signId", signId)
        writer.append("checkType", checkType)
        val url = writer.url(5302)

        return httpHelper.newBuilder<ProtocolData.Response_5302>().apply {
                responseClass = ProtocolData.Response_5302::class.java
                requestCode = 5302
                this.url = url
                useCache = false
            }.executeSync()
    }

    /**
     * Posts the task's reward list first, then the response's own list, treating either missing
     * list as empty: one task reward plus two response rewards post three entries in that order. A
     * null result posts an empty list.
     */
    fun requestTaskRewardData(taskId: Int, taskType: Int, errType: Int = 0, gameId: Long? = null) {
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            //请求完成任务
            val result = fetchTaskRewardData(taskId, taskType, errType, gameId)
            taskResultLiveData.postValue(
                ((result?.taskRewardData?.rewardInfoList
                    ?: arrayListOf()) + (result?.rewardInfoList ?: arrayListOf())) as? ArrayList<WelfareSignRewardInfoVo>
            )
        }
    }

    /** 请求任务结果 */
    private suspend fun fetchTaskRewardData(
        taskId: Int,
        taskType: Int,
        errType: Int,
        appGameId: Long? = null,
    ): ProtocolData.Response_5304? {
        val writer = NetWriter()
        writer.append("taskId", taskId)
        writer.append("taskType", taskType)
        writer.append("errType", errType)
        // appGameId goes into the request only when a game id was given.
        appGameId?.run { writer.append("appGameId", this) }
        val protocol = writer.url(5304)
        return httpHelper.newBuilder<ProtocolData.Response_5304>().apply {
                responseClass = ProtocolData.Response_5304::class.java
                requestCode = 5304
                url = protocol
                useCache = false
            }.executeSync()
    }

    /**
     * type is sent as checkType. On success it may post the sign result, then posts display data
     * built from welfareCenterSignInfo with the current watchVideoAction and the check-in reward
     * list, and finally starts a header refresh; a failed request posts nothing.
     */
    fun getRewardRequest(type: Int, needPopReward: Boolean = false) {
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            // 请求签到结果
            val signInfo = requestSignInfo(type)
            if (signInfo?.resultState == 10000) {

                // type 为 0 时只有需要弹窗才发送签到结果
                if (type != 0 || needPopReward) {
                    signResultLiveData.postValue(signInfo)
                }

                // Without welfareCenterSignInfo no SignData is posted, but the header is still
                // refreshed.
                signInfo.welfareCenterSignInfo
                    ?.run {
                        val d = SignData(this)
                        d.rewardLink = watchVideoAction
                        d.rewardList = signInfo.checkInRewardList
                        signShowLiveData.postValue(d)
                    }
                refreshHeaderData()
            }
        }
    }

    /**
     * signId is read when this is called, not when the request runs.
     */
    fun refreshMakeUpData() {
        val writer = NetWriter()
        writer.append("signId", signId)
        val protocol = writer.url(5303)

        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            val response = httpHelper.newBuilder<ProtocolData.Response_5303>().apply {
                    responseClass = ProtocolData.Response_5303::class.java
                    requestCode = 5303
                    url = protocol
                    useCache = false
                }.executeSync()
            if (response?.resultState == 10000) {
                response.extRewardData?.let {
                    // Once the make-up reward is taken, the sign result is fetched with checkType
                    // 1, which always posts it, and the timed recharge refresh is cancelled so its
                    // remaining steps do not fire.
                    if (it.hasGet) {
                        getRewardRequest(1)
                        cancelSignJob()
                    }
                    refreshMakeUpLiveData.postValue(response.extRewardData)
                    // Sign rows (type 2) of the last posted page are updated in place, so a later
                    // redraw from that result shows the new make-up data.
                    mainPageLiveData.value?.items?.forEach { item ->
                        if (item.type == 2) {
                            item.signData?.signInfo?.signGetReward = response.extRewardData
                        }
                    }

                }
            }
        }
    }

    /** 充值成功之后处理签到流程*/
    fun refreshSignDataAfterRecharge() {
        // A job that is still running is cancelled before the new one replaces it; a finished job
        // is simply replaced.
        if (job == null || job?.isActive == true) {
            job?.cancel()
        }
        // The delays add up: refreshes fire about 2000, 5000 and 10000 ms after the start, and
        // each one launches its own IO request, so cancelling this job only stops refreshes not
        // yet started.
        job = viewModelScope.launch(Dispatchers.Main) {
            // 定时 2s， 5s， 10s 刷新数据
            delay(2000)
            refreshMakeUpData()
            delay(3000)
            refreshMakeUpData()
            delay(5000)
            refreshMakeUpData()
        }

    }

    /** 主页面打点*/
    fun reportBrowseTime(browseTime: Long) {
        // The browse time is logged as its decimal string under a fixed event name.
        AnalyticsManager.getInstance().logEvent("request_time_30000019", browseTime.toString())
    }

    /** 处理浏览任务结果 */
    fun requestBrowseResult(activity: Activity, browseTime: Long, browseData: BrowseData) {
        // The task counts as done when the required seconds are no more than the time browsed (ms).
        // For example, 30 s required and 45,000 ms browsed is done.
        val completed = browseData.browsingSeconds * 1000L <= browseTime
        TrackHelper.trackBrowseTask(activity, "${browseData.taskId}", browseData.sensorsData, completed)
        // An incomplete browse with a guide only shows the tip again. Otherwise the result is
        // reported (5231) with the completed flag.
        if (completed.not() && browseData.guideSeconds > 0) {
            browseThirdPageTipLiveData.postValue(BrowseTaskInfo.newWelfareTaskInfo(browseData, false))
            return
        }

        val weakReference = WeakReference(this)
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            requestBrowseResult(weakReference, browseData, completed, this@WelfareViewModel)
        }
    }

    fun browseTaskComplete(activity: Activity, browseTime: Long, taskVo: TaskVo) {
        val completed = taskVo.browsingSeconds * 1000L <= browseTime
        TrackHelper.trackBrowseTask(activity, "${taskVo.taskId}", taskVo.sensorsData, completed)
        // An incomplete third-page task with a guide shows the tip. Any other incomplete task
        // reloads the page. Only completed tasks are reported (5231), which makes them claimable.
        if (completed.not()) {
            if (taskVo.isBrowseThirdPageTask() && taskVo.guideSeconds > 0) {
                browseThirdPageTipLiveData.postValue(BrowseTaskInfo.newTaskInfo(taskVo, false))
            } else {
                reloadPageData()
            }
            return
        }
        val weakReference = WeakReference(this)
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            browseTaskComplete(weakReference, taskVo, this@WelfareViewModel)
        }

    }

    /**
     * A null job gives a no-op call, and a job that already finished is left as it is.
     */
    fun cancelSignJob() {
        if (job == null || job?.isActive == true) {
            job?.cancel()
        }
    }

    fun postFullSignReward(data: WelfareFullSignRewardInfoVo) {
        // The full-sign data passes through WelfareLinkChecker before it is posted.
        val rewardVo = WelfareLinkChecker.processFullSignInfo(data)
        fullSignLiveData.postValue(rewardVo)
    }

    fun postSignGetReward(vo: WelfareSignGetRewardDataVo?) {
        vo?.let {
            makeUpLiveData.postValue(vo)
        }
    }

    /**
     * checkType 0 alone posts no sign result; passing true makes the result popup data get posted.
     */
    fun requestRewardPop() {
        getRewardRequest(0, true)
    }

    /**
     * A direct claim is made only for a task with status 1 and no btnNdaction (null or empty); a
     * task with an action is handled through its action instead.
     */
    fun onTaskClick(taskVo: TaskVo?) {
        taskVo?.takeIf {
            it.btnNdaction?.isNotEmpty() != true && it.taskStatus == 1
        }?.run {
            requestTaskRewardData(this.taskId, this.taskType, 0)
        }
    }

    fun onWatchVideoClick(view: View, ndAction: String) {
        showRewardAd(view, ndAction)
    }

    /**
     * Both objects must be present, and the status checked is the game award's, not the task's;
     * the claim uses the task's ids with the game's appGameId.
     */
    fun onGameTaskClick(taskVo: TaskVo?, gameAward: GameTaskInfoVo?) {
        gameAward?.takeIf { taskVo != null }
            ?.takeIf { it.taskStatus == 1 }
            ?.run {
                requestTaskRewardData(
                    taskVo!!.taskId,
                    taskVo.taskType,
                    0,
                    this.appGameId
                )
            }
    }

    /**
     * Claims only when the suspension task has status 1, passing its own gameId.
     */
    fun onSuspensionTaskClick(task: SuspensionTaskVo?) {
        task?.takeIf { it.taskStatus == 1 }
            ?.run {
                requestTaskRewardData(
                    this.taskId,
                    this.taskType,
                    0,
                    this.gameId
                )
            }
    }

    /** 执行 ndAction 后领取任务奖励 */
    fun handleTaskAction(
        view: View,
        ndAction: String?,
        taskId: Int,
        taskType: Int,
        errType: Int = 0,
        gameId: Long? = null,
    ) {
        // Without an action no ad is shown and no claim is made; with one, the claim runs only
        // after adHandler receives message 9088.
        if (ndAction.isNullOrEmpty()) {
            return
        }
        showRewardAd(view, ndAction) { runTaskReward(taskId, taskType, errType, gameId) }
    }

    /**
     * A null or empty action returns inside showRewardAd before pendingAction is set, so no
     * make-up refresh happens.
     */
    fun handleNdAction(view: View, ndAction: String?) {
        showRewardAd(view, ndAction) { refreshMakeUp() }
    }

    /**
     * Each call replaces the PayManager callback, so only the latest one is active.
     */
    fun showRewardAd(view: View, ndAction: String?, runnable: Runnable? = null) {
        if (ndAction.isNullOrEmpty()) {
            return
        }
        PayManager.setPayCallback(object : PayManager.PayCallback {
            override fun onCancel() {
            }

            override fun onSuccess() {
            }

            // Any end of the payment, whatever its outcome, starts the timed sign refresh.
            override fun onPayFinished() {
                onSuccess()
                selfRef.get()?.refreshSignDataAfterRecharge()
            }

        })
        // Set before dispatching the action so the handler finds it even if message 9088 arrives
        // at once.
        pendingAction = runnable
        ActionDispatcher.open(AndroidCompatUtils.findActivity(view), ndAction, adHandler)
    }

    private fun runTaskReward(taskId: Int, taskType: Int, errType: Int, gameId: Long? = null) {
        // A claim after an ad goes through 5307, whose answer may be a further step to show.
        val model = selfRef.get() ?: return
        model.viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            requestTaskRewardData(taskId, taskType, errType, gameId, model)
        }
    }

    private fun refreshMakeUp() {
        selfRef.get()?.refreshMakeUpData()
    }

    /**
     * Compares the cached money and gift coins with the header's coin and gift; a missing cache or
     * any mismatch triggers a user-info refresh. For example, cached money 100 against header coin
     * 120 refreshes, while equal pairs do not.
     */
    private fun syncUserInfo(headerVo: WelfarePageHeaderVo?) {
        headerVo ?: return
        val userCache = SessionUtils.getUserInfo()
        if (userCache == null) {
            SessionUtils.refreshUserInfo()
        } else {
            val newAmount = userCache.money
            val newGiftAmount = userCache.giftCoins

            val oldAmount = headerVo.coin
            val oldGiftAmount = headerVo.gift

            if (!(newAmount == oldAmount && newGiftAmount == oldGiftAmount)) {
                SessionUtils.refreshUserInfo()
            }
        }
    }

    /**
     * A null task list gives an empty result, and null tasks are skipped.
     */
    private fun WelfareModuleVo.buildTaskItems(): ArrayList<WelfareItem> {
        val items = ArrayList<WelfareItem>()
        tasks?.forEach { taskVo ->
            val adapterItem = buildTaskAdapterItem(taskVo)
            adapterItem?.run { items.add(this) }
        }
        return items
    }

    /**
     * Status 2 gives row type 15 whatever the style; otherwise the style picks the type, such as
     * style 4 giving 11, while styles not listed, such as 3, give 1.
     */
    private fun WelfareModuleVo.buildTaskAdapterItem(task: TaskVo?): WelfareItem? {
        task ?: return null
        val type = if (task.taskStatus == 2) {
            15
        } else {
            when (task.taskStyleType) {
                2 -> 12
                4 -> 11
                5 -> 14
                6, 7 -> 13
                else -> 1
            }
        }

        return WelfareItem(type, task, this)
    }


}
