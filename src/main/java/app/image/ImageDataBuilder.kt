/*
 * Holds an image request's ordered transformation names, null until a list is given.
 */
package app.image

/**
 * Builds an image request; transformations names the transformations applied in order.
 */
class ImageDataBuilder {
    var transformations: MutableList<String>? = null
}
