package com.tormelin.frame.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment showing getLayoutId(), set up in initView. With useBaseStyle (the default)
 * it has no title bar; isFullScreen() makes it fill the window.
 */
abstract class BaseDialogFragment : DialogFragment() {
    var useBaseStyle = true

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    open fun isFullScreen(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useBaseStyle) {
            setStyle(STYLE_NO_TITLE, theme)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        if (isFullScreen()) {
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    companion object {
        /** Shows the dialog under tag, allowing state loss; false when the manager is gone. */
        @JvmStatic
        fun showDialog(manager: androidx.fragment.app.FragmentManager?, dialog: DialogFragment?, tag: String?): Boolean {
            if (manager == null || dialog == null || manager.isDestroyed) return false
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
            return true
        }
    }
}
