/*
 * Writes TaskRecord rows with INSERT OR REPLACE, so a row that conflicts with an existing one
 * replaces it instead of failing. bind fills the fourteen placeholders in the same order as the
 * column list in createQuery.
 */
package com.pellaren.deepdraw.database

import entity.TaskRecordEntity
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
internal class TaskRecordInsertAdapter : EntityInsertAdapter<TaskRecordEntity>() {

    /**
     * Indexes are 1-based and must follow the column order in createQuery; reordering only one of
     * the two would store values in the wrong columns.
     */
    override fun bind(statement: SQLiteStatement, entity: TaskRecordEntity) {
        statement.bindText(index = 1, value = entity.uniqueId)
        statement.bindText(index = 2, value = entity.taskId)
        statement.bindLong(index = 3, value = entity.status.toLong())
        // SQLite has no boolean type, so isUseTemplate is stored as 1 for true and 0 for false.
        statement.bindLong(
            index = 4,
            value = if (entity.isUseTemplate) 1L else 0L,
        )
        statement.bindText(index = 5, value = entity.originalImage)
        statement.bindLong(index = 6, value = entity.createTime)
        statement.bindLong(index = 7, value = entity.finishTime)
        statement.bindText(index = 8, value = entity.finishImageUrl)
        statement.bindText(index = 9, value = entity.finishImagePath)
        statement.bindText(index = 10, value = entity.materialInfo)
        statement.bindText(index = 11, value = entity.aiConfigInfo)
        statement.bindText(index = 12, value = entity.uid)
        statement.bindText(index = 13, value = entity.ext)
        statement.bindLong(index = 14, value = entity.progress.toLong())
    }

    override fun createQuery(): String = """
        |INSERT OR REPLACE INTO `TaskRecord` (`uniqueId`,`taskId`,`status`,`isUseTemplate`,`originalImage`,`createTime`,`finishTime`,`finishImageUrl`,`finishImagePath`,`materialInfo`,`aiConfigInfo`,`uid`,`ext`,`progress`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin()
}
