/*
 * One row of the station table, keyed by id, with stream and image URLs.
 */
package valmebex.punjabi.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "station")
data class StationModel(
    @PrimaryKey val id: String,
    val name: String,
    val streamURL: String,
    val desc: String,
    val imageURL: String
)
