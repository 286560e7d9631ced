/*
 * Pairs each error the SDK reports with its numeric code and message text.
 */
package core

/** Error codes reported to the SDK's callers. */
enum class AdErrorCode(val code: Int, val msg: String) {
    InitFail(1001, "sdk init fail"),
    LoadVideoFail(4001, "load video fail"),
}
