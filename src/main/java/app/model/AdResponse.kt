/*
 * Describes the ad config as kotlinx.serialization decodes it: a list of ads, each with a typed
 * ext; the splash ext, whose short config keys are mapped to readable names; and per-user-group
 * strategies. Every field has a default, so absent keys decode to empty strings, empty lists or
 * null.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The ad config: its ads, each with an [AdItem.ext] of type [T]. */
@Serializable
class AdResponse<T>(val adList: List<AdItem<T>> = emptyList())

@Serializable
class AdItem<T>(val adId: String = "", val ext: T? = null)

/**
 * The splash part of an ad's `ext`, under the config's short keys. Numbers come as strings; an
 * absent threshold is "" (callers' toInt() then fails).
 */
@Serializable
class AdExt(
    val sid: String = "",
    val adSwitch: String = "",
    @SerialName("kpws") val userGroupStrategy: AdStrategy? = null,
    @SerialName("kpim") val intervalStrategy: AdStrategy? = null,
    @SerialName("kpenfor") val userTags: List<String>? = null,
    @SerialName("damins") val deepActivationThreshold: String = "",
    @SerialName("radays") val reactivationDays: String = "",
    @SerialName("ludays") val loyalDays: String = "",
    @SerialName("fudays") val frequentThreshold: String = "",
)

/** A value per user group: [special] entries for their tags, else [defaultValue]. */
@Serializable
class AdStrategy(
    @SerialName("default") val defaultValue: String = "",
    val special: List<StrategyEntry> = emptyList(),
)

/** One special entry: the user tags it applies to and its value under the strategy's key ("ws", "im"). */
@Serializable
class StrategyEntry(
    @SerialName("ef") val tags: List<String> = emptyList(),
    private val ws: String? = null,
    private val im: String? = null,
) {
    /**
     * Picks the raw field for key, then parses it: an unknown key, an absent value or a
     * non-numeric one all give null, so ws "30" gives 30 and ws "abc" gives null.
     */
    fun valueFor(key: String): Int? = when (key) {
        "ws" -> ws
        "im" -> im
        else -> null
    }?.toIntOrNull()
}
