/*
 * Base class for the app's activities. In onCreate it starts the Mobile Ads SDK, picks the log
 * tag, takes the shared Room database from BaseApp and then colours the status bar. Every
 * lifecycle callback is logged under that tag. Each activity owns a CompositeDisposable and a
 * main-thread coroutine scope, and onDestroy tears both down. The base context is wrapped by
 * ViewPump, so the font interceptor that BaseApp sets up applies to inflated views.
 */
package valmebex.punjabi.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds
import com.jaeger.library.StatusBarUtil

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import valmebex.punjabi.R
import valmebex.punjabi.database.SpRoomDB
import valmebex.punjabi.helper.CorutHelper
import valmebex.punjabi.helper.MPrefs

@Suppress("LeakingThis")
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate from BaseApp. Reading it earlier, or after an exception that skipped the
     * assignment, throws UninitializedPropertyAccessException.
     */
    lateinit var roomDB: SpRoomDB

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, and uncaught errors go
     * to CorutHelper.errorHandler. The scope is cancelled in onDestroy.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.Main + SupervisorJob() + CorutHelper.errorHandler
    )

    /**
     * Starts as the runtime class's simple name and is replaced by tag when that is non-empty.
     */
    private var TAG: String = javaClass.simpleName

    abstract val tag : String

    var compositeDisposable = CompositeDisposable()

    /**
     * Lets subclasses write disposable.autoDispose() so the subscription is disposed in onDestroy.
     */
    fun Disposable.autoDispose() {
        compositeDisposable.add(this)
    }

    val prefs: MPrefs by lazy {
        MPrefs(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Any exception here is printed and swallowed, so setStatusBar still runs.
        try {

            super.onCreate(savedInstanceState)

            MobileAds.initialize(this) {}

            if(!tag.isNullOrEmpty()) {
                TAG = tag
            }

            roomDB = (application as BaseApp).roomDB

            Log.i(TAG, "onCreate()")

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        setStatusBar()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i(TAG, "onNewIntent()")
    }

    override fun onStart() {
        super.onStart()
        Log.i(TAG, "onStart()")
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume()")
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause()")
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop()")
    }

    override fun onRestart() {
        super.onRestart()
        Log.i(TAG, "onRestart()")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy()")
        // clear() disposes every added subscription, unlike dispose(), the composite stays usable.
        compositeDisposable.clear()
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        Log.i(TAG, "onBackPressed()")
        super.onBackPressed()
    }

    /**
     * Without this wrapper the ViewPump interceptors registered in BaseApp would not see this
     * activity's inflation.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Subclasses override this to use a different colour or skip colouring.
     */
    protected open fun setStatusBar() {
        //set the status bar color
        StatusBarUtil.setColor(this, resources.getColor(R.color.colorPrimary))
    }

}
