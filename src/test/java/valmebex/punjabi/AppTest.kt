/*
 * Robolectric tests of what BaseApp and BaseActivity expose: startup state, screen setup and
 * teardown, preference writes, the station table and playlist building. Each test reads the
 * running application as BaseApp and checks its fields directly. Timber trees are static, so the
 * @After removes every tree and a tree planted at startup or by one test cannot carry into the
 * next.
 */
package valmebex.punjabi

import android.content.Context
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.widget.TextView

import io.github.inflationx.calligraphy3.TypefaceUtils
import io.reactivex.Observable

import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import timber.log.Timber

import valmebex.punjabi.base.BaseApp
import valmebex.punjabi.domain.StationModel
import valmebex.punjabi.helper.MPrefs

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication() as BaseApp

    private fun prefs() = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)

    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun appStartSetsInstancePrefsAndTimber() {
        assertSame(app, BaseApp.sInstance)
        // Startup stores an empty string under this key, which differs from the null that an
        // absent key returns.
        assertEquals("", prefs().getString("SAVED_ALBUM_ID_S", null))
        // Startup plants exactly one tree, and the @After leaves none behind from earlier tests.
        assertEquals(1, Timber.treeCount())
    }

    @Test
    fun screenLivesFromCreateToDestroy() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The activity reuses the application's database object and does not open its own.
        assertSame(app.roomDB, activity.roomDB)
        assertEquals(app.getColor(R.color.colorPrimary), activity.window.statusBarColor)
        // Going through the inflater's factory shows the font wrapping the activity installs;
        // TypefaceUtils caches loaded fonts, so assertSame can compare the typeface by identity.
        val view = activity.layoutInflater.factory2.onCreateView(
            null, "TextView", activity, Robolectric.buildAttributeSet().build()) as TextView
        assertSame(TypefaceUtils.load(activity.assets, "OpenSans-Regular.ttf"), view.typeface)
        controller.pause().stop().destroy()
    }

    @Test
    fun destroyDisposesAndCancelsWhileFailuresStayApart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val failures = mutableListOf<Throwable>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                t?.let { failures.add(it) }
            }
        })
        var siblingDone = false
        // The sibling still runs after this child throws, so one child's failure does not cancel
        // the rest of the scope.
        activity.coroutineScope.launch { throw IllegalStateException("child") }
        activity.coroutineScope.launch { siblingDone = true }
        // The main looper is paused, so both launched coroutines run only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        // The planted tree receives the throwable, so the failure was logged and did not crash the
        // test.
        assertEquals("child", failures.single().message)
        assertTrue(siblingDone)

        val subscription = Observable.never<Int>().subscribe()
        // autoDispose is called inside with(activity) because it needs the activity as its
        // receiver.
        with(activity) { subscription.autoDispose() }
        controller.pause().stop().destroy()
        assertTrue(subscription.isDisposed)
        // Destroying the activity both disposes the registered subscription and cancels the scope.
        assertFalse(activity.coroutineScope.isActive)
    }

    @Test
    fun prefsChainAndStore() {
        val prefs = MPrefs(app)
        assertSame(prefs, prefs.setData("a", "1").setData("b", "2"))
        assertEquals("1", prefs().getString("a", null))
        assertEquals("2", prefs().getString("b", null))
    }

    @Test
    fun roomDatabaseHoldsStations() {
        val db = app.roomDB.openHelper.writableDatabase
        // Raw SQL lists the values in the entity's field order: id, name, streamURL, desc,
        // imageURL.
        db.execSQL("INSERT INTO station VALUES ('1', 'Name', 'http://s', 'Desc', '')")
        db.query("SELECT name FROM station WHERE id = '1'").use {
            assertTrue(it.moveToFirst())
            assertEquals("Name", it.getString(0))
        }
    }

    @Test
    fun playlistMapsStationsInOrder() {
        val noImage = StationModel("b", "Radio B", "http://b", "Desc B", "")
        val withImage = StationModel("a", "Radio A", "http://a", "Desc A", "http://a.png")
        app.setNewPlaylist(listOf(noImage, withImage))
        // mediaItems keeps the order of the given list, while treeMap below is sorted by id.
        assertEquals(listOf("b", "a"), app.mediaItems.map { it.mediaId })
        assertTrue(app.mediaItems.all { it.flags == MediaBrowserCompat.MediaItem.FLAG_PLAYABLE })
        assertEquals(listOf("a", "b"), app.treeMap.keys.toList())
        val icon = MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI
        // A station with an empty imageURL falls back to a bundled drawable resource URI.
        assertEquals("android.resource://valmebex.punjabi/drawable/headset_bg2", app.treeMap["b"]!!.getString(icon))
        assertEquals("http://a.png", app.treeMap["a"]!!.getString(icon))
        assertEquals("Radio B", app.treeMap["b"]!!.description.title)

        // A new playlist rebuilds mediaItems, while treeMap keeps the ids of the earlier one.
        app.setNewPlaylist(listOf(withImage))
        assertEquals(listOf("a"), app.mediaItems.map { it.mediaId })
        assertEquals(setOf("a", "b"), app.treeMap.keys)
    }
}
