package ir.elvaren.elvaren;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import catalog.CatalogServer;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.views.home.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in catalogue with the app's caches emptied, and waiting on the
 * main looper as the device would run it.
 */
public final class Host {

    public static CatalogServer catalog() throws Exception {
        CatalogServer server = CatalogServer.start();
        server.failing.clear();
        Arrays.fill(APIUtils.cached, null);
        APIUtils.cinematic = null;
        MainActivity.favorites.clear();
        MainActivity.downloads.clear();
        return server;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper for a while, for work that should not happen. */
    public static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The stand-in's post with this ID, as the app receives it. */
    public static Post post(int id) throws Exception {
        ElvarenAPI api = APIUtils.getService(RuntimeEnvironment.getApplication().getCacheDir());
        for (int page = 1; page <= 3; page++) {
            for (Post post : api.getListing(APIUtils.getListingEndPoint(page)).execute().body().getPosts()) {
                if (post.getID() == id) {
                    return post;
                }
            }
        }
        throw new AssertionError("no post " + id);
    }

    /** Clicks an item of the popup menu that is showing. */
    public static void choosePopupItem(int position) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, position, 0);
    }

    /**
     * Scrolls the list to the row and waits until it is laid out. A row above that fills in late
     * can push it off the screen again, so it scrolls again while the row is not there.
     */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position);
    }
}
