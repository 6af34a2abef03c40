/*
 * Loads every post stored in the favorites database on a background thread, converting each
 * PostPOJO row to a Post. It keeps the last delivered list in mData. A restart shows that list at
 * once and reloads only when nothing is cached yet or a content change was flagged.
 */
package ir.elvaren.elvaren.views.home;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import ir.elvaren.elvaren.database.FavoriteDatabaseHelper;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.models.PostPOJO;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

class FavoritesFetcher extends AsyncTaskLoader<List<Post>> {

    private List<Post> mData;

    FavoritesFetcher(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Shows the cached list right away on restart.
        if (mData != null) {
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    public List<Post> loadInBackground() {
        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(getContext());
        Cursor cursor = CupboardFactory.cupboard().withDatabase(helper.getReadableDatabase())
                .query(PostPOJO.class)
                .getCursor();

        List<Post> data = new ArrayList<>();
        try {
            QueryResultIterable<PostPOJO> itr = CupboardFactory.cupboard().withCursor(cursor).iterate(PostPOJO.class);
            for (PostPOJO postPOJO : itr) {
                data.add(postPOJO.convertToPost());
            }
        } finally {
            // Always runs, so the cursor and database are released even when conversion fails.
            cursor.close();
            helper.close();
        }
        return data;

    }

    @Override
    public void deliverResult(List<Post> data) {
        mData = data;
        super.deliverResult(data);
    }


}
