/*
 * Lets the reader change the text size, the day or night mode and the font, all stored in
 * SettingContent; show displays them again after every change. The font row opens the typeface
 * screen, and show runs again when that screen returns.
 */
package com.tormelin.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.tormelin.R
import com.tormelin.frame.activity.BaseActivity
import localeutil.LocaleHelper

/** Reading settings: text size, day or night, and the font (the typeface screen). */
class SettingAll : BaseActivity() {
    companion object {
        const val REQUEST_TYPEFACE = 1120
        /**
         * Each tap changes the size, which is in pixels, by 2.
         */
        private const val SIZE_STEP = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_setting_all)
        val settings = SettingContent.getInstance()
        requireViewById<View>(R.id.text_size_down).setOnClickListener { changeSize(-SIZE_STEP) }
        requireViewById<View>(R.id.text_size_up).setOnClickListener { changeSize(SIZE_STEP) }
        val night = requireViewById<CompoundButton>(R.id.night_mode_switch)
        night.isChecked = !settings.isDayMode
        night.setOnCheckedChangeListener { _, checked ->
            settings.isDayMode = !checked
            // The font is kept per mode, so after the mode flips FontManager takes that mode's
            // font name, which also drops its loaded typeface.
            FontManager.getInstance().setFontName(settings.fontName)
            show()
        }
        requireViewById<View>(R.id.font_group).setOnClickListener {
            startActivityForResult(Intent(this, TypefaceActivity::class.java), REQUEST_TYPEFACE)
        }
        show()
    }

    private fun changeSize(step: Int) {
        val settings = SettingContent.getInstance()
        // The size is clamped to 12..96: 95 + 2 gives 96, and 12 - 2 stays 12.
        settings.textSize = (settings.textSize + step).coerceIn(12, 96)
        show()
    }

    private fun show() {
        requireViewById<TextView>(R.id.text_size_value).text = SettingContent.getInstance().textSize.toString()
        requireViewById<TextView>(R.id.font_value).text = LocaleHelper.getDisplayName(FontManager.getInstance().fontName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TYPEFACE) {
            // The result code is not checked, so the font line is refreshed whenever the typeface
            // screen returns.
            show()
        }
    }
}
