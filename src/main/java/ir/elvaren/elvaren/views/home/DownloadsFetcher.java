/*
 * Loads the list of downloaded videos on a background thread and caches the last delivered list in
 * mData, so a restarted loader hands it back at once. onStartLoading registers a listener on the
 * "DOWNLOAD" preferences, and any edit there triggers a reload; onReset unregisters it.
 * loadInBackground reads every post from the download database. It then matches each preference
 * key whose file exists against those posts by the decoded file name of the post's lowest
 * available quality. Without storage read permission the result is an empty list.
 */
package ir.elvaren.elvaren.views.home;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;

import ir.elvaren.elvaren.database.DownloadDatabaseHelper;
import ir.elvaren.elvaren.models.NLV;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.models.PostPOJO;
import ir.elvaren.elvaren.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * Lists downloaded videos. Each key in the "DOWNLOAD" preferences is a file name. A name whose
 * file exists under Downloads/elvaren becomes a post from the download database, or a local-only
 * post when no database entry matches.
 */
class DownloadsFetcher extends AsyncTaskLoader<List<Post>> {

    /**
     * Last list passed to deliverResult; while it is non-null, onStartLoading can show it without
     * waiting for a load.
     */
    private List<Post> mData;
    private SharedPreferences preferences;
    /**
     * Kept in a field so that onReset can unregister the same instance that was registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    DownloadsFetcher(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        preferences = getContext().getSharedPreferences("DOWNLOAD", Context.MODE_PRIVATE);
        // The listener is created once and reused across starts, so each start registers the same
        // instance.
        if (listener == null) {
            listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // While the loader is started, this reloads at once; otherwise it flags the
                    // change for takeContentChanged on the next start.
                    onContentChanged();
                }
            };
        }
        preferences.registerOnSharedPreferenceChangeListener(listener);

        // Reloads when a change was flagged while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public List<Post> loadInBackground() {

        List<Post> output;

        // Without read permission no file can be checked, so no downloads are listed.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            output = new ArrayList<>();
        else {

            DownloadDatabaseHelper helper = new DownloadDatabaseHelper(getContext());
            Cursor cursor = CupboardFactory.cupboard().withDatabase(helper.getReadableDatabase())
                    .query(PostPOJO.class)
                    .getCursor();

            // data holds every database post, and output keeps only those whose file is on disk,
            // plus local-only posts.
            List<Post> data = new ArrayList<>();
            output = new ArrayList<>();

            try {
                QueryResultIterable<PostPOJO> itr = CupboardFactory.cupboard().withCursor(cursor).iterate(PostPOJO.class);
                for (PostPOJO postPOJO : itr) {
                    data.add(postPOJO.convertToPost());
                }

                String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                // Only the keys are used. They are file names relative to the elvaren folder,
                // and the values are ignored.
                Set<String> downloaded = getContext().getSharedPreferences("DOWNLOAD", Context.MODE_PRIVATE).getAll().keySet();
                // A key whose file has since been deleted is skipped, though it stays in the
                // preferences.
                for (String filename : downloaded) {
                    File file = new File(dir + "/elvaren" + "/" + filename);
                    if (file.exists()) {

                        boolean isOnDatabase = false;

                        // Linear search where the first match wins. For example, the key "a.mp4"
                        // matches a post whose lowest-quality URL decodes to "a.mp4", and no
                        // further candidates are tried.
                        for (Post candidate : data) {
                            String onlineName = StringUtils.getDecodedFileName(candidate.getLowestAvailableQuality());
                            if (onlineName.equals(filename)) {
                                // the file was saved from the lowest available quality
                                candidate.setQuality(candidate.getLowestAvailableQualityCode());
                                output.add(candidate);
                                isOnDatabase = true;
                                break;
                            }
                        }

                        // For a file with no database entry, both names come from the file name.
                        // Every quality points at the local path, so any quality choice plays this
                        // file.
                        if(!isOnDatabase){
                            Post post = new Post();
                            NLV enname = new NLV(StringUtils.getMovieName(filename));
                            NLV online360p = new NLV(dir + "/elvaren" + "/" + filename);
                            post.setEnname(enname);
                            post.setFaname(enname);
                            post.setOnline360p(online360p);
                            post.setOnline480p(online360p);
                            post.setOnline720p(online360p);
                            post.setOnline1080p(online360p);
                            output.add(post);
                        }

                    }

                }
            } finally {
                // Runs even if iteration or conversion throws, so the cursor and helper are always
                // released.
                cursor.close();
                helper.close();
            }
        }

        return output;

    }

    @Override
    public void deliverResult(List<Post> data) {
        // Cached before it is passed on, so the next start can redeliver it.
        mData = data;

        super.deliverResult(data);
    }

    @Override
    protected void onReset() {

        if (preferences != null && listener != null) {
            // After a reset, preference edits no longer trigger loads. Clearing the listener makes
            // the next start build a fresh one.
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
        listener = null;

        super.onReset();
    }
}
