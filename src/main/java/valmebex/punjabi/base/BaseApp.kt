/*
 * Application class that holds process-wide state: a static instance, preferences, and a Room
 * database opened lazily. onCreate routes Epoxy exceptions to Timber and installs ViewPump with a
 * Calligraphy default font, which BaseActivity relies on. It plants a Timber debug tree only for
 * debug builds. setNewPlaylist turns station models into MediaMetadataCompat and then into
 * playable MediaItems. The resulting list is kept in input order, and the metadata is also indexed
 * by media id in treeMap.
 */
package valmebex.punjabi.base

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.airbnb.epoxy.EpoxyController

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.util.TreeMap

import timber.log.Timber

import valmebex.punjabi.BuildConfig
import valmebex.punjabi.R
import valmebex.punjabi.database.SpRoomDB
import valmebex.punjabi.domain.StationModel
import valmebex.punjabi.helper.MPrefs

class BaseApp : Application() {

    val TAG = javaClass.simpleName

    lateinit var prefs : MPrefs

    var savedStationModels : List<StationModel> = ArrayList()

    /**
     * Opened on first access, for example in the first BaseActivity.onCreate.
     */
    val roomDB : SpRoomDB by lazy {
        SpRoomDB.getAppDatabase(this)
    }

    val defPlayMusicIcon: Uri by lazy {
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(R.drawable.headset_bg2))
            .appendPath(resources.getResourceTypeName(R.drawable.headset_bg2))
            .appendPath(resources.getResourceEntryName(R.drawable.headset_bg2))
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so code reading BaseApp.sInstance after this point finds it.
        sInstance = this
        prefs = MPrefs(this).setData("SAVED_ALBUM_ID_S","")

        // With no Timber tree planted, as in non-debug builds, these exceptions are not logged
        // anywhere.
        EpoxyController.setGlobalExceptionHandler { controller, exception -> Timber.e(exception) }

        // Calligraphy loads OpenSans-Regular.ttf from assets for every view. A view's fontPath
        // attribute overrides it.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("OpenSans-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath).build()
                )
            )
            .build())

        // Timber logging is only planted for debug builds
        if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
            Log.d(TAG,"timber ON")
            Timber.plant(Timber.DebugTree())
        }else{
            Log.d(TAG,"timber OFF")
        }
    }

    fun setNewPlaylist(data : List<StationModel>) {
        // Each station is converted in order, and the whole list replaces the current media items.
        setMediaItems(data.map { toMediaMetadataNew(it) })
    }

    /**
     * station.name fills artist, title and display title. station.desc fills the display
     * description and subtitle. station.streamURL becomes the media URI.
     */
    fun toMediaMetadataNew(station: StationModel): MediaMetadataCompat {
        val builder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.id)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, station.name)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.name)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, station.streamURL)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, station.desc)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.name)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.desc)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, station.desc)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, station.imageURL)

        // This put overwrites the icon value set in the chain. An empty imageURL, e.g. "", falls
        // back to defPlayMusicIcon.
        if (station.imageURL.isEmpty()){
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,defPlayMusicIcon.toString())
        }else{
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,station.imageURL)
        }

        return builder.build()
    }

    var currentMediaMetadata : MediaMetadataCompat? = null
    var currentPlaybackState : PlaybackStateCompat? = null
    val mediaItems: MutableList<MediaBrowserCompat.MediaItem> =  ArrayList()
    /**
     * Keys are sorted as strings. A repeated media id keeps only the last metadata here, while
     * mediaItems gets one entry per input.
     */
    val treeMap = TreeMap<String, MediaMetadataCompat>()

    fun setMediaItems(mediaItems: List<MediaMetadataCompat>) {
        // Only the list is cleared. treeMap keeps entries from earlier playlists unless the same
        // id is put again.
        this.mediaItems.clear()
        for (metadata in mediaItems) {
            Timber.d("setMediaItems() adding media item: ${metadata.description}")

            this.mediaItems.add(MediaBrowserCompat.MediaItem(metadata.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
            // Throws NullPointerException if the description has no media id. toMediaMetadataNew
            // always sets one from station.id.
            treeMap[metadata.description.mediaId!!] = metadata
        }
    }

    companion object {
        /**
         * Throws UninitializedPropertyAccessException if read before Application.onCreate runs.
         */
        lateinit var sInstance: BaseApp
    }
}
