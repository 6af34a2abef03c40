/*
 * Tests the details screen for post 11 ("Up") from the catalogue. It covers the similar-posts
 * list, bookmarking into the favourites database, downloads through Android's DownloadManager, and
 * playback through the video ad. The bookmark and download tests also open MainActivity on the
 * favourites or downloads tab, and they check the static MainActivity.favorites and
 * MainActivity.downloads lists together with the Cupboard databases keyed by post ID. The download
 * test redirects external storage to a temporary directory and completes downloads by sending the
 * platform's completion broadcast.
 */
package ir.elvaren.elvaren.views.details;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ir.elvaren.elvaren.Host;
import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.database.DownloadDatabaseHelper;
import ir.elvaren.elvaren.database.FavoriteDatabaseHelper;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.models.PostPOJO;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.PostUtils;
import ir.elvaren.elvaren.views.ads.VideoAdActivity;
import ir.elvaren.elvaren.views.home.MainActivity;
import ir.elvaren.elvaren.views.player.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    private Application app;
    private Post up;

    @Before
    public void start() throws Exception {
        Host.catalog();
        app = RuntimeEnvironment.getApplication();
        // Post 11 is the one whose names "بالا" and "Up" and whose 720p stream the assertions
        // below expect.
        up = Host.post(11);
    }

    private DetailsActivity details(Post post) {
        // setup() runs create, start and resume, so views and the first requests are in place when
        // the activity is returned.
        return Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("post", post)).setup().get();
    }

    /**
     * Opens the home activity and switches its bottom navigation so that activity_main_rv holds
     * that tab's list.
     */
    private MainActivity tab(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.activity_main_navigation)).setSelectedItemId(id);
        return main;
    }

    @Test
    public void showsThePostAndItsSimilarPosts() throws Exception {
        DetailsActivity activity = details(up);
        assertEquals("بالا", ((TextView) activity.findViewById(R.id.activity_details_faname)).getText().toString());
        assertEquals("Up", ((TextView) activity.findViewById(R.id.activity_details_enname)).getText().toString());
        assertEquals(up.getStoryplot().getValue(), ((TextView) activity.findViewById(R.id.activity_details_plot)).getText().toString());

        // The expected similar posts are page 1 of the post's tag listing, filtered to playable
        // posts, fetched here directly for comparison.
        List<Post> expected = PostUtils.filterPlayable(APIUtils.getService(app.getCacheDir())
                .getListing(APIUtils.getTagEndPoint("سینمایی", 1)).execute().body().getPosts());
        RecyclerView similar = activity.findViewById(R.id.activity_details_rv);
        Host.waitFor(() -> similar.findViewHolderForAdapterPosition(0) != null);
        assertEquals(expected.size(), similar.getAdapter().getItemCount());
        SimilarPostsAdapter.PostHolder first = (SimilarPostsAdapter.PostHolder) similar.findViewHolderForAdapterPosition(0);
        assertEquals(expected.get(0).getFaname().getValue(), first.textView.getText().toString());

        // Clicking a similar post opens another DetailsActivity and passes that post as the "post"
        // extra.
        first.container.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(expected.get(0).getID(), ((Post) opened.getParcelableExtra("post")).getID());
    }

    @Test
    public void bookmarkIsListedInFavoritesAndDeletedFromThere() throws Exception {
        // The bookmark both stores a PostPOJO under key 11 and adds the post to the static
        // favorites list.
        details(up).findViewById(R.id.activity_details_bookmark).performClick();
        assertNotNull(cupboard().withDatabase(new FavoriteDatabaseHelper(app).getReadableDatabase()).get(PostPOJO.class, 11L));
        assertEquals(1, MainActivity.favorites.size());

        RecyclerView list = tab(R.id.navigation_favorites).findViewById(R.id.activity_main_rv);
        RecyclerView.ViewHolder card = Host.row(list, 0);
        assertEquals("بالا", ((TextView) card.itemView.findViewById(R.id.card_item_title)).getText().toString());

        // Opening the card's overflow menu and choosing its first item removes the post from both
        // the database and the list.
        card.itemView.findViewById(R.id.card_item_overflow).performClick();
        Host.choosePopupItem(0);
        assertNull(cupboard().withDatabase(new FavoriteDatabaseHelper(app).getReadableDatabase()).get(PostPOJO.class, 11L));
        assertTrue(MainActivity.favorites.isEmpty());
    }

    @Test
    public void downloadIsRecordedListedPlayedAndDeleted() throws Exception {
        // The permissions are granted up front, since the download path writes to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One storage root, as on a device: public Downloads is <root>/Download.
        Path root = Files.createTempDirectory("storage");
        // Setting both directories to one root makes the public Download folder resolve under the
        // temporary root.
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        details(up).findViewById(R.id.activity_details_download).performClick();
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // Request 0 is the one enqueued by the app's download button.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        File file = new File(request.getDestination().getPath());
        // The file name is built from the English name and the lowest available stream, here "Up
        // elvaren 720p.mp4", inside an elvaren folder.
        assertTrue(file.getPath().endsWith("/elvaren/Up elvaren 720p.mp4"));
        assertNotNull(cupboard().withDatabase(new DownloadDatabaseHelper(app).getReadableDatabase()).get(PostPOJO.class, 11L));

        // A second download that the app did not start, used to check that completions of foreign
        // downloads are not recorded.
        long other = manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other.mp4"))
                .setDestinationInExternalPublicDir("Download", "other.mp4"));
        // The app's request has id 0. Both downloads are marked successful before their completion
        // broadcasts are sent.
        for (long id : new long[]{0, other}) {
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // The downloaded file is created on disk, and the idle lets the receivers act on the
        // broadcasts.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        Host.idle(100);
        // Finished downloads are recorded in the "DOWNLOAD" preferences under their file name, and
        // the foreign one is not recorded.
        assertTrue(app.getSharedPreferences("DOWNLOAD", 0).contains("Up elvaren 720p.mp4"));
        assertFalse(app.getSharedPreferences("DOWNLOAD", 0).contains("other.mp4"));
        // A finished download with no post in the database is listed by its file.
        File bolt = new File(file.getParentFile(), "Bolt elvaren.mp4");
        // Bolt has a file and a preference entry but no database row, so it reaches the list from
        // the file alone.
        assertTrue(bolt.createNewFile());
        app.getSharedPreferences("DOWNLOAD", 0).edit().putBoolean(bolt.getName(), true).commit();

        MainActivity main = tab(R.id.navigation_downloads);
        RecyclerView list = main.findViewById(R.id.activity_main_rv);
        // The downloads tab lists two cards: Up from the database and Bolt from its file.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder first = Host.row(list, 0);
        // The Bolt card carries a post with a null ID, so the click goes to whichever card holds
        // Up.
        RecyclerView.ViewHolder second = Host.row(list, 1);
        (MainActivity.downloads.get(0).getID() == null ? second : first).itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // A downloaded post plays from its local file path, not from its stream URL.
        assertEquals(file.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.activity_player_video)).getVideoPath());

        // Once the card above is deleted, the card below still plays its own post.
        Post below = MainActivity.downloads.get(1);
        // The post of the lower card is remembered before the card above it is deleted.
        first.itemView.findViewById(R.id.card_item_overflow).performClick();
        Host.choosePopupItem(0);
        // After the deletion, the lower holder's click must still pass its own post, not one read
        // from a stale position.
        second.itemView.performClick();
        assertEquals(below.getEnname().getValue(), ((Post) shadowOf(main).getNextStartedActivity().getParcelableExtra("post")).getEnname().getValue());
        second.itemView.findViewById(R.id.card_item_overflow).performClick();
        Host.choosePopupItem(0);
        // Deleting a card also deletes its file from storage.
        assertFalse(file.exists());
        assertFalse(bolt.exists());
        assertTrue(MainActivity.downloads.isEmpty());
    }

    @Test
    public void playShowsTheAdThenPlaysTheLowestStream() {
        DetailsActivity activity = details(up);
        activity.findViewById(R.id.activity_details_play).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), ad.getComponent().getClassName());

        VideoAdActivity adActivity = Robolectric.buildActivity(VideoAdActivity.class, ad).setup().get();
        Intent play = shadowOf(adActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The ad is done with: back leaves the player for the details, and a late callback opens
        // no second player.
        assertTrue(adActivity.isFinishing());
        // A dismiss callback arriving after the ad has already handed off must start no second
        // player.
        adActivity.vastDismiss();
        assertNull(shadowOf(adActivity).getNextStartedActivity());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // Playback after the ad uses the 720p URL, the lowest stream that post 11 has.
        assertEquals(up.getOnline720p().getValue(), shadowOf((android.widget.VideoView) player.findViewById(R.id.activity_player_video)).getVideoPath());
        // The play event is checked through the log entries that Robolectric captures under the
        // FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("played_a_movie")));
    }
}
