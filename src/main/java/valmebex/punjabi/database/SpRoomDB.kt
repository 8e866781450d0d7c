/*
 * Room database whose only table holds StationModel rows; each getAppDatabase call builds a new
 * database object over the file named sp_room_db.
 */
package valmebex.punjabi.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import valmebex.punjabi.domain.StationModel

@Database(entities = [StationModel::class], version = 1, exportSchema = false)
abstract class SpRoomDB : RoomDatabase() {

    companion object {
        /**
         * Building from the application context keeps the database from holding an activity alive.
         */
        fun getAppDatabase(context: Context): SpRoomDB =
            Room.databaseBuilder(context.applicationContext, SpRoomDB::class.java, "sp_room_db").build()
    }
}
