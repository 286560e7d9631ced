/*
 * Implements AppDao over the TaskRecord table with two statement adapters and hand-written SQL.
 * Writes go through performSuspending on a writable connection inside a transaction, while the
 * read asks for a read-only one with no transaction. getAll maps each result row into a
 * TaskRecordEntity by column name.
 */
package com.pellaren.deepdraw.database

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import entity.TaskRecordEntity
import storage.AppDao

@Suppress(names = ["RedundantVisibilityModifier", "KotlinRedundantDiagnosticSuppress"])
class DaoImpl(private val __db: RoomDatabase) : AppDao {

    private val __insertAdapterOfTaskRecordEntity = TaskRecordInsertAdapter()

    private val __deleteAdapterOfTaskRecordEntity = TaskRecordDeleteOrUpdateAdapter()

    override suspend fun insert(entity: TaskRecordEntity) = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfTaskRecordEntity.insert(_connection, entity)
    }

    /**
     * Rewrites every column of the row with the same uniqueId, in one transaction; a row that is
     * not there (deleted meanwhile) is not written again.
     */
    override suspend fun update(entity: TaskRecordEntity) {
        performSuspending(__db, false, true) { _connection ->
            if (__deleteAdapterOfTaskRecordEntity.handle(_connection, entity) > 0) {
                __insertAdapterOfTaskRecordEntity.insert(_connection, entity)
            }
        }
    }

    override suspend fun delete(entity: TaskRecordEntity) {
        performSuspending(__db, false, true) { _connection ->
            __deleteAdapterOfTaskRecordEntity.handle(_connection, entity)
        }
    }

    override suspend fun getAll(): List<TaskRecordEntity> {
        // Newest first: a task created at 2000 ms comes before one created at 1000 ms.
        val _sql = "SELECT * FROM `TaskRecord` ORDER BY `createTime` DESC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Looks up every index by name once, before the first step, and a missing column
                // throws here. The order of this list is the order of the columns[...] reads
                // below, so the two must change together.
                val columns = listOf(
                    "uniqueId", "taskId", "status", "isUseTemplate", "originalImage", "createTime", "finishTime",
                    "finishImageUrl", "finishImagePath", "materialInfo", "aiConfigInfo", "uid", "ext", "progress",
                ).map { getColumnIndexOrThrow(_stmt, it) }
                val _result = mutableListOf<TaskRecordEntity>()
                // With no rows, step() is false at once and the list comes back empty.
                while (_stmt.step()) {
                    // SQLite integers come back as Long. Status and progress are narrowed to Int,
                    // and isUseTemplate is true for any value but 0.
                    _result += TaskRecordEntity(
                        uniqueId = _stmt.getText(columns[0]),
                        taskId = _stmt.getText(columns[1]),
                        status = _stmt.getLong(columns[2]).toInt(),
                        isUseTemplate = _stmt.getLong(columns[3]) != 0L,
                        originalImage = _stmt.getText(columns[4]),
                        createTime = _stmt.getLong(columns[5]),
                        finishTime = _stmt.getLong(columns[6]),
                        finishImageUrl = _stmt.getText(columns[7]),
                        finishImagePath = _stmt.getText(columns[8]),
                        materialInfo = _stmt.getText(columns[9]),
                        aiConfigInfo = _stmt.getText(columns[10]),
                        uid = _stmt.getText(columns[11]),
                        ext = _stmt.getText(columns[12]),
                        progress = _stmt.getLong(columns[13]).toInt(),
                    )
                }
                _result
            } finally {
                // Closes the statement even when a read or a missing column throws.
                _stmt.close()
            }
        }
    }
}
