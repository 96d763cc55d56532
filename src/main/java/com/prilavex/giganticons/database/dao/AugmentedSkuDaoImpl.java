package com.prilavex.giganticons.database.dao;

import android.database.Cursor;

import androidx.room.i;
import androidx.room.l;

import b.o.a.f;

import com.android.billingclient.api.m;
import com.prilavex.giganticons.models.AugmentedSkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of augmentedSkuDetails to and from AugmentedSkuDetails.
 */
public final class AugmentedSkuDaoImpl implements SkuStore {
  private final i __db;

  private final androidx.room.b_2<AugmentedSkuDetails> __insertionAdapterOfAugmentedSkuDetails;


  public AugmentedSkuDaoImpl(i __db) {
    this.__db = __db;
    this.__insertionAdapterOfAugmentedSkuDetails = new androidx.room.b_2<AugmentedSkuDetails>(__db) {
      @Override
      public String c() {
        // An existing row with the same sku is replaced rather than duplicated. The column order
        // fixes the placeholder indexes 1–7 used when binding.
        return "INSERT OR REPLACE INTO `augmentedSkuDetails`(`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, AugmentedSkuDetails value) {
        // The boolean is stored as 1 or 0, and reads treat any nonzero value as true.
        stmt.a(1, value.getCanPurchase() ? 1 : 0);
        if (value.getSku() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getSku());
        }
        // Each nullable field takes the one-argument branch when its getter returns null, so null
        // is never passed as a value.
        if (value.getType() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getType());
        }
        if (value.getPrice() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getPrice());
        }
        if (value.getTitle() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getDescription());
        }
        if (value.getOriginalJson() == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.getOriginalJson());
        }
      }
    };
  }

  @Override
  public m putSkuDetails(m skuDetails) {
    __db.c();
    try {
      SkuStore.SkuStoreHelper.putSkuDetails(this, skuDetails);
      __db.k();
    } finally {
      __db.e();
    }
    return skuDetails;
  }

  @Override
  public AugmentedSkuDetails findSku(String sku) {
    // SQLite table names are case-insensitive, so "AugmentedSkuDetails" matches the table created
    // as augmentedSkuDetails.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE sku = ?";
    final l _statement = l.b(_sql, 1);
    int _argIndex = 1;
    if (sku == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, sku);
    }
    __db.b();
    final Cursor _cursor = androidx.room.p.b_2.a(__db, _statement, false);
    try {
      // Looking up indexes by name keeps the mapping correct whatever column order SELECT *
      // returns.
      final int _cursorIndexOfCanPurchase = androidx.room.p.a_2.a(_cursor, "canPurchase");
      final int _cursorIndexOf = androidx.room.p.a_2.a(_cursor, "sku");
      final int _cursorIndexOfType = androidx.room.p.a_2.a(_cursor, "type");
      final int _cursorIndexOfPrice = androidx.room.p.a_2.a(_cursor, "price");
      final int _cursorIndexOfTitle = androidx.room.p.a_2.a(_cursor, "title");
      final int _cursorIndexOfDescription = androidx.room.p.a_2.a(_cursor, "description");
      final int _cursorIndexOfOriginalJson = androidx.room.p.a_2.a(_cursor, "originalJson");
      final AugmentedSkuDetails _result;
      // sku is the primary key, so at most one row matches. No row gives null.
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
      // The cursor and statement are released even if mapping a row throws.
      _cursor.close();
      _statement.d();
    }
  }

  @Override
  public List<AugmentedSkuDetails> getAllSkus() {
    // Only rows whose type is exactly 'subs' are returned, and rows with any other or null type
    // are left out. An empty match gives an empty list, never null.
    final String _sql = "SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'";
    final l _statement = l.b(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.p.b_2.a(__db, _statement, false);
    try {
      final int _cursorIndexOfCanPurchase = androidx.room.p.a_2.a(_cursor, "canPurchase");
      final int _cursorIndexOf = androidx.room.p.a_2.a(_cursor, "sku");
      final int _cursorIndexOfType = androidx.room.p.a_2.a(_cursor, "type");
      final int _cursorIndexOfPrice = androidx.room.p.a_2.a(_cursor, "price");
      final int _cursorIndexOfTitle = androidx.room.p.a_2.a(_cursor, "title");
      final int _cursorIndexOfDescription = androidx.room.p.a_2.a(_cursor, "description");
      final int _cursorIndexOfOriginalJson = androidx.room.p.a_2.a(_cursor, "originalJson");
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
      _statement.d();
    }
  }

  @Override
  public void saveSku(AugmentedSkuDetails sku) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfAugmentedSkuDetails.a(sku);
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public int getCount() {
    // All rows are counted regardless of type. For example, 2 'subs' rows and 3 others give 5 here
    // but a list of 2 from getAllSkus.
    final String _sql = "SELECT count(*) FROM AugmentedSkuDetails";
    final l _statement = l.b(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.p.b_2.a(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // A count query always yields one row, so this fallback is defensive.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.d();
    }
  }
}
