/*
 * Events that pages pass to the navigator's invoke: back, or open the terms.
 */
package app.ui

enum class AppEvents { BACK, TERM_SERVICE }
