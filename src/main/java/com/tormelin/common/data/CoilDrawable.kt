/*
 * Implements IDrawablePullover on top of Coil. The constructor builds one ImageLoader and installs
 * it as Coil's process-wide loader, and the loading methods fetch it again through
 * Coil.imageLoader, then either enqueue an ImageRequest or block on it. Requests on that loader
 * pass through the inner RequestInterceptor. The interceptor shares isPaused and concurrentQueue
 * with pause, resume and satisfyCondition: while paused, a request whose data is not in the memory
 * cache suspends on a CompletableDeferred until resume's delayed runnable clears the flag and
 * completes it. Asynchronous methods report only through the caller's listener, while the
 * pullDrawabeSync variants block and return a Bitmap or null.
 */
package com.tormelin.common.data

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import app.filekey.FileKeyer
import bitmap.Processor
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.executeBlocking
import coil.intercept.Interceptor
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Size
import coil.transform.RoundedCornersTransformation
import coil.transform.Transformation
import coil.util.CoilUtils
import com.tormelin.ApplicationInit
import com.tormelin.setting.qaconfig.QAConfigHelp
import crash.CrashReporter
import java.io.File
import java.lang.ref.SoftReference
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CompletableDeferred
import crash.CrashReporter as ErrorReporter
import okhttp3.OkHttpClient

/**
 * Each construction replaces Coil's global loader, so a second instance installs a fresh loader
 * with its own new memory cache. The disk cache directory stays the same.
 */
