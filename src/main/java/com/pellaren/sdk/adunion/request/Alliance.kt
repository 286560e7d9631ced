/*
 * Holds a promotion and app ID. InitData calls the JsonReader constructor reflectively, reading
 * "promotion" and "tAppId".
 */
package com.pellaren.sdk.adunion.request

import androidx.annotation.Keep
import json.JsonReader

@Keep
internal class Alliance(val promotion: String, val appId: String) {

    @Keep
    constructor(dataJSON: JsonReader) : this(
        promotion = dataJSON.getNonEmptyString("promotion"),
        appId = dataJSON.getNonEmptyString("tAppId")
    )
}
