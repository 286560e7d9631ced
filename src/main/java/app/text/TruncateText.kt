package app.text

/** The first max characters of text. */
fun truncateText(max: Int, text: String): String = text.take(max)
