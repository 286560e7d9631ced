/*
 * Wraps the video playback options of the `com.qq.e` ad library so that callers configure them
 * only through this SDK's own types. Each Builder setter forwards its value to one shared
 * VideoOption.Builder and returns itself for chaining. build() hands that same builder to a
 * GDTVideoOption, and the internal videoOption property turns it into the library object when it
 * is read. AutoPlayPolicy re-exports the library's policy constants, so callers need not import
 * the library.
 */
package com.pellaren.sdk.adunion.ad.thirdparty.tencent

import androidx.annotation.Keep
import com.qq.e.ads.cfg.VideoOption

@Keep
class GDTVideoOption private constructor(private val builder: VideoOption.Builder) {

    /**
     * Calls build() on the held builder each time it is read, so every read returns a new
     * VideoOption object.
     */
    internal val videoOption: VideoOption
        get() {
            return builder.build()
        }

    @Keep
    class Builder {

        /**
         * This is public and mutable. The GDTVideoOption made by build() holds this same instance,
         * not a copy.
         */
        var builder: VideoOption.Builder = VideoOption.Builder()

        fun setAutoPlayMuted(autoPlayMuted: Boolean): Builder {
            builder.setAutoPlayMuted(autoPlayMuted)
            return this
        }

        /**
         * Expects one of the AutoPlayPolicy values below. The value is passed on without any
         * check.
         */
        fun setAutoPlayPolicy(autoPlayPolicy: Int): Builder {
            builder.setAutoPlayPolicy(autoPlayPolicy)
            return this
        }

        fun setDetailPageMuted(detailPageMuted: Boolean): Builder {
            builder.setDetailPageMuted(detailPageMuted)
            return this
        }

        fun setEnableDetailPage(enableDetailPage: Boolean): Builder {
            builder.setEnableDetailPage(enableDetailPage)
            return this
        }

        fun setEnableUserControl(enableUserControl: Boolean): Builder {
            builder.setEnableUserControl(enableUserControl)
            return this
        }

        fun setMaxVideoDuration(maxVideoDuration: Int): Builder {
            builder.setMaxVideoDuration(maxVideoDuration)
            return this
        }

        fun setMinVideoDuration(minVideoDuration: Int): Builder {
            builder.setMinVideoDuration(minVideoDuration)
            return this
        }

        fun setNeedCoverImage(needCoverImage: Boolean): Builder {
            builder.setNeedCoverImage(needCoverImage)
            return this
        }

        fun setNeedProgressBar(needProgressBar: Boolean): Builder {
            builder.setNeedProgressBar(needProgressBar)
            return this
        }

        fun build(): GDTVideoOption {
            return GDTVideoOption(builder)
        }
    }

    @Keep
    object AutoPlayPolicy {
        /**
         * These mirror the library constants, so a value given to setAutoPlayPolicy is one the
         * library accepts.
         */
        const val WIFI: Int = VideoOption.AutoPlayPolicy.WIFI
        const val ALWAYS: Int = VideoOption.AutoPlayPolicy.ALWAYS
        const val NEVER: Int = VideoOption.AutoPlayPolicy.NEVER
    }
}
