/*
 * Builds one ad entry from a JsonWrapper. Scalar fields are read from its content with fallbacks.
 * The material, app info and monitor sub-objects are each built by their own class, and only when
 * the wrapper yields a value for that key. The constructor may throw JSONException, so a malformed
 * entry stops construction.
 */
package com.pellaren.sdk.adunion.ad.selfdsp

import json.JsonWrapper

import androidx.annotation.Keep

import org.json.JSONException

@Keep
class SelfDspAdInfo @Throws(JSONException::class) constructor(
    jsonObject: JsonWrapper
) {
    var adId: String?
    var title: String? = null
    var desc: String? = null
    var logo: String? = null
    var opType: Int? = null
    var targetUrl: String? = null
    var deepLink: String? = null
    var targetBundle: String? = null
    var miniappId: String? = null
    var miniappPath: String? = null
    var material: SelfDspAdMaterial?
    var appInfo: SelfDspAppInfo?
    var ext: JsonWrapper?
    var monitor: SelfDspMonitor?

    init {
        adId = jsonObject.string("adId")
        // String fields use null as their fallback, so a missing key leaves the field null.
        jsonObject.content.also { json ->
            title = json.optString("title", null)
            desc = json.optString("desc", null)
            logo = json.optString("logo", null)
            // A missing opType becomes 0 rather than null, so after construction this field is
            // never null even though its type allows it.
            opType = json.optInt("opType", 0)
            targetUrl = json.optString("targetUrl", null)
            deepLink = json.optString("deepLink", null)
            targetBundle = json.optString("targetBundle", null)
            miniappId = json.optString("miniappId", null)
            miniappPath = json.optString("miniappPath", null)
        }
        // Each nested object is built only when opt returns non-null. Otherwise the field stays
        // null and no nested parse runs.
        material = jsonObject.opt("material")?.let {
            SelfDspAdMaterial(it)
        }
        appInfo = jsonObject.opt("appInfo")?.let {
            SelfDspAppInfo(it)
        }
        // ext is kept as the raw wrapper and is not parsed into a typed class.
        ext = jsonObject.opt("ext")
        monitor = jsonObject.opt("monitor")?.let {
            SelfDspMonitor(it)
        }
    }

    /**
     * Prints every field, with nested objects through their own toString and ext placed last,
     * after monitor.
     */
    override fun toString(): String {
        return "SelfAd{" +
                "adId=" + adId +
                ", title=" + title +
                ", desc=" + desc +
                ", logo=" + logo +
                ", opType=" + opType +
                ", targetUrl=" + targetUrl +
                ", deepLink=" + deepLink +
                ", targetBundle=" + targetBundle +
                ", miniappId=" + miniappId +
                ", miniappPath=" + miniappPath +
                ", material=" + material +
                ", appInfo=" + appInfo +
                ", monitor=" + monitor +
                ", ext=" + ext +
                "}"
    }
}
