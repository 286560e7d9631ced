/*
 * Decides splash-ad behaviour by combining a parsed ad config with activity history kept in
 * DataStore. recordActivity loads the config into the shared config field and updates the stored
 * install time, the last two activity dates and a 30-day activity bitmap. calculateUserTags reads
 * those stored values and compares them with thresholds from the first ad's ext, giving an
 * activation tag and a group tag. getUserGroup reduces these to one tag, which getWeight,
 * isInUserTags and shouldShowSplash use to pick group-specific values. Until config is assigned it
 * is empty, so every lookup falls back to its hard-coded default.
 */
package app.splash.ads

import app.model.AdExt
import app.model.AdResponse
import common.currentTimeMillis as nowMillis
import common.formatDate
import network.ApiResponse
import network.appJson as json
import util.DataStoreHelper as dataStore
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.absoluteValue

/**
 * 配置加载与用户分层策略管理器
 */
object SplashConfigManager {

    @JvmField
    var config: AdResponse<AdExt> = AdResponse()

    @JvmStatic
    fun getSid(): String {
        return config.adList.firstOrNull()?.ext?.sid ?: ""
    }

    /**
     * True only for the exact string "1". A missing ad, a missing ext or any other value gives
     * false.
     */
    @JvmStatic
    fun isAdSwitchOn(): Boolean {
        return config.adList.firstOrNull()?.ext?.adSwitch == "1"
    }

    /**
     * 加载配置
     * 从 DataStore 读取上次保存的配置，为空时使用内置默认配置
     */
    suspend fun loadConfig(): AdResponse<AdExt> {
        // A saved config under "last_config_data" wins, and ifEmpty switches to the bundled
        // DEFAULT_CONFIG_JSON when nothing is saved. Only the data field of the ApiResponse
        // wrapper is returned. This method does not assign config; recordActivity does that.
        return try {
            // 优先从 DataStore 读取，没有则读内置配置
            val jsonString = dataStore.getString("last_config_data")
                .ifEmpty { DEFAULT_CONFIG_JSON }
            // Any failure while reading or decoding, and a null data field, falls back to an empty
            // AdResponse; a cancellation is passed on.
            json.decodeFromString(ApiResponse.serializer(AdResponse.serializer(AdExt.serializer())), jsonString).data
        } catch (e: CancellationException) {
            // Rethrown before the Throwable catch below, which would otherwise swallow it and
            // break coroutine cancellation.
            throw e
        } catch (_: Throwable) {
            null
        } ?: AdResponse()
    }

    /**
     * 用户分组
     * 已深度激活的用户返回深度激活，否则返回分组标签
     */
    suspend fun getUserGroup(): UserTag {
        // calculateUserTags always returns two elements, [activation, group], so first() and
        // last() both exist.
        val tags = calculateUserTags()
        // Deep activation hides the group tag. Example: [NOT_DEEP_ACTIVATION, LOYAL] gives LOYAL,
        // and [DEEP_ACTIVATION, LOYAL] gives DEEP_ACTIVATION.
        return if (tags.first() == UserTag.NOT_DEEP_ACTIVATION) tags.last() else tags.first()
    }

    /**
     * 按用户分组获取开屏权重，未匹配特殊配置时取默认值
     */
    suspend fun getWeight(): Int {
        // With no strategy configured, this returns 5 without working out the user group.
        val weightStrategy = config.adList.firstOrNull()?.ext?.userGroupStrategy ?: return 5

        val group = getUserGroup().value

        // 查找特殊配置
        val special = weightStrategy.special.find { it.tags.contains(group) }
        // The first special entry, in list order, whose tags contain the group wins. If none
        // matches, or valueFor gives null, the default string is parsed, and a non-numeric default
        // also ends at 5.
        return special?.valueFor("ws") ?: weightStrategy.defaultValue.toIntOrNull() ?: 5
    }

