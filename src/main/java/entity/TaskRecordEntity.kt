package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One AI task of the user, kept in the `TaskRecord` table; `uniqueId` is the id given on this
 * device, `taskId` the one the server gives (empty until the task is submitted).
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
)
