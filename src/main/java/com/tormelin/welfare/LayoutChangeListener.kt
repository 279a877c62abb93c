/*
 * Waits for the top root view to get a real height, passes that height to the activity as the
 * list's translationY, and then unregisters itself. It is attached to a ConstraintLayout as a
 * layout-change listener, and detach removes it from outside before that happens.
 */
package com.tormelin.welfare

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tormelin.databinding.ActWelfareLayoutBinding

class LayoutChangeListener(
        private val activity: WelfareActivity,
        private val binding: ActWelfareLayoutBinding
    ) : View.OnLayoutChangeListener {

        companion object {
            fun detach(layout: ConstraintLayout, listener: LayoutChangeListener) {
                removeListener(layout, listener)
            }

            private fun removeListener(topRootView: ConstraintLayout, listener : LayoutChangeListener) {
                topRootView.removeOnLayoutChangeListener(listener)
            }
        }

        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val height = (bottom - top).toFloat()
            // Zero-height layout passes, such as those before the first measure, are ignored, so
            // the listener keeps waiting.
            if (height > 0) {
                activity.setRecyclerTranslationY(height)
                // 拿到有效高度后就不需要再监听了
                binding.topRootView.post {
                    removeListener(binding.topRootView, this@LayoutChangeListener)
                }
            }
        }
    }
