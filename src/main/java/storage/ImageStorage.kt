/*
 * Saves task result images as PNG files under filesDir/results, naming each file after its task
 * id; Koin must already be started.
 */
package storage

import android.content.Context
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import org.koin.core.context.GlobalContext

/** Task result images in the app's files folder, one file per task id. */
object ImageStorage {
    /** Writes [bytes] as the result of [taskId]; returns the file's path, "" when it cannot be written. */
    fun saveImage(taskId: String, bytes: ByteArray): String = runCatching {
        val dir = GlobalContext.get().get<Context>().filesDir.resolve("results").toOkioPath()
        FileSystem.SYSTEM.createDirectories(dir)
        // Keeps only letters, digits, '-' and '_', so an id like 'a/b.c' is saved as 'abc.png'
        // inside results.
        val file = dir / "${taskId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }}.png"
        FileSystem.SYSTEM.write(file) { write(bytes) }
        file.toString()
    }.getOrDefault("")
}
