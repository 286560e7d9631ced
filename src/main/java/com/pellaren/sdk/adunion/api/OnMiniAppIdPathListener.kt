package com.pellaren.sdk.adunion.api

import androidx.annotation.Keep

/** Receives the mini-app id and path of mini-app ads. */
@Keep
interface OnMiniAppIdPathListener