    /**
     * 计算用户标签
     * @return [激活标签, 分组标签]
     * 分组优先级：新用户 > 忠诚 > 频繁 > 重访 > 默认
     */
    suspend fun calculateUserTags(): List<UserTag> {
        val activationTags = arrayListOf<UserTag>()
        val groupTags = arrayListOf<UserTag>()
        val now = nowMillis()
        val today = now.formatDate()
        // Stays 0 until recordActivity has run once.
        val installDay = dataStore.getLong("first_install_time", 0L).formatDate()
        // Holds the activity date before the latest one, written by recordActivity. It stays empty
        // until activity has been recorded on two different days.
        val lastLastDate = dataStore.getString("last_last_activity_date")
        val bitmap = dataStore.getInt("active_bitmap_30", 0)
        // Only read here, to compare against the deep-activation threshold.
        val rewordCount = dataStore.getInt("reword_count", 0)

        // Without an ad or an ext there are no thresholds, so the user gets the default tags.
        val conf = config.adList.firstOrNull()?.ext ?: return listOf(UserTag.NOT_DEEP_ACTIVATION, UserTag.DEFAULT)

        // Reaching the threshold exactly counts as deep activation.
        if (rewordCount >= conf.deepActivationThreshold.toInt()) {
            activationTags.add(UserTag.DEEP_ACTIVATION)
        } else {
            activationTags.add(UserTag.NOT_DEEP_ACTIVATION)
        }

        // An install on the current day makes the user NEW and skips the reactivation check.
        // Because recordActivity has already stored today, lastLastDate is the visit before
        // today's.
        if (installDay == today) {
            groupTags.add(UserTag.NEW)
        } else if (lastLastDate.isNotEmpty()) {
            // 长期未进入 App 的用户再次进入，即回访
            val daysDiff = LocalDate.parse(today).daysUntil(LocalDate.parse(lastLastDate)).absoluteValue
            // Strictly greater. Example: a previous visit 10 days ago with reactivationDays 3
            // gives REACTIVATION, and a gap of exactly 3 does not. LocalDate.parse needs the ISO
            // yyyy-MM-dd form, so the stored dates and formatDate must use it.
            if (daysDiff > conf.reactivationDays.toInt()) {
                groupTags.add(UserTag.REACTIVATION)
            }
        }

        // 最近一次连续活跃天数
        var streakBits = bitmap
        var streak = 0
        while (streakBits and 1 == 1) {
            // Counts the set bits from bit 0 (the latest active day) up to the first gap, so the
            // loop count is the length of the most recent run of active days.
            // Example: 0b1011 gives 2.
            streakBits = streakBits shr 1
            streak++
        }

        // FREQUENT is only checked in the else branch, so a LOYAL user never also gets FREQUENT.
        if (streak >= conf.loyalDays.toInt()) {
            groupTags.add(UserTag.LOYAL)
        } else {
            // 最近 30 天内的活跃天数
            var activeBits = bitmap
            var activeDays = 0
            // Each `x and (x - 1)` clears the lowest set bit, so the loop count is the number of
            // active days in the window. Example: 0b1011 takes 3 steps. The 30-bit mask in
            // recordActivity keeps the value non-negative, so `> 0` ends the loop.
            while (activeBits > 0) {
                activeBits = activeBits and (activeBits - 1)
                activeDays++
            }
            if (activeDays >= conf.frequentThreshold.toInt()) {
                groupTags.add(UserTag.FREQUENT)
            }
        }

        // A user who matched no group rule gets DEFAULT.
        if (groupTags.isEmpty()) {
            groupTags.add(UserTag.DEFAULT)
        }

        // activationTags always holds exactly one tag, so this just picks it. The fallback only
        // covers an empty list.
        val activationPriority = listOf(UserTag.DEEP_ACTIVATION, UserTag.NOT_DEEP_ACTIVATION)
        val activation = activationTags.filter { it in activationPriority }
            .minByOrNull { activationPriority.indexOf(it) } ?: UserTag.NOT_DEEP_ACTIVATION

        // groupTags can hold NEW or REACTIVATION together with LOYAL or FREQUENT, so this order
        // chooses between them. Example: [REACTIVATION, FREQUENT] gives FREQUENT, because index 2
        // comes before 3.
        val groupPriority = listOf(UserTag.NEW, UserTag.LOYAL, UserTag.FREQUENT, UserTag.REACTIVATION, UserTag.DEFAULT)
        val group = groupTags.filter { it in groupPriority }
            .minByOrNull { groupPriority.indexOf(it) }

        return listOf(activation, group ?: UserTag.DEFAULT)
    }

