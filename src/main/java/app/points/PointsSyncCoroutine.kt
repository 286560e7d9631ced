/*
 * Restores a saved login and per-feature point counts from a data store into the observable values
 * of an AiService, then waits on that service's text points. syncPoints is an extension on
 * CoroutineScope, so it must be called from inside a scope. It reads the "user_login" JSON first,
 * then integer keys with defaults, in a fixed order. Each value is set on the holder as soon as it
 * is read, so observers can see a partly restored state.
 */
package app.points

import app.model.AccountService
import app.model.AppJson
import app.model.LoginInfo
import app.model.PointNum
import app.model.PointStat
import app.splash.ads.DataStores
import app.ui.PhoneLoginHandler
import app.util.KoinContext
import app.util.TimeUtil
import co.touchlab.kermit.Logger
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * pointsHolder receives every restored value: loginInfo, userPoints and the four PointStat
 * holders.
 */
class PointsSyncCoroutine(private val pointsHolder: AiService) {

    suspend fun CoroutineScope.syncPoints() {
        // Any failure here, including undecodable "user_login" JSON, skips every later restore,
        // and those holders keep their previous values; a cancellation is passed on.
        try {
            val loginInfoLiverStr = DataStores.readString(DataStores.dataStore(), "user_login")
            if (loginInfoLiverStr.isNotEmpty()) {
                Logger.d { "logininfo: $loginInfoLiverStr" }
                val loginInfoLiver = AppJson.json.decodeFromString<LoginInfo>(loginInfoLiverStr)
                // A missing token counts as zero seconds. For example, expireTime 1000 with
                // validSeconds 500 keeps the login while TimeUtil.now() is below 1500.
                val validSeconds = loginInfoLiver.token?.validSeconds ?: 0L
                // Restore the saved login only while it has not expired
                if((loginInfoLiver.expireTime + validSeconds) > TimeUtil.now()) {
                    pointsHolder.loginInfo.value = loginInfoLiver
                    // If koin is null, the login is still restored, but no PhoneLoginHandler is
                    // built.
                    val accountService = KoinContext.koin?.get<AccountService>()
                    if(accountService != null) {
                        val phone = loginInfoLiver.phone
                        // GlobalScope means this job is not cancelled with the calling scope, and
                        // the try around it does not catch its errors.
                        GlobalScope.launch(Dispatchers.IO) {
                            PhoneLoginHandler(accountService, phone)
                        }
                    }
                }
            }
            // When "user_points" was never written, userPoints becomes PointNum(-1).
            val userPointsInt = DataStores.readInt(DataStores.dataStore(), "user_points", -1)
            pointsHolder.userPoints.value = PointNum(userPointsInt)
            // Each feature reads current and original points, defaulting to 10 and 15. PointStat
            // takes original before current.
            val imageCurrentPoints = DataStores.readInt(DataStores.dataStore(), "image_current_points", 10)
            val imageOriginalPoints = DataStores.readInt(DataStores.dataStore(), "image_original_points", 15)
            pointsHolder.imagePointStat.value =
                PointStat(
                    "image-to-image",
                    imageOriginalPoints,
                    imageCurrentPoints
                )
            val videoCurrentPoints = DataStores.readInt(DataStores.dataStore(), "video_current_points", 10)
            val videoOriginalPoints = DataStores.readInt(DataStores.dataStore(), "video_original_points", 15)
            pointsHolder.videoPointStat.value =
                PointStat(
                    "AI-video",
                    videoOriginalPoints,
                    videoCurrentPoints
                )
            val effectCurrentPoints = DataStores.readInt(DataStores.dataStore(), "effect_current_points", 10)
            val effectOriginalPoints = DataStores.readInt(DataStores.dataStore(), "effect_original_points", 15)
            pointsHolder.effectPointStat.value =
                PointStat(
                    "AI-effects",
                    effectOriginalPoints,
                    effectCurrentPoints
                )
            val textCurrentPoints = DataStores.readInt(DataStores.dataStore(), "text_current_points", 10)
            val textOriginalPoints = DataStores.readInt(DataStores.dataStore(), "text_original_points", 15)
            pointsHolder.textPointStat.value =
                PointStat(
                    "text-to-image",
                    textOriginalPoints,
                    textCurrentPoints
                )
            // This runs only after all four PointStat holders are set. Its failures reach the same
            // catch as the reads.
            pointsHolder.awaitTextPoints()
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // Other errors are only printed, and the caller gets no sign of failure.
            t.printStackTrace()
        }
    }
}
