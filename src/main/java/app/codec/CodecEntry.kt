package app.codec

/**
 * An entry that ActionHandler kind 10 passes on to its callback.
 */
interface CodecEntry
