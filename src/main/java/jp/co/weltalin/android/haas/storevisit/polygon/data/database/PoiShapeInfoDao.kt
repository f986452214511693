package jp.co.weltalin.android.haas.storevisit.polygon.data.database

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The polygon files' index (PoiShapeInfoTable) that DatabaseProvider serves; PoiShapeInfoDao_Impl is Room's code for it. */
@Dao
interface PoiShapeInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(poiShapeInfoTable: PoiShapeInfoTable): Long

    @Query("UPDATE poishapeinfotable SET length = :length WHERE lat = :lat AND lng = :lng")
    fun updateLength(lat: String, lng: String, length: Long): Int

    @Query("UPDATE poishapeinfotable SET updateTime = :updateTime WHERE lat = :lat AND lng = :lng")
    fun updateTime(lat: String, lng: String, updateTime: Long): Int

    @Query("DELETE from poishapeinfotable WHERE lat = :lat AND lng = :lng")
    fun delete(lat: String, lng: String): Int

    @Query("DELETE from poishapeinfotable")
    fun deleteAll(): Int

    @Query("SELECT lat, lng, path, updateTime, lastModified, length from poishapeinfotable")
    fun findAll(): Cursor

    @Query("SELECT path, length from poishapeinfotable WHERE lat = :lat AND lng = :lng")
    fun findPath(lat: String, lng: String): Cursor

    @Query("SELECT updateTime, lastModified from poishapeinfotable WHERE lat = :lat AND lng = :lng")
    fun findUpdateTime(lat: String, lng: String): Cursor

    @Query("SELECT lat, lng, path, updateTime, lastModified, length from poishapeinfotable WHERE lat = :lat AND lng = :lng")
    fun find(lat: String, lng: String): Cursor

    @Query("SELECT sum(length) length from poishapeinfotable")
    fun totalSize(): Cursor

    @Query("SELECT lat, lng, length, updateTime from poishapeinfotable WHERE updateTime < :time ORDER BY updateTime")
    fun findLength(time: Long): Cursor
}
