/*
 * Holds one ad creative's type, URL, dimensions, duration and size, read straight from the
 * wrapper's content in the constructor.
 */
package com.pellaren.sdk.adunion.ad.selfdsp

import json.JsonWrapper

import androidx.annotation.Keep

@Keep
class SelfDspAdMaterial(jsonObject: JsonWrapper) {
    var matType: Int? = null
    var matUrl: String? = null
    var width: Int? = null
    var height: Int? = null
    var duration: Int? = null
    var size: Int? = null

    init {
        // Every numeric field falls back to 0 when its key is missing, so only matUrl can end up
        // null.
        jsonObject.content.also { json ->
            matType = json.optInt("matType", 0)
            matUrl = json.optString("matUrl", null)
            width = json.optInt("width", 0)
            height = json.optInt("height", 0)
            duration = json.optInt("duration", 0)
            size = json.optInt("size", 0)
        }
    }
}
