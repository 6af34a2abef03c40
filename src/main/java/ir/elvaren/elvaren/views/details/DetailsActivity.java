/*
 * Reads the Post passed as the "post" extra, fills the detail views and cover from it, and fills a
 * horizontal list with similar posts found by its first tag. Play hands the post to
 * VideoAdActivity. Bookmark stores it in the favorites database and the shared
 * MainActivity.favorites list. Download first needs the storage permission, then queues the file
 * with DownloadManager and records the post in the downloads database and MainActivity.downloads.
 * Bookmark and download also log analytics events.
 */
package ir.elvaren.elvaren.views.details;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.database.DownloadDatabaseHelper;
import ir.elvaren.elvaren.database.FavoriteDatabaseHelper;
import ir.elvaren.elvaren.models.Listing;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.models.PostPOJO;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.FirebaseUtils;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.utils.PostUtils;
import ir.elvaren.elvaren.utils.StringUtils;
import ir.elvaren.elvaren.views.ads.VideoAdActivity;
import ir.elvaren.elvaren.views.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Shows the "post" extra with its similar posts, and plays, downloads or bookmarks it.
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so a grant that the
     * download button asked for goes on to start the download.
     */
    private static final int DOWNLOAD_PERMISSION_REQUEST = 1;

    private Post post;
    /**
     * Backs similarAdapter; loadSimilarPosts appends to this same list object and then notifies
     * the adapter.
     */
    private final List<Post> similarPosts = new ArrayList<>();
    private SimilarPostsAdapter similarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        post = getIntent().getParcelableExtra("post");
        // Runs before the views are filled, and the code below calls getValue on each wrapped
        // field.
        post.denullify();

        TextView faname = findViewById(R.id.activity_details_faname);
        TextView enname = findViewById(R.id.activity_details_enname);
        TextView durationAndDate = findViewById(R.id.activity_details_duration_date);
        TextView plot = findViewById(R.id.activity_details_plot);
        TextView tags = findViewById(R.id.activity_details_tags);
        faname.setText(post.getFaname().getValue());
        enname.setText(post.getEnname().getValue());
        // An empty duration leaves the line unset, so the date is not shown either; equals is
        // called on the value, so it must not be null.
        if (!post.getDuration().getValue().equals("")) {
            durationAndDate.setText(StringUtils.generateDurationAndDate(post.getDuration().getValue(),
                    post.getPubdate().getValue()));
        }
        plot.setText(post.getStoryplot().getValue());
        tags.setText(post.getTags().getValue());
        FontUtils.applyYekanBold(faname);
        FontUtils.applyYekan(getAssets(), enname, durationAndDate, plot, tags);

        Glide.with(this)
                .load(post.getCoverimg())
                .asBitmap()
                .placeholder(R.drawable.placeholder)
                .into((ImageView) findViewById(R.id.activity_details_cover));

        findViewById(R.id.activity_details_play).setOnClickListener(view -> {
            Intent intent = new Intent(this, VideoAdActivity.class);
            intent.putExtra("post", post);
            startActivity(intent);
        });
        findViewById(R.id.activity_details_bookmark).setOnClickListener(view -> bookmark());
        findViewById(R.id.activity_details_download).setOnClickListener(view -> {
            // If write access is already granted, the download starts at once; otherwise it waits
            // for the answer in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                download();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DOWNLOAD_PERMISSION_REQUEST);
            }
        });

        RecyclerView similar = findViewById(R.id.activity_details_rv);
        // The true argument reverses the layout, so in this horizontal list the items run from the
        // far end.
        similar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        similarAdapter = new SimilarPostsAdapter(similarPosts);
        similar.setAdapter(similarAdapter);
        // Called after the adapter is attached, so the response can notify it.
        loadSimilarPosts();
    }

    private void loadSimilarPosts() {
        // Takes the trimmed text before the first comma; for "drama, crime" that is "drama". Empty
        // tags, or tags that start with a comma, give an empty first piece, and then no request is
        // sent.
        String firstTag = post.getTags().getValue().split(",")[0].trim();
        if (firstTag.isEmpty()) {
            return;
        }
        APIUtils.getService(getCacheDir()).getListing(APIUtils.getTagEndPoint(firstTag, 1)).enqueue(new Callback<Listing>() {
            @Override
            public void onResponse(Call<Listing> call, Response<Listing> response) {
                // Retrofit gives a null body for an error status, and then nothing is added.
                if (response.body() == null) {
                    return;
                }
                // Only posts with a stream are added, after any that are already in the list.
                similarPosts.addAll(PostUtils.filterPlayable(response.body().getPosts()));
                similarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Listing> call, Throwable t) {

            }
        });
    }

    private void bookmark() {
        // The database row is written first. The in-memory list gets the post only if no entry
        // there has the same ID, so bookmarking twice adds it to that list once.
        cupboard().withDatabase(new FavoriteDatabaseHelper(this).getWritableDatabase()).put(PostPOJO.fromPost(post));
        boolean listed = false;
        for (Post favorite : MainActivity.favorites) {
            // With |= the loop goes on past a match; the result is the same as stopping at the
            // first match.
            listed |= post.getID().equals(favorite.getID());
        }
        if (!listed) {
            MainActivity.favorites.add(post);
        }
        FirebaseUtils.logBookmarked(FirebaseAnalytics.getInstance(this), post);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result array when the request is cancelled, does nothing.
        if (requestCode == DOWNLOAD_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        }
    }

    private void download() {
        // The lowest-quality URL is both the download source and, once decoded, the file name;
        // PlayerActivity builds the same path to find the saved file.
        String url = post.getLowestAvailableQuality();
        // DownloadsFetcher finds the file by this decoded name
        String name = StringUtils.getDecodedFileName(url);
        // Saved as Downloads/elvaren/<name> in public external storage, titled with the Persian
        // name, with a notification that stays after the download completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(post.getFaname().getValue())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "elvaren/" + name);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        // The quality code is set before the row is written, so the stored post records which
        // quality was downloaded.
        post.setQuality(post.getLowestAvailableQualityCode());
        cupboard().withDatabase(new DownloadDatabaseHelper(this).getWritableDatabase()).put(PostPOJO.fromPost(post));
        MainActivity.downloads.add(post);
        FirebaseUtils.logDownload(FirebaseAnalytics.getInstance(this), post);
    }
}
