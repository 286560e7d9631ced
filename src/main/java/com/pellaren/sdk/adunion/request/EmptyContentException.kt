package com.pellaren.sdk.adunion.request

import androidx.annotation.Keep
import net.ApiRequest
import java.io.IOException

/**
 * 请求内容为空
 */
@Keep
internal class EmptyContentException(request: ApiRequest) :
    IOException("$request content is empty")
