/*
 * Room database class; dao() hands out the GarageDao for queries.
 */
package ru.veltalix.garage.data

import androidx.room.RoomDatabase

abstract class GarageDb : RoomDatabase() {
    abstract fun dao(): GarageDao
}
