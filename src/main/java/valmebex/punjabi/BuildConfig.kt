package valmebex.punjabi

/** What a debug build's generated BuildConfig holds of the fields the app reads. */
object BuildConfig {
    const val BUILD_TYPE = "debug"
}
