/*
 * Holds the details of an advertised app, read from the wrapper's content in the constructor.
 * These cover its name, description, icon, bundle, version, developer, description, permission and
 * privacy links, size, score, and the download file URL with its MD5.
 */
package com.pellaren.sdk.adunion.ad.selfdsp

import json.JsonWrapper

import androidx.annotation.Keep

@Keep
class SelfDspAppInfo(jsonObject: JsonWrapper) {
    var appname: String? = null
    var appDesc: String? = null
    var appIconUrl: String? = null
    var bundle: String? = null
    var versionName: String? = null
    var versionCode: String? = null
    var developerName: String? = null
    var appDescUrl: String? = null
    var permissionUrl: String? = null
    var privacyUrl: String? = null
    var appSize: Long? = null
    var appScore: String? = null
    var fileUrl: String? = null
    var fileMd5: String? = null

    init {
        // Any string key that is absent leaves its field null. Version code and score are kept as
        // strings, not numbers.
        jsonObject.content.also { json ->
            appname = json.optString("appname", null)
            appDesc = json.optString("appDesc", null)
            appIconUrl = json.optString("appIconUrl", null)
            bundle = json.optString("bundle", null)
            versionName = json.optString("versionName", null)
            versionCode = json.optString("versionCode", null)
            developerName = json.optString("developerName", null)
            appDescUrl = json.optString("appDescUrl", null)
            permissionUrl = json.optString("permissionUrl", null)
            privacyUrl = json.optString("privacyUrl", null)
            // appSize falls back to 0, so it is never null after construction. It is read as a
            // long, so sizes beyond the Int range still fit.
            appSize = json.optLong("appSize", 0)
            appScore = json.optString("appScore", null)
            fileUrl = json.optString("fileUrl", null)
            fileMd5 = json.optString("fileMd5", null)
        }
    }
}
