package ui

/** The state of the picked media; AppViewModel holds one. */
class MediaStoreState
