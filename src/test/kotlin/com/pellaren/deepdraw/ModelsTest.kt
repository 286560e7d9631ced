/*
 * Round-trips the points and collect models through kotlinx.serialization, with unknown keys
 * ignored. PointBean fills every missing field from its defaults. PointNum leaves default values
 * out when encoded and restores them on decoding. CollectAction has no defaults for its two
 * fields, so a payload missing one fails.
 */
package com.pellaren.deepdraw

import app.model.CollectAction
import app.model.PointBean
import app.model.PointNum
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelsTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test fun serializersRoundTripAndFillDefaults() {
        assertEquals(PointBean(points = 5), json.decodeFromString<PointBean>("""{"points":5}"""))
        val bean = PointBean("sign", "Daily sign-in", "a", "b", 10, "2026-12-15")
        assertEquals(bean, json.decodeFromString<PointBean>(json.encodeToString(bean)))
        // defaults are left out when encoding and come back when decoding
        assertEquals("{}", json.encodeToString(PointNum()))
        assertEquals(PointNum(7), json.decodeFromString<PointNum>(json.encodeToString(PointNum(7))))
        val action = CollectAction(3, true)
        assertEquals(action, json.decodeFromString<CollectAction>(json.encodeToString(action)))
    }

    @Test(expected = MissingFieldException::class)
    fun collectActionNeedsBothFields() {
        // Only materialDeliveryId is present, so decoding throws MissingFieldException.
        json.decodeFromString<CollectAction>("""{"materialDeliveryId":3}""")
    }
}
