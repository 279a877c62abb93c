/*
 * Shows dialog fragments on an activity in two phases. A DialogCreator or DialogUpdater first
 * builds or prepares the dialog on a background dispatcher launched from the activity's lifecycle
 * scope. postShow then switches to the main dispatcher, removes any fragment already under the
 * same tag and shows the new one. On a BaseActivity a waiting indicator is shown before the
 * background phase and hidden by postShow's main-thread step or after a failure. Activities are
 * held through WeakReference and re-read after each slow step, and a synchronized static callback
 * list receives show and dismiss notifications through notifyShow and notifyDismiss.
 */
package com.tormelin.frame.dialogfragment

import android.app.Activity
import android.app.ActivityGroup
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import crash.CrashReporter
import com.tormelin.frame.Utils
import com.tormelin.frame.FrameConst
import com.tormelin.frame.activity.BaseActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class DialogFragmentHelper {


    /**
     * Observers registered through registerLifeCallBack; notifyShow and notifyDismiss call them
     * while holding the list's lock.
     */
    interface DialogFragmentLifeCallBack {
        fun onShow(fragment: BaseDialogFragment?)
        fun onDismiss(fragment: BaseDialogFragment?)
    }

    companion object {
        private const val TAG = "DialogFragmentHelper"
        /**
         * Shared across all callers and guarded by synchronizing on the list itself;
         * registerLifeCallBack keeps entries unique.
         */
        private val lifeCallBacks = ArrayList<DialogFragmentLifeCallBack>()

        @MainThread
        @JvmStatic
        fun show(activity: Activity?, creator: DialogCreator?, tag: String) {
            activity ?: return
            // Only exceptions thrown on the calling thread land here; failures inside the launched
            // coroutine are reported by createAndShow itself.
            try {
                showWithRetry(activity, creator, tag, 0)
            } catch (th: Exception) {
                CrashReporter.report(th)
                CrashReporter.log(th)
            }
        }

        @MainThread
        @JvmStatic
        fun showWithRetry(activity: Activity?, creator: DialogCreator?, tag: String, retry: Int) {
            var activity = activity
            // For an ActivityGroup the current child becomes the host, so the dialog attaches to
            // the visible child's fragment manager.
            if (activity is ActivityGroup) {
                activity = activity.currentActivity
            }
            // A host that is not a FragmentActivity makes the call a silent no-op.
            val fragmentActivity = getFragmentActivity(activity) ?: return
            createAndShow(fragmentActivity, creator, tag)
        }

        @MainThread
        @JvmStatic
        fun createAndShow(
            activity: FragmentActivity,
            creator: DialogCreator?,
            tag: String
        ) {
            // Returning before showWaiting means no spinner is left showing for a null creator.
            if (creator == null) return
            // The coroutine only holds this weak reference, so long dialog creation does not keep
            // a finished activity reachable.
            val activityReference = WeakReference(activity)
            (activity as? BaseActivity)?.showWaiting(0)
            val lifecycle = activity.lifecycle
            val scope = lifecycle.coroutineScope
            // Passing a new SupervisorJob in the context makes it the coroutine's parent instead
            // of the lifecycle scope's job, so the work is not cancelled when the lifecycle ends;
            // the weak reference checks cover that case. Dispatchers.Default runs createDialog off
            // the main thread.
            scope.launch(SupervisorJob() + Dispatchers.Default) {
                try {
                    val activity = activityReference.get()
                    activity ?: return@launch
                    val dialog = creator.createDialog(activity)
                    // The activity is read again because it may have been collected while
                    // createDialog was running.
                    val activity2 = activityReference.get()
                    activity2 ?: return@launch

                    postShow(activity2, dialog, tag)
                } catch (throwable: Throwable) {
                    // Any failure, including one in postShow, is reported and logged, and the
                    // spinner is hidden on the UI thread if the activity is still reachable.
                    CrashReporter.report(throwable)
                    CrashReporter.log(throwable)
                    FrameConst.runOnUiThread(activityReference.get()) {
                        (activityReference.get() as? BaseActivity)?.hideWaiting()
                    }
                }
            }
        }



        /**
         * Re-enters showWithRetry with the count raised by one, for example 0 becoming 1; it does
         * nothing once the weak reference is cleared.
         */
        class RetryShowRunnable(
            val reference: WeakReference<Activity>,
            val creator: DialogCreator,
            val tag: String,
            val retry: Int
        ) : Runnable {

            override fun run() {
                val activity = reference.get()
                activity ?: return
                try {
                    showWithRetry(activity, creator, tag, retry + 1)
                } catch (e: Exception) {
                    CrashReporter.report(e)
                    CrashReporter.log(e)
                }
            }
        }

        // Inside an activity group the current child activity is used when it is a FragmentActivity.
        fun getFragmentActivity(activity: Activity?): FragmentActivity? {
            var fragmentActivity = activity as? FragmentActivity
            if (activity is ActivityGroup) {
                val abstractActivity = activity.currentActivity
                if (abstractActivity is FragmentActivity) {
                    fragmentActivity = abstractActivity
                }
            }
            return fragmentActivity
        }

        @JvmStatic
        fun notifyShow(fragment: BaseDialogFragment?) {
            // The lock is reentrant, so a callback may register or unregister on this thread;
            // a copy of the list is iterated so such changes do not affect this forEach.
            synchronized(lifeCallBacks) {
                lifeCallBacks.toList().forEach {
                    it.onShow(fragment)
                }
            }
        }

        @JvmStatic
        fun notifyDismiss(fragment: BaseDialogFragment?) {
            synchronized(lifeCallBacks) {
                lifeCallBacks.toList().forEach {
                    it.onDismiss(fragment)
                }
            }
        }

        @AnyThread
        @JvmStatic
        fun postShow(activity: FragmentActivity, fragment: DialogFragment?, tag: String) {
            // This first check runs on the caller's thread; it is repeated inside the coroutine
            // because the activity can be destroyed before the main dispatcher runs it.
            if (Utils.isDestroyed(activity)) {
                return
            }

            val activityReference = WeakReference(activity)

            // Fragment transactions must run on the main thread, so the show step uses
            // Dispatchers.Main; as in createAndShow, the SupervisorJob detaches it from the
            // lifecycle job.
            activity.lifecycle.coroutineScope.launch(SupervisorJob() + Dispatchers.Main) {
                val activity = activityReference.get()
                activity ?: return@launch

                if (Utils.isDestroyed(activity)) {
                    return@launch
                }
                val manager = activity.supportFragmentManager
                manager ?: return@launch

                if (manager.isDestroyed) {
                    return@launch
                }
                fragment?.let {
                    // Drop any fragment already shown under the same tag before showing the new one.
                    // One shown just before may still be a pending transaction: run it to find it.
                    manager.executePendingTransactions()
                    val removeFragment = manager.findFragmentByTag(tag)
                    removeFragment?.run {
                        try {
                            val transaction = manager.beginTransaction()
                            transaction.remove(this)
                            transaction.commit()
                        } catch (e: Throwable) {
                            // A failed removal is only reported, and showing the new fragment
                            // still proceeds.
                            CrashReporter.report(e)
                        }
                    }
                    // A null fragment shows nothing, but the waiting spinner is still hidden below.
                    BaseDialogFragment.showDialog(manager, fragment, tag)
                }
                (activity as? BaseActivity)?.hideWaiting()
            }
        }

        @JvmStatic
        fun registerLifeCallBack(dialogFragmentLifeCallBack: DialogFragmentLifeCallBack) {
            synchronized(lifeCallBacks) {
                // Registering the same callback twice, judged by equals, keeps a single entry, so
                // it is notified once per event.
                if (!lifeCallBacks.contains(dialogFragmentLifeCallBack)) {
                    lifeCallBacks.add(dialogFragmentLifeCallBack)
                }
            }

        }

        @JvmStatic
        fun unregisterLifeCallBack(dialogFragmentLifeCallBack: DialogFragmentLifeCallBack) {
            synchronized(lifeCallBacks) {
                // Removing a callback that was never registered leaves the list unchanged.
                lifeCallBacks.remove(dialogFragmentLifeCallBack)
            }
        }

        @MainThread
        @JvmStatic
        fun <T : BaseDialogFragment> updateAndShow(
            activity: Activity?,
            fragment: T?,
            updater: DialogUpdater<T>?,
            tag: String
        ) {
            // The same host resolution as show, but without the ActivityGroup step in
            // showWithRetry, since getFragmentActivity already handles it.
            val fragmentActivity = getFragmentActivity(activity) ?: return

            updateDialogFragmentAndShow(fragmentActivity, fragment, updater, tag)
        }

        @MainThread
        @JvmStatic
        fun <T : BaseDialogFragment> updateDialogFragmentAndShow(
            activity: FragmentActivity,
            fragment: T?,
            updater: DialogUpdater<T>?,
            tag: String
        ) {
            // Returning here skips showWaiting, so no matching hideWaiting is needed.
            fragment ?: return
            updater ?: return
            val activityReference = WeakReference(activity)
            (activity as? BaseActivity)?.showWaiting(0)
            // The updater runs on Dispatchers.Default, detached from the lifecycle job by the
            // SupervisorJob, so updateDialog must not need the main thread.
            activity.lifecycle.coroutineScope.launch(SupervisorJob() + Dispatchers.Default) {
                try {
                    val activity = activityReference.get()
                    activity ?: return@launch
                    // Unlike createAndShow, a destroyed activity is checked before the background
                    // step, so the updater is skipped for it.
                    if (Utils.isDestroyed(activity)) {
                        return@launch
                    }
                    updater.updateDialog(activity, fragment)
                    val activity1 = activityReference.get()
                    activity1 ?: return@launch
                    postShow(activity1, fragment, tag)
                } catch (e: Exception) {
                    CrashReporter.report(e)
                    CrashReporter.log(e)
                    FrameConst.runOnUiThread(activityReference.get()) {
                        (activityReference.get() as? BaseActivity)?.hideWaiting()
                    }
                }
            }
        }
    }

    /**
     * createDialog is called off the main thread with the resolved FragmentActivity; a null result
     * reaches postShow, which then shows nothing but still hides the spinner.
     */
    interface DialogCreator {
        abstract fun createDialog(activity: FragmentActivity?): DialogFragment?
    }

    interface DialogUpdater<T : BaseDialogFragment> {
        /**
         * Called off the main thread on an existing fragment before postShow shows it under the
         * given tag.
         */
        fun updateDialog(activity: FragmentActivity, fragment: T)
    }
}
