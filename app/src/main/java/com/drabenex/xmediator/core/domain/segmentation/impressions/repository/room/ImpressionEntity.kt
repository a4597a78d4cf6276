/*
 * Room row for one ad impression in the impressions table, keyed by id with an index on date;
 * session_id defaults to empty text, matching the column the version 3 to 4 migration adds.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "impressions", indices = [Index(value = ["date"])])
internal data class ImpressionEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "session_id", defaultValue = "") val sessionId: String,
    val date: Long,
    @ColumnInfo(name = "placement_id") val placementId: String,
    @ColumnInfo(name = "ad_type") val adType: String,
    val ecpm: Float,
    @ColumnInfo(name = "ad_space") val appAdSpace: String?,
    val duration: Long?,
)
