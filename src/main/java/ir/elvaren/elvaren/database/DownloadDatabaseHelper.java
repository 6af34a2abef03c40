/*
 * Opens the downloads.db file through the shared PostDatabaseHelper, so downloaded posts are
 * stored apart from favorites.
 */
package ir.elvaren.elvaren.database;

import android.content.Context;

/**
 * The downloads database.
 */
public class DownloadDatabaseHelper extends PostDatabaseHelper {

    public DownloadDatabaseHelper(Context context) {
        super(context, "downloads.db");
    }
}
