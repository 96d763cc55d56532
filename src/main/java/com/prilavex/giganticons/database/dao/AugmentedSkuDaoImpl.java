/*
 * Reads and writes AugmentedSkuDetails rows in the augmentedSkuDetails table through the
 * RoomDatabase it is given. Writes go through one insertion adapter, which upserts by sku inside a
 * transaction. Reads run SQL through DBUtil.query and map each cursor row to a new
 * AugmentedSkuDetails by looking up columns by name. Every read closes its cursor and releases its
 * pooled statement in finally. putSkuDetails wraps the interface's default logic in a transaction
 * and returns its argument unchanged.
 */
package com.prilavex.giganticons.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.SkuDetails;
import com.prilavex.giganticons.models.AugmentedSkuDetails;

import java.util.ArrayList;
import java.util.List;

public final class AugmentedSkuDaoImpl implements SkuStore {
  private final RoomDatabase __db;

  /**
   * The adapter is created once per DAO and reused by every saveSku call.
   */
  private final EntityInsertionAdapter<AugmentedSkuDetails> __insertionAdapterOfAugmentedSkuDetails;


  public AugmentedSkuDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAugmentedSkuDetails = new EntityInsertionAdapter<AugmentedSkuDetails>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE swaps out any existing row with the same sku, so saving one sku twice
        // leaves a single row holding the latest values.
        return "INSERT OR REPLACE INTO `augmentedSkuDetails`(`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AugmentedSkuDetails value) {
        // The boolean is stored as 1 or 0. The readers treat any non-zero value as true.
        stmt.bindLong(1, value.getCanPurchase() ? 1 : 0);
        // The table declares sku NOT NULL and gives it no default, so binding NULL here makes the
        // insert fail instead of being replaced.
        if (value.getSku() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSku());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getOriginalJson() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOriginalJson());
        }
      }
    };
  }

  @Override
  public SkuDetails putSkuDetails(SkuDetails skuDetails) {
    // If the default logic throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back every write it made.
    __db.beginTransaction();
    try {
      // This DAO is passed in so the default logic can call back into its methods inside the open
      // transaction.
      SkuStore.DefaultImpls.putSkuDetails(this, skuDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return skuDetails;
  }

  @Override
  public AugmentedSkuDetails findSku(String sku) {
    // SQLite table names are case-insensitive, so AugmentedSkuDetails matches the
    // augmentedSkuDetails table.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE sku = ?";
    // The statement takes one bind argument. It comes from a shared pool and must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sku binds NULL. In SQL, "sku = NULL" is never true, so that case returns null.
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indices are looked up once by name. getColumnIndexOrThrow throws if a column is
      // missing from the result.
      final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
      final int _cursorIndexOf = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
      final AugmentedSkuDetails _result;
      // Only the first row is read. Because sku is the primary key there is at most one row, and
      // when there is none the method returns null.
      if(_cursor.moveToFirst()) {
        final boolean _tmpCanPurchase;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
        _tmpCanPurchase = _tmp != 0;
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOf);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpOriginalJson;
        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
        _result = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AugmentedSkuDetails> getAllSkus() {
    // Only rows whose type is exactly 'subs' are returned; rows of any other type or a NULL type
    // are left out.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
      final int _cursorIndexOf = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
      // The list is sized to the row count up front; an empty result gives an empty list, not
      // null.
      final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AugmentedSkuDetails _item;
        final boolean _tmpCanPurchase;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
        _tmpCanPurchase = _tmp != 0;
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOf);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpOriginalJson;
        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
        _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void saveSku(AugmentedSkuDetails sku) {
    // The single upsert runs in a transaction so it commits or rolls back as one unit.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAugmentedSkuDetails.insert(sku);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(*) FROM AugmentedSkuDetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // count(*) always yields one row, so the fallback of 0 only covers a cursor that returns no
      // row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
