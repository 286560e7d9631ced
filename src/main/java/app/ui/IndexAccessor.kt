package app.ui

class IndexAccessor(
    private val list: List<Any?>,
    private val kind: Int
) : (Number) -> Any? {

    // Reads the item only so an out-of-range index fails; no content type is given
    override fun invoke(index: Number): Any? {
        // Both branches act the same. Only the bounds check on the list matters.
        return when (this.kind) {
            0 -> {
                // toInt truncates, so 2.7 reads index 2.
                this.list[index.toInt()]
                null
            }

            else -> {
                this.list[index.toInt()]
                null
            }
        }
    }
}
