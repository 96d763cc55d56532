/*
 * Plugs the app's schema into Room. createOpenHelper builds the open helper, and its delegate
 * creates, drops, validates and opens the single augmentedSkuDetails table.
 * createInvalidationTracker watches that same table for changes. augmentedSkuDao hands out one DAO
 * bound to this database. The schema version is 1. The identity hash written into
 * room_master_table equals the first hash given to RoomOpenHelper, and Room compares the two when
 * it opens an existing file to detect a changed schema.
 */
package com.prilavex.giganticons.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.prilavex.giganticons.database.dao.AugmentedSkuDaoImpl;
import com.prilavex.giganticons.database.dao.SkuStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class GigantIconDatabase_Impl extends GigantIconDatabase {
  /**
   * The field is volatile so the double-checked locking in augmentedSkuDao makes the fully built
   * DAO visible to other threads.
   */
  private volatile SkuStore _augmentedSkuDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1 is handed to the delegate.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku is the NOT NULL primary key and canPurchase is a NOT NULL INTEGER, while the other
        // columns are nullable. The expected-column list in validateMigration must describe exactly this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `augmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 and INSERT OR REPLACE keep exactly one row, so reopening overwrites the
        // stored hash instead of adding rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a23abb2eb9929b3d8e07901c8fd8d928')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped here; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `augmentedSkuDetails`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Entries in mCallbacks are called in list order, and a null list means there is nothing to call.
        if (GigantIconDatabase_Impl.this.mCallbacks != null) {
          final int _size = GigantIconDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) GigantIconDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker(_db) and the entries in mCallbacks run, so they all see it.
        GigantIconDatabase_Impl.this.mDatabase = _db;
        GigantIconDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (GigantIconDatabase_Impl.this.mCallbacks != null) {
          final int _size = GigantIconDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) GigantIconDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step is applied; onPostMigrate does nothing afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {

        final HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, SQL type, notNull and primary-key position. sku is position 1
        // because it is the only key column, and every other column is 0.
        _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0));
        _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1));
        _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAugmentedSkuDetails = new TableInfo("augmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        // The table's actual schema is read from the file and compared with the expected one. Any
        // difference in columns, keys or indices throws IllegalStateException, and the message
        // shows both descriptions.
        final TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "augmentedSkuDetails");
        if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle augmentedSkuDetails(com.prilavex.giganticons.models.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
      }
    }, "a23abb2eb9929b3d8e07901c8fd8d928", "0dd3c45462a2f74ad24e2dd06a9caf1c");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration creates the helper, so the same callback runs whichever
    // SQLite implementation was configured.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so change notifications cover only
    // augmentedSkuDetails.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "augmentedSkuDetails");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Every row is deleted inside one transaction, so either all rows go or none do. The table
      // itself is kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `augmentedSkuDetails`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public SkuStore augmentedSkuDao() {
    // The fast path reads the field without locking. The second check inside the lock makes sure
    // only one AugmentedSkuDaoImpl is ever created per database, even when threads race here.
    if (_augmentedSkuDao != null) {
      return _augmentedSkuDao;
    } else {
      synchronized(this) {
        if(_augmentedSkuDao == null) {
          _augmentedSkuDao = new AugmentedSkuDaoImpl(this);
        }
        return _augmentedSkuDao;
      }
    }
  }
}
