/*
 * Suspending insert and delete of PictureMd5 rows, one entity at a time.
 */
package storage

import entity.PictureMd5Entity

/** The `PictureMd5` table. */
interface AppConverters {
    suspend fun insert(entity: PictureMd5Entity)

    suspend fun delete(entity: PictureMd5Entity)
}
