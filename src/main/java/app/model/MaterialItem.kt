package app.model

/**
 * A material of the material wall, as ActionHandler kind 0 hands it to its callback.
 */
class MaterialItem
