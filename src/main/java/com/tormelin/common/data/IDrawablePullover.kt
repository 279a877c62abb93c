/*
 * Declares the image loader that DataCache hands out. Its methods cover asynchronous pulls that
 * return a Future and report through listeners, blocking pulls that return a Bitmap, direct
 * loading into ImageViews and view backgrounds, disk cache files, pausing and resuming, and cache
 * clearing and teardown. CoilPauseOnScrollListener drives pause and resume from a list's scroll
 * state. Nearly every parameter is declared nullable, so callers may pass null links, contexts,
 * views and listeners.
 */
package com.tormelin.common.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Message
import android.util.SparseArray
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import bitmap.Processor
import java.io.File
import java.lang.ref.SoftReference
import java.util.concurrent.Future

/** Loads images (network URLs or local paths) into views, drawables, bitmaps and cache files. */
interface IDrawablePullover {

    /** Gets the drawable (null on failure) of a pull; the first argument is a state code. */
    interface OnPullDrawableListener {
        /**
         * imgUrl comes back with the result, so one listener can tell its pulls apart.
         */
        fun onPulled(state: Int, drawable: Drawable?, imgUrl: String?)
    }

    /** Gets the drawable (null on failure) of a load. */
    interface onDrawablePullListener {
        fun onPullDrawable(drawable: Drawable?, imgUrl: String?)
    }

    /** Told whether a file download into the disk cache succeeded. */
    interface OnFileLoadListener {
        /**
         * imgUrl is non-null here, unlike the nullable link passed to loadFile.
         */
        fun onFileLoaded(imgUrl: String)
        fun onFileLoadFailed(imgUrl: String)
    }

    /**
     * Soft references let the garbage collector drop cached drawables under memory pressure.
     */
    fun setImageCache(activeCache: SparseArray<SoftReference<Drawable?>?>?)
    fun releaseHolderCache()
    fun handleMessage(msg: Message?)
    fun finish()

    /**
     * Both the Future and its drawable are nullable; the overloads add a default resource, target
     * size, corner radius, or bitmap Processors.
     */
    fun pullDrawable(context: Context?, imgUrl: String?, listener: OnPullDrawableListener?): Future<Drawable?>?
    fun pullDrawable(context: Context?, imgUrl: String?, defaultResourceId: Int, targetViewWidth: Int, targetViewHeight: Int, listener: OnPullDrawableListener?): Future<Drawable?>?
    fun pullDrawable(context: Context?, imgUrl: String?, defaultResourceId: Int, targetViewWidth: Int, targetViewHeight: Int, borderRadius: Int, listener: OnPullDrawableListener?): Future<Drawable?>?
    fun pullDrawable(context: Context?, imgUrl: String?, defaultResourceId: Int, preProcessor: Processor?, postProcessor: Processor?, listener: OnPullDrawableListener?): Future<Drawable?>?

    fun pullDrawabeSync(context: Context?, imgUrl: String?): Bitmap?
    fun pullDrawabeSync(context: Context?, imgUrl: String?, targetImageViewWidth: Int, targetImageViewHeight: Int): Bitmap?
    fun pullDrawabeSync(context: Context?, imgUrl: String?, targetViewWidth: Int, targetViewHeight: Int, roundpx: Int): Bitmap?

    fun loadFile(imgUrl: String?, listener: OnFileLoadListener?)
    /**
     * Has no Future; the drawable arrives only through the listener.
     */
    fun loadImage(imgUrl: String?, listener: onDrawablePullListener?)
    /**
     * The nullable return lets a link with no cached file give null.
     */
    fun getFile(imgUrl: String?): File?
    fun getFromMemory(imgUrl: String?): Bitmap?

    fun pullForImageView(imgUrl: String?, imageView: ImageView?)
    fun pullForImageView(imgUrl: String?, defaultResourceId: Int, imageView: ImageView?)
    fun pullForImageView(imgUrl: String?, defaultResourceId: Int, targetViewWidth: Int, targetViewHeight: Int, borderRadius: Int, reserved: Int, imageView: ImageView?)
    fun pullForImageView(imgUrl: String?, defaultResourceId: Int, targetViewWidth: Int, targetViewHeight: Int, borderRadius: Int, imageView: ImageView?)
    /**
     * Here the default is a Drawable, not a resource id.
     */
    fun pullForImageView(imgUrl: String?, defaultResId: Drawable?, imageView: ImageView?, listener: onDrawablePullListener?)
    fun pullForImageView(imgUrl: String?, imageView: ImageView?, listener: onDrawablePullListener?)

    /**
     * Takes the ImageView itself, so the pending task is found by its target view.
     */
    fun cancelDisplayTask(imageView: ImageView?)
    /**
     * CoilPauseOnScrollListener calls this on touch scroll or fling, as its flags allow.
     */
    fun pause()
    /**
     * CoilPauseOnScrollListener calls this whenever the list comes to rest.
     */
    fun resume()
    fun resumeIfNeed()
    /**
     * The listener argument matches the one CoilPauseOnScrollListener forwards every scroll
     * callback to.
     */
    fun pauseOnscroll(listview: AbsListView?, listener: AbsListView.OnScrollListener?)

    fun deleteCacheFile(imgUrl: String?)
    fun releaseResource()
    fun clearCache(context: Context?)
    /**
     * DataCache.clearMemoryCache calls this outside its lock, after reading the loader under it.
     */
    fun clearMemoryCache()

    /**
     * The four GIF overloads combine an optional rid and an optional listener.
     */
    fun displayGif(imgUrl: String?, rid: Int, imageView: ImageView?)
    fun displayGif(imgUrl: String?, imageView: ImageView?)
    fun displayGif(imgUrl: String?, imageView: ImageView?, listener: onDrawablePullListener?)
    fun displayGif(imgUrl: String?, rid: Int, imageView: ImageView?, listener: onDrawablePullListener?)

    fun destroy()

    /**
     * Targets any View's background rather than an ImageView, and reports through
     * OnPullDrawableListener.
     */
    fun pullForViewBg(s: String?, defaultResId: Int, targetImageViewWidth: Int, targetImageViewHeight: Int, borderRadius: Int, target: View?, listener: OnPullDrawableListener?)
    /**
     * Same as above, with the default given as a Drawable.
     */
    fun pullForViewBg(s: String?, defaultResId: Drawable?, targetImageViewWidth: Int, targetImageViewHeight: Int, borderRadius: Int, target: View?, listener: OnPullDrawableListener?)
}
