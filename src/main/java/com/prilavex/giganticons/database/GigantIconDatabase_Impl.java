package com.prilavex.giganticons.database;

import androidx.room.f;
import androidx.room.i;
import androidx.room.k;

import com.prilavex.giganticons.database.dao.AugmentedSkuDaoImpl;
import com.prilavex.giganticons.database.dao.SkuStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates and validates the augmentedSkuDetails schema and hands out the SKU store.
 */
public final class GigantIconDatabase_Impl extends GigantIconDatabase {
  private volatile SkuStore _augmentedSkuDao;

  @Override
  protected b.o.a.c_2 a(androidx.room.a_2 config) {
    final k _openCallback = new k(config, new k.a_2(1) {
      @Override
      public void a(b.o.a.b_2 _db) {
        // sku is the NOT NULL primary key and canPurchase is a NOT NULL INTEGER, while the other
        // columns are nullable. The expected-column list in g must describe exactly this table.
        _db.a("CREATE TABLE IF NOT EXISTS `augmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keys on id, so INSERT OR REPLACE keeps a single row with id 42 however
        // often this runs.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a23abb2eb9929b3d8e07901c8fd8d928')");
      }

      @Override
      public void b(b.o.a.b_2 _db) {
        // This drops all stored SKU rows and leaves room_master_table in place.
        _db.a("DROP TABLE IF EXISTS `augmentedSkuDetails`");
      }

      @Override
      protected void c(b.o.a.b_2 _db) {
        // Entries in g are called in list order, and a null list means there is nothing to call.
        if (GigantIconDatabase_Impl.this.g != null) {
          final int _size = GigantIconDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((i.b_2) GigantIconDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.o.a.b_2 _db) {
        // Field a is set before a(_db) and the entries in g run, so they all see it.
        GigantIconDatabase_Impl.this.a = _db;
        GigantIconDatabase_Impl.this.a(_db);
        if (GigantIconDatabase_Impl.this.g != null) {
          final int _size = GigantIconDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((i.b_2) GigantIconDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void e(b.o.a.b_2 _db) {
      }

      @Override
      public void f(b.o.a.b_2 _db) {
        androidx.room.p.b_2.a(_db);
      }

      @Override
      protected void g(b.o.a.b_2 _db) {

        // The flags mirror the CREATE statement: true where a column is NOT NULL, and position 1
        // only on sku, the primary key.
        final HashMap<String, androidx.room.p.c_2.a_2> _columnsAugmentedSkuDetails = new HashMap<String, androidx.room.p.c_2.a_2>(7);
        _columnsAugmentedSkuDetails.put("canPurchase", new androidx.room.p.c_2.a_2("canPurchase", "INTEGER", true, 0));
        _columnsAugmentedSkuDetails.put("sku", new androidx.room.p.c_2.a_2("sku", "TEXT", true, 1));
        _columnsAugmentedSkuDetails.put("type", new androidx.room.p.c_2.a_2("type", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("price", new androidx.room.p.c_2.a_2("price", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("title", new androidx.room.p.c_2.a_2("title", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("description", new androidx.room.p.c_2.a_2("description", "TEXT", false, 0));
        _columnsAugmentedSkuDetails.put("originalJson", new androidx.room.p.c_2.a_2("originalJson", "TEXT", false, 0));
        // The table declares no foreign keys and no indices, so both expected sets are empty.
        final HashSet<androidx.room.p.c_2.b_2> _foreignKeysAugmentedSkuDetails = new HashSet<androidx.room.p.c_2.b_2>(0);
        final HashSet<androidx.room.p.c_2.d_2> _indicesAugmentedSkuDetails = new HashSet<androidx.room.p.c_2.d_2>(0);
        final androidx.room.p.c_2 _infoAugmentedSkuDetails = new androidx.room.p.c_2("augmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        final androidx.room.p.c_2 _existingAugmentedSkuDetails = androidx.room.p.c_2.a(_db, "augmentedSkuDetails");
        // Any difference between the expected and found table descriptions throws, with both
        // descriptions in the message.
        if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          throw new IllegalStateException("Migration didn't properly handle augmentedSkuDetails(com.prilavex.giganticons.models.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
      }
    }, "a23abb2eb9929b3d8e07901c8fd8d928", "0dd3c45462a2f74ad24e2dd06a9caf1c");
    final b.o.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.o.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.a(config.c);
    _sqliteConfigBuilder.a(_openCallback);
    final b.o.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.o.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected f d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new f(this, _shadowTablesMap, _viewTables, "augmentedSkuDetails");
  }

  @Override
  public SkuStore getAugmentedSkuDao() {
    // This is double-checked lazy creation. The volatile field makes a fully built store visible
    // to other threads, and the recheck under the lock creates only one.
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
