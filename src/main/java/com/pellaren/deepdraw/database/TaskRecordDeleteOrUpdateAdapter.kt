/*
 * Deletes TaskRecord rows matched by uniqueId: bind fills the single placeholder with the entity's
 * uniqueId, so the entity's other fields play no part in which row is removed.
 */
package com.pellaren.deepdraw.database

import entity.TaskRecordEntity
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
internal class TaskRecordDeleteOrUpdateAdapter : EntityDeleteOrUpdateAdapter<TaskRecordEntity>() {

    override fun bind(statement: SQLiteStatement, entity: TaskRecordEntity) {
        statement.bindText(index = 1, value = entity.uniqueId)
    }

    override fun createQuery(): String = """
        |DELETE FROM `TaskRecord` WHERE `uniqueId` = ?
        """.trimMargin()
}
