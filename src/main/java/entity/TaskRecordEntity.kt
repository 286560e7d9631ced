/*
 * A Room row for one task, with aliases and decoders that the view models read. The aliases only
 * forward to their columns. The decoders rebuild values from the stored text each time they are
 * called, so nothing decoded is cached.
 */
package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import model.TaskRequest
import model.TaskType
import network.appJson
import task.TaskStatus

/**
 * One AI task of the user, kept in the `TaskRecord` table; `uniqueId` is the id given on this
 * device, `taskId` the one the server gives (empty until the task is submitted). AppViewModel reads
 * some columns under other names (`localId`, `resultUrl`, `localPath`, `userId`); `originalImage`
 * holds the input paths, comma-separated, and `aiConfigInfo` the [TaskRequest] as JSON.
 */
@Entity(tableName = "TaskRecord")
data class TaskRecordEntity(
    @PrimaryKey var uniqueId: String = "",
    var taskId: String = "",
    var status: Int = 0,
    var isUseTemplate: Boolean = false,
    var originalImage: String = "",
    var createTime: Long = 0,
    var finishTime: Long = 0,
    var finishImageUrl: String = "",
    var finishImagePath: String = "",
    var materialInfo: String = "",
    var aiConfigInfo: String = "",
    var uid: String = "",
    var ext: String = "",
    @ColumnInfo(defaultValue = "0") var progress: Int = 0,
) {
    val localId: String get() = uniqueId
    /**
     * Writing this alias writes finishImageUrl, the column Room stores.
     */
    var resultUrl: String
        get() = finishImageUrl
        set(value) { finishImageUrl = value }
    var localPath: String
        get() = finishImagePath
        set(value) { finishImagePath = value }
    val userId: String get() = uid
    val isTextToImage: Boolean get() = taskType() == TaskType.TextToImage

    /**
     * "a.jpg,,b.jpg" gives [a.jpg, b.jpg], since empty pieces are dropped.
     */
    fun inputPaths(): List<String> = originalImage.split(',').filter { it.isNotEmpty() }

    /**
     * Malformed or missing JSON gives null instead of throwing.
     */
    fun request(): TaskRequest? = runCatching { appJson.decodeFromString(TaskRequest.serializer(), aiConfigInfo) }.getOrNull()

    /**
     * With no request, fromKind is asked about a null kind.
     */
    fun taskType(): TaskType? = TaskType.fromKind(request()?.kind)

    fun taskStatus(): TaskStatus? = TaskStatus.fromCode(status)
}
