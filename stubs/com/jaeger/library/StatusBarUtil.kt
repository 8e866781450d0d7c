// Stand-in for com.jaeger.library.StatusBarUtil, which no registry here serves: only setColor.
package com.jaeger.library

import android.app.Activity
import android.view.WindowManager

object StatusBarUtil {

    @JvmStatic
    fun setColor(activity: Activity, color: Int) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }
}
