/*
 * Writes strings to the app's private preferences file named after the package; setData returns
 * this so writes chain.
 */
package valmebex.punjabi.helper

import android.content.Context

class MPrefs(context: Context) {

    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun setData(key: String, value: String): MPrefs {
        // apply updates the in-memory values at once and writes to disk later.
        prefs.edit().putString(key, value).apply()
        return this
    }
}
