/*
 * Keeps one shared Room database for the whole process in a static field, which the static methods
 * and the Companion both read and write. getDatabase builds the database only when that field is
 * null, and the build uses the application context and the file name "giganticondatabase". Once
 * built, the database is stored, so later calls return the same object. setInstance replaces the
 * stored object, so the next getDatabase call returns whatever was set.
 */
package com.prilavex.giganticons.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.prilavex.giganticons.database.dao.SkuStore;

public abstract class GigantIconDatabase extends RoomDatabase {

  public static final Companion Companion = new Companion();
  private static GigantIconDatabase instance;

  public abstract SkuStore augmentedSkuDao();

  public static final GigantIconDatabase getDatabase(Context context) {
    return Companion.getDatabase(context);
  }

  public static final GigantIconDatabase getInstance() {
    return Companion.getInstance();
  }

  public static final void setInstance(GigantIconDatabase database) {
    Companion.setInstance(database);
  }

  public static final class Companion {

    private Companion() {}

    public final GigantIconDatabase getInstance() {
      return GigantIconDatabase.instance;
    }

    public final GigantIconDatabase getDatabase(Context context) {
      GigantIconDatabase db = this.getInstance();
      if (db == null) {
        RoomDatabase.Builder<GigantIconDatabase> databaseBuilder = Room.databaseBuilder(context.getApplicationContext(), GigantIconDatabase.class, "giganticondatabase");
        // Without this, Room rejects DAO calls made on the UI thread.
        databaseBuilder.allowMainThreadQueries();
        db = databaseBuilder.build();
        setInstance(db);
      }

      return db;
    }

    public final void setInstance(GigantIconDatabase database) {
      GigantIconDatabase.instance = database;
    }
  }
}
