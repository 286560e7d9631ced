/*
 * Wraps a JSONObject with a read that also rejects empty strings; a missing key throws
 * JSONException from getString.
 */
package json

import org.json.JSONException
import org.json.JSONObject

class JsonReader(val json: JSONObject) {
    /** Throws when the key is missing or its string is empty. */
    fun getNonEmptyString(key: String): String {
        val value = json.getString(key)
        if (value.isEmpty()) throw JSONException("$key is empty")
        return value
    }
}
