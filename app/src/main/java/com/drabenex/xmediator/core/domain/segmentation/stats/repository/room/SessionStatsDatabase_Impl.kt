/*
 * Concrete database class that supplies the DAOs and the table bookkeeping Room needs for
 * SessionStatsDatabase. Each DAO is created on first request and then reused for the life of this
 * database object. The same three table names, segmentation_session_stats, purchases and
 * impressions, appear in clearing and in change tracking, so a new table must be added to both.
 * Opening and schema checks are handed to SessionStatsDatabaseOpenDelegate.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import com.weldedor.android.xmediator.core.internal.ImpressionDao
import com.weldedor.android.xmediator.core.internal.ImpressionDaoImpl
import com.weldedor.android.xmediator.core.internal.PurchaseDao
import com.weldedor.android.xmediator.core.internal.PurchaseDaoImpl
import com.weldedor.android.xmediator.core.internal.SessionStatsDao
import com.weldedor.android.xmediator.core.internal.SessionStatsDaoImpl
import com.weldedor.android.xmediator.core.internal.SessionStatsDatabaseOpenDelegate
import kotlin.reflect.KClass

@Suppress("ktlint")
internal class SessionStatsDatabase_Impl : SessionStatsDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so threads racing on the first call still share one DAO
   * instance.
   */
  private val _sessionStatsDao: Lazy<SessionStatsDao> = lazy {
    SessionStatsDatabase_Impl.createSessionStatsDao(this)
  }

  private val _impressionDao: Lazy<ImpressionDao> = lazy {
    SessionStatsDatabase_Impl.createImpressionDao(this)
  }

  private val _purchaseDao: Lazy<PurchaseDao> = lazy {
    SessionStatsDatabase_Impl.createPurchaseDao(this)
  }

  /**
   * Empties the three listed tables; a table left out of this list would keep its rows.
   */
  public override fun clearAllTables() {
    super.performClear(false, "segmentation_session_stats", "purchases", "impressions")
  }

  protected override
      /**
       * No automatic migrations; every schema step comes from the manual migrations passed to the
       * builder.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> = buildList {
  }

  /**
   * No shadow or view tables, so change observers are notified only by writes to these three
   * tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val shadowsMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, shadowsMap, viewTables, "segmentation_session_stats",
        "purchases", "impressions")
  }

  protected override fun createOpenDelegate(): RoomOpenDelegateMarker =
      SessionStatsDatabaseOpenDelegate(this)

  protected override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val requiredAutoMigrationSpecs = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return requiredAutoMigrationSpecs
  }

  /**
   * Each DAO maps to an empty list, meaning none of them requires a type converter.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(SessionStatsDao::class, emptyList())
    _typeConvertersMap.put(ImpressionDao::class, emptyList())
    _typeConvertersMap.put(PurchaseDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun sessionStatsDao(): SessionStatsDao = _sessionStatsDao.value

  public override fun impressionDao(): ImpressionDao = _impressionDao.value

  public override fun purchaseDao(): PurchaseDao = _purchaseDao.value

  private companion object {
    fun createSessionStatsDao(SessionStatsDatabase_Impl: SessionStatsDatabase_Impl): SessionStatsDaoImpl =
        SessionStatsDaoImpl(SessionStatsDatabase_Impl)

    fun createImpressionDao(SessionStatsDatabase_Impl: SessionStatsDatabase_Impl): ImpressionDaoImpl =
        ImpressionDaoImpl(SessionStatsDatabase_Impl)

    fun createPurchaseDao(SessionStatsDatabase_Impl: SessionStatsDatabase_Impl): PurchaseDaoImpl =
        PurchaseDaoImpl(SessionStatsDatabase_Impl)
  }
}
