/*
 * Shows the installed version name, put into the about_version string, on the about screen.
 */
package com.tormelin

import android.os.Bundle
import android.widget.TextView
import com.tormelin.frame.activity.BaseActivity

/** About: the app's name and version. */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_about)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        // requireViewById throws if the layout has no about_version view.
        requireViewById<TextView>(R.id.about_version).text = getString(R.string.about_version, version)
    }
}
