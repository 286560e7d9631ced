package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

/** The app's privacy controls, overridden by the app. */
@Keep
open class BYCustomController
