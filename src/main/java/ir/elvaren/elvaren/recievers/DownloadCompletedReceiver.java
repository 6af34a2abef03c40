/*
 * Handles the download manager's completion broadcast: it looks up the finished download by its id
 * and, when it succeeded and its local file name contains "elvaren", stores that name as true in
 * the private "DOWNLOAD" shared preferences. Entries are keyed by the bare file name, so two
 * downloads with the same name share one entry.
 */
package ir.elvaren.elvaren.recievers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import ir.elvaren.elvaren.utils.StringUtils;

public class DownloadCompletedReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager.Query query = new DownloadManager.Query();
            // A broadcast without the id extra yields 0, and the query then filters on id 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            query.setFilterById(downloadId);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(query);
            // When no row matches, nothing is recorded, but the cursor is still closed below.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (c.getCount() > 0) {
                    if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                        int fileIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String fileUri = c.getString(fileIndex);

                        // Stays empty when the download has no local URI, which the check below
                        // then rejects.
                        String fileName = "";
                        if (fileUri != null) {
                            Uri path = Uri.parse(fileUri);
                            if (path != null) {
                                fileName = StringUtils.getFileName(path.getPath());
                            }
                        }
                        // Remember completed downloads of the app's own files
                        if (!fileName.equals("") && fileName.contains("elvaren")) {
                            context.getSharedPreferences("DOWNLOAD", Context.MODE_PRIVATE).edit().putBoolean(fileName, true).apply();
                        }
                    }
                }
            }
            // Closed on every path through the branches above, matched row or not.
            c.close();
        }
    }
}
