/*
 * Defines the Room database that holds session stats, impressions and purchases, and builds it
 * through Factory.create. The builder attaches one shared logging callback and the four
 * single-step migrations from the companion, so an older file on disk is upgraded step by step
 * before any DAO reads it. The steps create the purchases and impressions tables, rebuild
 * impressions to add session_id, and add two zero-default columns to segmentation_session_stats.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.ImpressionDao
import com.weldedor.android.xmediator.core.internal.PurchaseDao
import com.weldedor.android.xmediator.core.internal.RESOURCE
import com.weldedor.android.xmediator.core.internal.SessionStatsDao

/**
 * File name Room opens in the app's database directory; changing it starts a fresh empty database
 * rather than migrating the existing one.
 */
private const val DATABASE_NAME = "session_stats_database"

/**
 * Abstract; SessionStatsDatabase_Impl implements the DAO accessors and the table bookkeeping.
 */
internal abstract class SessionStatsDatabase : RoomDatabase() {

    abstract fun sessionStatsDao(): SessionStatsDao
    abstract fun impressionDao(): ImpressionDao
    abstract fun purchaseDao(): PurchaseDao

    internal object Factory {
        /**
         * Each call returns a new database object over the same file; passing applicationContext
         * keeps a short-lived context from being retained by it.
         */
        @JvmStatic
        @Suppress("SpreadOperator")
        fun create(application: Application): SessionStatsDatabase {
            // The migration array is spread into the vararg parameter; Room joins the steps into a
            // path from the stored version upward.
            return Room.databaseBuilder(
                application.applicationContext,
                SessionStatsDatabase::class.java,
                DATABASE_NAME
            )
                .addCallback(loggingCallback)
                .addMigrations(*migrations)
                .build()
        }
    }

    /**
     * Only logs lifecycle events under the RESOURCE category; messages are passed as lambdas,
     * leaving it to XMediatorLogger whether they get built.
     */
    internal class LoggingCallback : Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.RESOURCE) { openedMessage() }
        }

        override fun onCreate(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.RESOURCE) { createdMessage() }
        }

        /**
         * Room calls this only when it drops and recreates tables instead of migrating them.
         */
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.RESOURCE) { destructiveMigrationMessage() }
        }

        private companion object {
            fun openedMessage(): String {
                return "Opened database"
            }

            fun createdMessage(): String {
                return "Created database"
            }

            fun destructiveMigrationMessage(): String {
                return "Destructive migration was triggered"
            }
        }
    }

    private companion object {
        /**
         * One callback instance shared by every database that Factory.create builds.
         */
        private val loggingCallback = LoggingCallback()

        /**
         * Consecutive single-version steps, so a version 1 file runs all four in turn: 1 to 2, 2
         * to 3, 3 to 4, 4 to 5.
         */
        private val migrations = arrayOf(
            object : Migration(1, 2) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // IF NOT EXISTS keeps the step from failing when the table is already present.
                    db.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS purchases(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            amount REAL NOT NULL,
                            currency TEXT NOT NULL,
                            amount_usd REAL,
                            sku TEXT,
                            name TEXT,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    // Index name follows Room's index_table_column pattern so it matches the index
                    // Room expects on date.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)")
                }
            },
            object : Migration(2, 3) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS impressions(
                            id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            placement_id TEXT NOT NULL,
                            ad_type TEXT NOT NULL,
                            ecpm REAL NOT NULL,
                            ad_space TEXT,
                            duration INTEGER,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)")
                }
            },
            object : Migration(3, 4) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Builds a replacement table with session_id NOT NULL DEFAULT '' and copies
                    // rows across instead of altering impressions in place.
                    db.execSQL(
                        """
                        CREATE TABLE impressions_new(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL DEFAULT '',
                            date INTEGER NOT NULL,
                            placement_id TEXT NOT NULL,
                            ad_type TEXT NOT NULL,
                            ecpm REAL NOT NULL,
                            ad_space TEXT,
                            duration INTEGER,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    // Every existing impression gets an empty session_id, since older rows carry
                    // none.
                    db.execSQL(
                        """
                        INSERT INTO impressions_new (id, session_id, date, placement_id, ad_type, ecpm, ad_space, duration)
                        SELECT id, '' as session_id, date, placement_id, ad_type, ecpm, ad_space, duration
                        FROM impressions
                        """.trimIndent()
                    )
                    // Dropping the old table also drops its date index, which is why the index is
                    // created again after the rename.
                    db.execSQL("DROP TABLE impressions")
                    db.execSQL("ALTER TABLE impressions_new RENAME TO impressions")
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)")
                }
            },
            object : Migration(4, 5) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // NOT NULL columns added to existing rows need a default; each old row starts
                    // at 0 and 0.0.
                    db.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN nat_imps INTEGER NOT NULL DEFAULT 0")
                    db.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN sum_nat_ecpm REAL NOT NULL DEFAULT 0.0")
                }
            },
        )
    }
}
