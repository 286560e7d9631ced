/*
 * Maps stored status codes to enum values; an unknown code gives null from fromCode rather than an
 * exception.
 */
package task

/** A task's status code, as the server and the `TaskRecord` table keep it. */
enum class TaskStatus(val code: Int) {
    Pending(0),
    Finish(1),
    Checking(2),
    Deleted(3);

    companion object {
        fun fromCode(code: Int): TaskStatus? = entries.firstOrNull { it.code == code }
    }
}
