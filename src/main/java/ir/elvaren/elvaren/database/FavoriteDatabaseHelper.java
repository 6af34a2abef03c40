/*
 * Opens the favorites.db file through the shared PostDatabaseHelper, so bookmarked posts are
 * stored apart from downloads.
 */
package ir.elvaren.elvaren.database;

import android.content.Context;

/**
 * The favorites database.
 */
public class FavoriteDatabaseHelper extends PostDatabaseHelper {

    public FavoriteDatabaseHelper(Context context) {
        super(context, "favorites.db");
    }
}
