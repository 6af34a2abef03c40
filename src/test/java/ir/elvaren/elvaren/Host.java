package ir.elvaren.elvaren;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import catalog.CatalogServer;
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

    /** Scrolls the list to the row and waits until it is laid out. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }
}
