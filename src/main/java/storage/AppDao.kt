/*
 * Suspending insert, update, delete and full read of TaskRecord rows, called from coroutines.
 */
package storage

import entity.TaskRecordEntity

/** The `TaskRecord` table. */
interface AppDao {
    suspend fun insert(entity: TaskRecordEntity)

    suspend fun update(entity: TaskRecordEntity)

    suspend fun delete(entity: TaskRecordEntity)

    suspend fun getAll(): List<TaskRecordEntity>
}
