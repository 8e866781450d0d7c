package valmebex.punjabi.helper

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

object CorutHelper {

    /** Logs a failed coroutine instead of letting it crash the app. */
    val errorHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
}
