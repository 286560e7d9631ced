package com.pellaren.sdk.adunion.request

/** The server answered with a code other than success. */
internal class InvalidCodeException(val code: Int, val msg: String) :
    Exception("invalid code: $code, message: $msg")
