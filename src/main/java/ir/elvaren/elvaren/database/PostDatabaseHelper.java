/*
 * Gives each subclass its own SQLite file, named by that subclass, which holds the PostPOJO table
 * that Cupboard creates and upgrades. The static block registers PostPOJO with Cupboard when the
 * class is first initialised, before any subclass is built, so onCreate finds the entity.
 */
package ir.elvaren.elvaren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.elvaren.elvaren.models.PostPOJO;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * A database file of its own with one table of PostPOJO rows, kept by Cupboard.
 */
abstract class PostDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on files that already exist.
     */
    private static final int DATABASE_VERSION = 1;

    static {
        cupboard().register(PostPOJO.class);
    }

    PostDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }
}
