package core

/** Why a request failed, appended to the caller-facing message. */
enum class FailReason { Network, EmptyContent, InvalidContent }