    /**
     * 记录活跃
     * 加载配置，记录首次安装时间并更新最近 30 天活跃位图
     */
    suspend fun recordActivity() {
        // 先更新配置
        config = loadConfig()
        // Time is read after the config reload, so the day recorded is the one at which the config
        // was applied.
        val now = nowMillis()
        val dayStr = now.formatDate()

        // 1. 记录首次安装时间
        if (dataStore.getLong("first_install_time", 0L) == 0L) {
            dataStore.putLong("first_install_time", now)
        }

        // 2. 更新活跃天数
        // 逻辑：如果今天没记录过，就记录今天。
        val lastDate = dataStore.getString("last_activity_date")

        val bitmap = dataStore.getInt("active_bitmap_30", 0)

        // This block runs at most once per calendar day, so later calls on the same day only
        // reload the config. Resetting at a gap of 30 or more also keeps the shl count below 32;
        // Kotlin uses only the low five bits of an Int shift count.
        if (lastDate != dayStr) {
            // The previous date is copied before it is overwritten, which is what
            // calculateUserTags reads for reactivation. On the first recorded day this stores an
            // empty string.
            dataStore.putString("last_last_activity_date", lastDate)

            // B. 位运算与位移
            val newBitmap = if (lastDate.isEmpty()) {
                // 如果是第一次记录(空)，直接标记最低位为1 (即 2^0)
                1
            } else {
                // A. 计算天数差值
                val daysDiff = LocalDate.parse(dayStr).daysUntil(LocalDate.parse(lastDate)).absoluteValue
                // Bit 0 is the latest active day and bit n is n days before it. Shifting by the
                // day gap moves the older days back, and bits pushed past bit 29 are dropped.
                // Example: bitmap 0b1 with the last activity 2 days ago gives 0b101.
                if (daysDiff < 30) {
                    // 如果相差 N天，则将位图左移 N 位，并标记今天
                    ((bitmap shl daysDiff) or 1) and 0x3FFFFFFF
                } else {
                    // 如果相差 30 天及以上，则将位图重置为 1
                    1
                }
            }

            // The bitmap and the date are saved together. A same-day call then sees lastDate equal
            // to dayStr and does not shift the bitmap again.
            dataStore.putInt("active_bitmap_30", newBitmap)
            dataStore.putString("last_activity_date", dayStr)
        }
    }

    /**
     * 判断当前用户分组是否命中配置的标签列表
     */
    suspend fun isInUserTags(): Boolean {
        // Each entry is a string, and the check below is a case-sensitive substring match, not an
        // equality test.
        val tags = config.adList.firstOrNull()?.ext?.userTags
        val group = getUserGroup().value

        // `== true` turns a null tag list into false.
        return tags?.any { it.contains(group, ignoreCase = false) } == true
    }

    /**
     * 判断距上次开屏是否已超过配置的间隔
     */
    suspend fun shouldShowSplash(): Boolean {
        val conf = config.adList.firstOrNull()?.ext

        // 1. intervalStrategy.special 匹配
        val intervalStrategy = conf?.intervalStrategy
        // The group is computed even when no interval strategy exists, because it is only needed
        // for the lookup below.
        val group = getUserGroup().value

        // 查找特殊配置
        val special = intervalStrategy?.special?.find { it.tags.contains(group) }
        // Order of lookup is the first matching special entry, then the parsed default, then 25
        // minutes.
        val intervalMinutes = special?.valueFor("im")
            // 取默认值
            ?: intervalStrategy?.defaultValue?.toIntOrNull() ?: 25

        // 2. 获取最后一次开屏时间
        val lastTime = dataStore.getLong("last_splash_time", 0L)
        // last_splash_time is only read here. While it is 0 the difference is the whole current
        // epoch time, so the check passes.
        val currentTime = nowMillis()
        // Minutes are converted to milliseconds. Example: 30 gives 1,800,000.
        val intervalMs = intervalMinutes * 60000

        // Strictly greater. Example: with 30 minutes, a splash exactly 1,800,000 ms ago does not
        // qualify yet, and one ms later it does.
        return (currentTime - lastTime) > intervalMs
    }
}

// ==========================================
// 内置默认配置
// ==========================================

