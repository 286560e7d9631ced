package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The MD5 of a picture already handled, kept in the `PictureMd5` table. */
@Entity(tableName = "PictureMd5")
data class PictureMd5Entity(@PrimaryKey var picMd5: String = "")