class CoilDrawable(
    context: Context,
    client: OkHttpClient?
) : IDrawablePullover {

    /**
     * Passing null for the client means the loader uses the client built by createOkHttpClient.
     */
    constructor(context: Context) : this(context, null)

    val tag = "CoilDrawable"

    /**
     * Set only by pause and cleared only by runnable. RequestInterceptor reads it on the loader's
     * threads to decide whether a request must wait.
     */
    var isPaused = false
    /**
     * Holds one deferred per suspended request, in arrival order, and satisfyCondition drains it.
     * Elements are typed nullable, so every polled value is used through ?. calls.
     */
    val concurrentQueue = ConcurrentLinkedQueue<CompletableDeferred<Unit>?>()
    /**
     * Bound to the main looper, so runnable, and with it satisfyCondition, runs on the main thread
     * when resume posts it.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Clears the flag before waking the queue, so a request that reads isPaused after this point
     * proceeds without enqueueing.
     */
    val runnable = Runnable {
        isPaused = false
        satisfyCondition()
    }

    /**
     * If any step throws, the exception is dropped and Coil.setImageLoader is never reached, so
     * Coil keeps whichever loader it already had.
     */
    init {
        try {
            val systemService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // maxSizePercent takes a fraction of the app's memory budget. For example, with a 256
            // MB budget, 0.15 gives about 38 MB and a low-RAM device at 0.1 gives about 26 MB.
            val percent = if (systemService.isLowRamDevice) {
                0.1
            } else {
                0.15
            }

            // Crossfade is off. allowRgb565(false) keeps full-colour bitmaps unless a request
            // overrides it, as the borderRadius pullDrawable does. The network observer is
            // disabled, so the loader does not track connectivity.
            val adapter: ImageLoader.Builder = ImageLoader.Builder(context)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .crossfade(false)
                .okHttpClient(
                    client
                        ?: createOkHttpClient()
                )
                .allowRgb565(false)
                .networkObserverEnabled(false)
                .memoryCache(
                    MemoryCache.Builder(context)
                        .maxSizePercent(percent)
                        .build()
                )
                .diskCache {
                    // The disk cache lives under image_cache in the app cache directory. getFile
                    // and clearCache reach this same cache through the loader.
                    DiskCache.Builder()
                        .directory(context.cacheDir.resolve("image_cache"))
                        .build()
                }

            val builder: ComponentRegistry.Builder = ComponentRegistry.Builder()

            // From API 28, ImageDecoderDecoder decodes animated images. Older devices use
            // GifDecoder instead, so displayGif works on both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                builder.add(ImageDecoderDecoder.Factory())
            } else {
                builder.add(GifDecoder.Factory())
            }

            // SvgDecoder is added on every API level. Registering RequestInterceptor here is what
            // gives pause and resume any effect on loading.
            builder
                .add(SvgDecoder.Factory())
                .add(RequestInterceptor())

            // BPT 文件 cacheKey 自定义
            builder.add(FileKeyer(false), File::class.java)

            // Keys for File data come from FileKeyer rather than from Coil's default keyer.
            adapter.components(builder.build())

            val loader = adapter.build()
            // The loader becomes global only after every step above has succeeded. From then on,
            // each Coil.imageLoader call in this class returns it.
            Coil.setImageLoader(loader)
        } catch (e: Exception) {
            // 初始化可能会抛出异常
        }
    }

    /**
     * Returns null when the TLS context cannot be created or initialised. The caller then leaves
     * OkHttp's default socket factory in place.
     */
    private fun createSSLSocketFactory(trustManager: MyTrustManager): SSLSocketFactory? {
        var sSLSocketFactory: SSLSocketFactory? = null
        try {
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            sSLSocketFactory = sc.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sSLSocketFactory
    }

    /**
     * Builds the fallback client used when the constructor gets no OkHttpClient.
     */
    private fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val myTrustManager = MyTrustManager()
        // The same MyTrustManager instance goes into the socket factory and into OkHttp, because
        // sslSocketFactory needs the matching trust manager.
        val sslSocketFactory = createSSLSocketFactory(myTrustManager)
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, myTrustManager)
        }

        // Connect, write and read each time out after 10 seconds (10000 ms).
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS)
        builder.readTimeout(10000, TimeUnit.MILLISECONDS)

        return builder.build()
    }

    // [如果没有缓存且正在暂停下载]，就要挂起等待信号
    private suspend fun waitCondition() {
        // The deferred is queued before await, so a satisfyCondition run after this point can find
        // and complete it. If the request's coroutine is cancelled while waiting, await throws and
        // the deferred stays queued until the next drain.
        var deferred = CompletableDeferred<Unit>()
        concurrentQueue.offer(deferred)
        deferred.await()
    }


    /**
     * Loops until the queue reads empty, so deferreds added during the loop are also released.
     * complete resumes the waiting interceptor, and cancel on an already completed deferred leaves
     * it unchanged. Calling this directly releases waiters without clearing isPaused.
     */
    fun satisfyCondition() {
        while (concurrentQueue.isNotEmpty()) {
            var deferred = concurrentQueue.poll()
            deferred?.complete(Unit)
            deferred?.cancel()
        }
    }

    /**
     * Coil runs custom interceptors before its engine interceptor, which is where memory-cache
     * reads happen. That is why the cache check is done here, so images already in memory still
     * show while paused.
     */
    inner class RequestInterceptor : Interceptor {
        override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
            // 判断是否需要等待 [暂停下载 && 没有缓存]
            val hasMemoryCache = hasMemoryCache(chain.request.data)
            // The cache lookup uses the original request data, before convertUrl is applied. When
            // paused with no memory entry for that data, the request suspends until
            // satisfyCondition completes its deferred.
            if (isPaused && !hasMemoryCache) {
                waitCondition()
            }
            // The data is turned into a string and passed through QAConfigHelp.convertUrl. The
            // rebuilt request carries that string as its data for the rest of the chain.
            val url = chain.request.data.toString()
            val newUrl = QAConfigHelp.convertUrl(url)
            val request = chain.request.newBuilder().apply {
                data(newUrl)
            }.build()
            return chain.proceed(request)
        }
    }

    /**
     * The preprocessor runs first and the postprocessor then receives its output. If a step throws
     * or returns null, the previous bitmap is kept, so the input comes back when both fail. The
     * cacheKey names the processors, so other processors do not get this one's cached bitmap.
     */
    class CustomTransformation(
        var preProcessor: Processor?,
        var postProcessor: Processor?
    ) : Transformation {

        /**
         * The key is built from the processors' toString output. Two CustomTransformations whose
         * processors print the same strings therefore share cached results.
         */
        override val cacheKey: String = "${CustomTransformation::class.java.name}($preProcessor,$postProcessor)"

        /**
         * The size argument is not passed to either processor. Both catch blocks catch Throwable,
         * so errors as well as exceptions leave the current bitmap in place.
         */
        override suspend fun transform(input: Bitmap, size: Size): Bitmap {
            var bitmap = input
            try {
                preProcessor?.process(bitmap)?.let { output ->
                    bitmap = output
                }
            } catch (e: Throwable) {
            }

            try {
                postProcessor?.process(bitmap)?.let { output ->
                    bitmap = output
                }
            } catch (e: Throwable) {
            }
            return bitmap
        }

    }

    override fun setImageCache(activeCache: SparseArray<SoftReference<Drawable?>?>?) {

    }

    override fun releaseHolderCache() {

    }

    override fun handleMessage(msg: Message?) {

    }

    override fun finish() {

    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullDrawable(
        context: Context?,
        imgUrl: String?,
        listener: IDrawablePullover.OnPullDrawableListener?
    ): Future<Drawable?>? {
        // Zero resource id and zero sizes are forwarded. Because a dimension is 0, the
        // six-argument overload skips size().
        return pullDrawable(context, imgUrl, 0, 0, 0, listener)
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullDrawable(
        context: Context?,
        imgUrl: String?,
        defaultResourceId: Int,
        targetViewWidth: Int,
        targetViewHeight: Int,
        listener: IDrawablePullover.OnPullDrawableListener?
    ): Future<Drawable?>? {
        // With a null context nothing is built or enqueued, and the listener is never called.
        val appContext = context?.applicationContext
        val imageRequest = appContext?.let { context ->
            ImageRequest.Builder(context.applicationContext).apply {
                placeholder(defaultResourceId)
                error(defaultResourceId)
                fallback(defaultResourceId)
                data(imgUrl)
                // Errors report a null drawable and successes report the loaded one. Both pass 0
                // as the first argument.
                listener(
                    onError = { _, _ ->
                        listener?.onPulled(0, null, imgUrl)
                    },
                    onSuccess = { _, result ->
                        listener?.onPulled(0, result.drawable, imgUrl)
                    }
                )
                // 有宽高设置按宽高展示
                if (targetViewWidth > 0 && targetViewHeight > 0) {
                    // Size is set only when both sides are positive. For example, 300x200 asks
                    // Coil for 300x200, while 300x0 leaves size resolution to Coil.
                    size(targetViewWidth, targetViewHeight)
                }
            }.build()
        }

        if (imageRequest != null) {
            // The !! holds because imageRequest is non-null only when appContext was non-null.
            Coil.imageLoader(appContext!!).enqueue(imageRequest)
        }
        // Always returns null. The outcome reaches the caller only through listener.
        return null
    }

    /** 同步拉取网络图片 */
    override fun pullDrawabeSync(context: Context?, imgUrl: String?): Bitmap? {
        return try {
            // The context argument is ignored. Both the loader and the request use
            // ApplicationInit.appContext.
            if (imgUrl == null) return null

            val loader = Coil.imageLoader(ApplicationInit.appContext)
            val request = ImageRequest.Builder(ApplicationInit.appContext)
                .data(imgUrl)
                .build()

            // executeBlocking blocks the calling thread until the request finishes. With no error
            // drawable set, a failed result has a null drawable, so the method returns null.
            val result = loader.executeBlocking(request).drawable
            result?.toBitmap()
        }catch (e : Throwable){
            // ErrorReporter is an import alias of CrashReporter, so the throwable goes to that
            // class twice, once through report and once through log.
            CrashReporter.report(e)
            ErrorReporter.log(e)
            null
        }
    }

    /** 同步拉取网络图片 */
    override fun pullDrawabeSync(context: Context?, imgUrl: String?, targetImageViewWidth: Int, targetImageViewHeight: Int): Bitmap? {
        return try {
            if (imgUrl == null) return null

            val loader = Coil.imageLoader(ApplicationInit.appContext)
            val request = ImageRequest.Builder(ApplicationInit.appContext).apply {
                data(imgUrl)
                // As in pullDrawable, a non-positive width or height leaves the size unset.
                if (targetImageViewWidth > 0 && targetImageViewHeight > 0) {
                    size(targetImageViewWidth, targetImageViewHeight)
                }
            }.build()

            val result = loader.executeBlocking(request).drawable
            result?.toBitmap()
        }catch (e : Throwable){
            CrashReporter.report(e)
            ErrorReporter.log(e)
            null
        }
    }

    /** 同步拉取网络图片 */
    override fun pullDrawabeSync(context: Context?, imgUrl: String?, targetViewWidth: Int, targetViewHeight: Int, roundpx: Int): Bitmap? {
        return try {
            if (imgUrl == null) return null

            val loader = Coil.imageLoader(ApplicationInit.appContext)
            val request = ImageRequest.Builder(ApplicationInit.appContext).apply {
                data(imgUrl)
                // 有宽高设置按宽高展示
                if (targetViewWidth > 0 && targetViewHeight > 0) {
                    size(targetViewWidth, targetViewHeight)
                }
                // All four corners get roundpx as radius. For example, 12 gives
                // RoundedCornersTransformation(12f, 12f, 12f, 12f), and 0 still adds the
                // transformation with zero radii.
                val dp = roundpx.toFloat()
                transformations(RoundedCornersTransformation(dp, dp, dp, dp))
            }.build()

            val result = loader.executeBlocking(request).drawable
            result?.toBitmap()
        }catch (e : Throwable){
            CrashReporter.report(e)
            ErrorReporter.log(e)
            null
        }
    }

    /** 拉取网络文件（不做内存缓存） */
    override fun loadFile(imgUrl: String?, listener: IDrawablePullover.OnFileLoadListener?) {
        // A null URL returns at once, without calling either listener method.
        if (imgUrl == null) return

        val appContext = ApplicationInit.appContext
        val imageRequest = ImageRequest.Builder(appContext).apply {
            data(imgUrl)
            // With memory caching off and disk caching on, the loaded image is kept only on disk,
            // where getFile can later find it. The callbacks report the URL but not the image.
            memoryCachePolicy(CachePolicy.DISABLED)
            diskCachePolicy(CachePolicy.ENABLED)
            listener(
                onError = { _, _ ->
                    listener?.onFileLoadFailed(imgUrl)
                },
                onSuccess = { _, _ ->
                    listener?.onFileLoaded(imgUrl)
                }
            )
        }.build()

        Coil.imageLoader(ApplicationInit.appContext).enqueue(imageRequest)
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun loadImage(imgUrl: String?, listener: IDrawablePullover.onDrawablePullListener?) {
        // imgUrl is not checked. Null data makes Coil fail the request, so the listener receives
        // null.
        val imageRequest = ImageRequest.Builder(ApplicationInit.appContext).apply {
            data(imgUrl)
            listener(
                onError = { _, _ ->
                    listener?.onPullDrawable(null, imgUrl)
                },
                onSuccess = { _, result ->
                    listener?.onPullDrawable(result.drawable, imgUrl)
                }
            )
        }.build()

        Coil.imageLoader(ApplicationInit.appContext).enqueue(imageRequest)
    }

    /** 获取缓存文件 */
    override fun getFile(imgUrl: String?): File? {
        if (imgUrl == null) return null
        return try {
            val imageLoader = Coil.imageLoader(ApplicationInit.appContext)
            // The URL string itself is used as the disk-cache key. use closes the snapshot after
            // taking its file path, and any throwable yields null.
            imageLoader.diskCache?.openSnapshot(imgUrl)?.use { it.data.toFile() }
        }catch (e : Throwable){
            null
        }?.takeIf { it.exists() }
    }

    /** 从内存取 */
    override fun getFromMemory(imgUrl: String?): Bitmap? {
        // Only an entry stored under a key made from the bare URL string matches. Entries whose
        // memory key carries extras, such as those from transformed requests, are not found here.
        return imgUrl?.let { url ->
            Coil.imageLoader(ApplicationInit.appContext).memoryCache?.get(MemoryCache.Key(url))?.bitmap
        }
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullDrawable(
        context: Context?,
        imgUrl: String?,
        defaultResourceId: Int,
        targetViewWidth: Int,
        targetViewHeight: Int,
        borderRadius: Int,
        listener: IDrawablePullover.OnPullDrawableListener?
    ): Future<Drawable?>? {
        val appContext = context?.applicationContext
        val imageRequest = appContext?.run {
            ImageRequest.Builder(this).apply {
                placeholder(defaultResourceId)
                error(defaultResourceId)
                fallback(defaultResourceId)
                // Overrides the loader-wide allowRgb565(false) for this request only.
                allowRgb565(true)
                // The radius is applied even when borderRadius is 0. For example, 8 rounds each
                // corner by 8.
                val dp = borderRadius.toFloat()
                transformations(RoundedCornersTransformation(dp, dp, dp, dp))
                data(imgUrl)
                listener(
                    onError = { _, _ ->
                        listener?.onPulled(0, null, imgUrl)
                    },
                    onSuccess = { _, result ->
                        listener?.onPulled(0, result.drawable, imgUrl)
                    }
                )
                // 有宽高设置按宽高展示
                if (targetViewWidth > 0 && targetViewHeight > 0) {
                    size(targetViewWidth, targetViewHeight)
                }
            }.build()
        }

        if (imageRequest != null) {
            Coil.imageLoader(appContext!!).enqueue(imageRequest)
        }
        return null
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullDrawable(
        context: Context?,
        imgUrl: String?,
        defaultResourceId: Int,
        preProcessor: Processor?,
        postProcessor: Processor?,
        listener: IDrawablePullover.OnPullDrawableListener?
    ): Future<Drawable?>? {
        val appContext = context?.applicationContext
        val imageRequest = appContext?.run {
            ImageRequest.Builder(this).apply {
                placeholder(defaultResourceId)
                error(defaultResourceId)
                fallback(defaultResourceId)
                // Unlike the other pullDrawable overloads, this one sets no size. The processors
                // act on whatever bitmap Coil decodes.
                transformations(
                    CustomTransformation(
                        preProcessor = preProcessor,
                        postProcessor = postProcessor
                    )
                )
                data(imgUrl)
                listener(
                    onError = { _, _ ->
                        listener?.onPulled(0, null, imgUrl)
                    },
                    onSuccess = { _, result ->
                        listener?.onPulled(0, result.drawable, imgUrl)
                    }
                )
            }.build()
        }

        if (imageRequest != null) {
            Coil.imageLoader(appContext!!).enqueue(imageRequest)
        }
        return null
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullForImageView(imgUrl: String?, imageView: ImageView?) {
        if (imageView == null) return

        // Binding the ImageView as target lets Coil set the drawable on it and lets
        // cancelDisplayTask find the request.
        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
            }.build()
        )
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullForImageView(
        imgUrl: String?,
        defaultResourceId: Int,
        imageView: ImageView?
    ) {
        if (imageView == null) return

        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
                placeholder(defaultResourceId)
                error(defaultResourceId)
            }.build()
        )
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullForImageView(
        imgUrl: String?,
        defaultResourceId: Int,
        targetViewWidth: Int,
        targetViewHeight: Int,
        borderRadius: Int,
        reserved: Int,
        imageView: ImageView?
    ) {
        if (imageView == null) return

        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
                placeholder(defaultResourceId)
                error(defaultResourceId)
                // 有宽高设置按宽高展示
                if (targetViewWidth > 0 && targetViewHeight > 0) {
                    size(targetViewWidth, targetViewHeight)
                }
                val dp = borderRadius.toFloat()
                transformations(RoundedCornersTransformation(dp, dp, dp, dp))
            }.build()
        )
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullForImageView(
        imgUrl: String?,
        defaultResourceId: Int,
        targetViewWidth: Int,
        targetViewHeight: Int,
        borderRadius: Int,
        imageView: ImageView?
    ) {
        if (imageView == null) return

        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
                placeholder(defaultResourceId)
                error(defaultResourceId)
                // 有宽高设置按宽高展示
                if (targetViewWidth > 0 && targetViewHeight > 0) {
                    size(targetViewWidth, targetViewHeight)
                }
                val dp = borderRadius.toFloat()
                transformations(RoundedCornersTransformation(dp, dp, dp, dp))
            }.build()
        )
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullForImageView(
        imgUrl: String?,
        defaultResId: Drawable?,
        imageView: ImageView?,
        listener: IDrawablePullover.onDrawablePullListener?
    ) {
        if (imageView == null) return

        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
                placeholder(defaultResId)
                // Decodes into a software bitmap rather than a hardware one, so the drawable
                // passed to the listener allows pixel access.
                allowHardware(false)
                error(defaultResId)
                listener(
                    onError = { _, _ ->
                        listener?.onPullDrawable(null, imgUrl)
                    },
                    onSuccess = { _, result ->
                        listener?.onPullDrawable(result.drawable, imgUrl)
                    }
                )
            }.build()
        )
    }

    /** 拉取网络图片， 具体回调参数看回调函数定义 */
    override fun pullForImageView(
        imgUrl: String?,
        imageView: ImageView?,
        listener: IDrawablePullover.onDrawablePullListener?
    ) {
        if (imageView == null) return

        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
                listener(
                    onError = { _, _ ->
                        listener?.onPullDrawable(null, imgUrl)
                    },
                    onSuccess = { _, result ->
                        listener?.onPullDrawable(result.drawable, imgUrl)
                    }
                )
            }.build()
        )
    }

    /** 取消目标View对其去绑定，停止去加载图片 */
    override fun cancelDisplayTask(imageView: ImageView?) {
        imageView?.let {
            // Cancels the request currently bound to this view, if any.
            CoilUtils.dispose(it)
        }
    }

    /** 暂停加载 */
    override fun pause() {
        // Removing the pending runnable stops an earlier resume from clearing the flag after this
        // pause.
        isPaused = true
        handler.removeCallbacks(runnable)
    }

    /** 恢复加载 */
    override fun resume() {
        // Each call restarts the 80 ms delay. For example, resume at t=0 and again at t=50
        // releases the waiters at t=130, not at t=80.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 80)
    }

    /** 暂停中则恢复加载 */
    override fun resumeIfNeed() {
        // Does nothing when not paused, so no runnable is posted.
        if (isPaused) {
            resume()
        }
    }

    /** 快速滑动暂停加载 */
    override fun pauseOnscroll(
        listview: AbsListView?,
        listener: AbsListView.OnScrollListener?
    ) {
        // setOnScrollListener replaces any scroll listener already on the list. The caller's
        // listener is handed to CoilPauseOnScrollListener along with this instance. A null list
        // leaves everything unchanged.
        val pauseOnScrollListener =
            CoilPauseOnScrollListener(this, true, true, listener)
        listview?.setOnScrollListener(pauseOnScrollListener)
    }

    /** 是否有内存缓存 */
    fun hasMemoryCache(imgUrl: Any?): Boolean {
        // Builds the key from the data's toString, so a File or other non-String data is looked up
        // by its string form. Returns false for null data or a missing memory cache.
        return imgUrl?.let { url ->
            Coil.imageLoader(ApplicationInit.appContext).memoryCache?.get(
                key = MemoryCache.Key(url.toString())
            )
        } != null

    }

    override fun deleteCacheFile(imgUrl: String?) {
    }

    override fun releaseResource() {
    }

    /** 清除所有缓存 */
    override fun clearCache(context: Context?) {
        try {
            // The context argument is ignored. Memory is cleared before disk, and a throwable from
            // either step is dropped, so a failure in the memory step skips the disk step.
            ApplicationInit.appContext?.let { Coil.imageLoader(it).memoryCache?.clear() }
            ApplicationInit.appContext?.let { Coil.imageLoader(it).diskCache?.clear() }
        }catch (e : Throwable){
        }

    }

    /** 清除内存缓存 */
    override fun clearMemoryCache() {
        // The loader is fetched outside the try, so only the clear call is guarded.
        val loader = Coil.imageLoader(ApplicationInit.appContext)
        try {
            loader.memoryCache?.clear()
        }catch (e : Throwable){

        }

    }

    override fun displayGif(imgUrl: String?, rid: Int, imageView: ImageView?) {
        // Forwards with a null listener.
        displayGif(imgUrl, rid, imageView, null)
    }

    override fun displayGif(imgUrl: String?, imageView: ImageView?) {
        // Resource id 0 means no placeholder is given.
        displayGif(imgUrl, 0, imageView)
    }

    override fun displayGif(
        imgUrl: String?,
        imageView: ImageView?,
        listener: IDrawablePullover.onDrawablePullListener?
    ) {
        // Forwards with resource id 0.
        displayGif(imgUrl, 0, imageView, listener)
    }

    override fun displayGif(
        imgUrl: String?,
        rid: Int,
        imageView: ImageView?,
        listener: IDrawablePullover.onDrawablePullListener?
    ) {
        if (imageView == null) return

        // Animated data is decoded by whichever decoder init registered for the API level. No
        // error drawable is set, and failures reach the listener as null.
        Coil.imageLoader(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).apply {
                data(imgUrl)
                target(imageView)
                placeholder(rid)
                listener(
                    onError = { _, _ ->
                        listener?.onPullDrawable(null, imgUrl)
                    },
                    onSuccess = { _, result ->
                        listener?.onPullDrawable(result.drawable, imgUrl)
                    }
                )
            }.build()
        )
    }

    override fun destroy() {
    }

    override fun pullForViewBg(
        s: String?,
        defaultResId: Int,
        targetImageViewWidth: Int,
        targetImageViewHeight: Int,
        borderRadius: Int,
        target: View?,
        listener: IDrawablePullover.OnPullDrawableListener?
    ) {
        (if (s.isNullOrEmpty()) {
            // With empty or null s, the background and listener change only when defaultResId is
            // nonzero. Otherwise the method returns without any callback.
            if (defaultResId != 0) {
                target?.setBackgroundResource(defaultResId)
                listener?.onPulled(0, null, s)
            }
            // This return leaves the method, so the apply below only ever receives the request
            // built in the else branch.
            return
        }else {
            val appContext = ApplicationInit.appContext
            ImageRequest.Builder(appContext).apply {
                data(s)
                placeholder(defaultResId)
                error(defaultResId)
                // The request has no target, so Coil draws its placeholder and error drawables on
                // nothing. Only this onSuccess touches the view, and a failure changes nothing and
                // calls no listener.
                listener(
                    onSuccess = { _, result ->
                        target?.background = result.drawable
                        listener?.onPulled(0, result.drawable, s)
                    }
                )
                // 有宽高设置按宽高展示
                if (targetImageViewWidth > 0 && targetImageViewHeight > 0) {
                    size(targetImageViewWidth, targetImageViewHeight)
                }
                // Corners are rounded only for a positive radius, unlike the pullDrawable and
                // pullForImageView variants that always add the transformation.
                if (borderRadius > 0) {
                    val brF = borderRadius.toFloat()
                    transformations(
                        RoundedCornersTransformation(brF, brF, brF, brF)
                    )
                }
            }.build()
        }).apply {
            // The request is run with the target view's context. If target or its context is null,
            // the request is built but never enqueued.
            target?.context?.let { context ->
                val loader = Coil.imageLoader(context)
                loader.enqueue(this)
            }
        }
    }

    override fun pullForViewBg(
        s: String?,
        defaultResId: Drawable?,
        targetImageViewWidth: Int,
        targetImageViewHeight: Int,
        borderRadius: Int,
        target: View?,
        listener: IDrawablePullover.OnPullDrawableListener?
    ) {
        (if (s.isNullOrEmpty()) {
            // A null drawable means nothing is set. Otherwise the background is replaced and the
            // listener gets a null drawable.
            if (defaultResId != null) {
                target?.background = defaultResId
                listener?.onPulled(0, null, s)
            }
            return
        }else {
            val appContext = ApplicationInit.appContext
            ImageRequest.Builder(appContext).apply {
                data(s)
                placeholder(defaultResId)
                error(defaultResId)
                listener(
                    onError = { _, result ->
                        target?.background = result.drawable
                    },
                    onSuccess = { _, result ->
                        target?.background = result.drawable
                        listener?.onPulled(0, result.drawable, s)
                    }
                )
                // 有宽高设置按宽高展示
                if (targetImageViewWidth > 0 && targetImageViewHeight > 0) {
                    size(targetImageViewWidth, targetImageViewHeight)
                }
                if (borderRadius > 0) {
                    val brF = borderRadius.toFloat()
                    transformations(
                        RoundedCornersTransformation(brF, brF, brF, brF)
                    )
                }
            }.build()
        }).apply {
            target?.context?.let { context ->
                val loader = Coil.imageLoader(context)
                loader.enqueue(this)
            }

        }
    }

    /**
     * Every check is delegated to the platform's default X509 trust manager, so certificate
     * validation follows the system trust store.
     */
    @SuppressLint("CustomX509TrustManager")
    class MyTrustManager : X509TrustManager {
        // 证书校验交给系统默认的信任管理器
        private val defaultTrustManager: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).let { factory ->
                factory.init(null as KeyStore?)
                // init(null) selects the default KeyStore. If no X509TrustManager is returned,
                // first() throws, and the exception propagates out of createOkHttpClient to the
                // catch in init.
                factory.trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            // Throws CertificateException exactly when the default manager rejects the server
            // chain, which fails the TLS handshake for that image request.
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            // Reports the same accepted issuers as the default manager.
            return defaultTrustManager.acceptedIssuers
        }
    }
}