internal val DEFAULT_CONFIG_JSON = """
{
  "code": 2000,
    "data": {
        "adList": [
            {
                "adId": "19",
                "ext": {
                    "sid": "1024",
                    "fihs": "24",
                    "fudays": "3",
                    "ludays": "7",
                    "radays": "3",
                    "damins": "3",
                    "kpenfor": [
                        "frequent",
                        "loyal"
                    ],
                    "cpenfor": [
                        "frequent",
                        "loyal",
                        "new",
                        "reactivation"
                    ],
                    "feenfor": [
                        "frequent",
                        "loyal"
                    ],
                    "baenfor": [
                        "loyal",
                        "not_deep_activation"
                    ],
                    "kpws": {
                        "default": "5",
                        "special": [
                            {
                                "ef": [
                                    "loyal"
                                ],
                                "ws": "7"
                            },
                            {
                                "ef": [
                                    "new"
                                ],
                                "ws": "3"
                            }
                        ]
                    },
                    "kpim": {
                        "default": "30",
                        "special": [
                            {
                                "ef": [
                                    "loyal"
                                ],
                                "im": "15"
                            }
                        ]
                    },
                    "cpnam": {
                        "default": "5",
                        "special": [
                            {
                                "ef": [
                                    "loyal"
                                ],
                                "nam": "15"
                            },
                            {
                                "ef": [
                                    "not_deep_activation"
                                ],
                                "nam": "3"
                            }
                        ]
                    },
                    "cpmt": {
                        "default": "10"
                    },
                    "jlwts": {
                        "default": "5",
                        "special": [
                            {
                                "ef": [
                                    "new"
                                ],
                                "ws": "4"
                            }
                        ]
                    },
                    "jluserpoint": {
                        "default": "1",
                        "special": [
                            {
                                "ef": [
                                    "reactivation"
                                ],
                                "point": "5"
                            }
                        ]
                    },
                    "jlmcr": {
                        "default": "0",
                        "special": [
                            {
                                "ef": [
                                    "new"
                                ],
                                "mcr": "100"
                            },
                            {
                                "ef": [
                                    "not_deep_activation"
                                ],
                                "mcr": "100"
                            },
                            {
                                "ef": [
                                    "frequent"
                                ],
                                "mcr": "40"
                            }
                        ]
                    },
                    "jlmct": {
                        "default": "0",
                        "special": [
                            {
                                "ef": [
                                    "new"
                                ],
                                "mct": "3"
                            },
                            {
                                "ef": [
                                    "not_deep_activation"
                                ],
                                "mct": "5"
                            },
                            {
                                "ef": [
                                    "frequent"
                                ],
                                "mct": "1"
                            }
                        ]
                    },
                    "xxlst": {
                        "default": "15",
                        "special": [
                            {
                                "ef": [
                                    "loyal"
                                ],
                                "st": "25"
                            },
                            {
                                "ef": [
                                   "not_deep_activation"
                                ],
                                "st": "5"
                            }
                        ]
                    },
                    "bnsm": {
                        "default": "5",
                        "special": [
                            {
                                "ef": [
                                    "loyal"
                                ],
                                "sm": "15"
                            },
                            {
                                "ef": [
                                    "not_deep_activation"
                                ],
                                "sm": "5"
                            }
                        ]
                    },
                    "bnrs": {
                        "default": "45"
                    },
                    "xxlit": {
                        "default": "3",
                        "special": [
                            {
                                "ef": [
                                    "loyal"
                                ],
                                "st": "2"
                            },
                            {
                                "ef": [
                                    "not_deep_activation"
                                ],
                                "st": "1"
                            }
                        ]
                    },
                    "initfreet": "5"
    
                },
                "monitorUrlTemplate": "https://adx.example/bytpl/monitor?id=00000000-0000-0000-0000-000000000000&adp=YOUR_AD_PLACEMENT_ID&uid=__uid__&vid=154&adId=19&mf=__mf__&os=__os__&osver=__osver__&cid=1001&policyId="
            }
        ],
        "bgFlag": 0,
        "feedAdNum": 1
    },
    "id": "00000000-0000-0000-0000-000000000000",
    "msg": "ok"
}
""".trimIndent()
