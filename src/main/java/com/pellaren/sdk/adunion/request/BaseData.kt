/*
 * Base for response data: "code" is required, since getInt throws if it is absent, and "msg"
 * defaults to empty.
 */
package com.pellaren.sdk.adunion.request

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
@Suppress("PropertyName")
internal abstract class BaseData(val code: Int, val msg: String) {

    @Keep
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getInt("code"),
        jsonObject.optString("msg", "")
    )
}
