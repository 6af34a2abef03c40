/*
 * Runs CategoryActivity with the intent that a home "more" click sends, against the local
 * catalogue server. The server's requests list keeps growing across tests, so each check first
 * records its size and reads only later entries. One test pages to the end of the newest-posts
 * category. The other makes pages fail through the server's failing map, keyed by a substring of
 * the request and valued by a status, and checks that a failed page is fetched again.
 */
package ir.elvaren.elvaren.views.category;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import catalog.CatalogServer;
import ir.elvaren.elvaren.Host;
import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.views.home.PostAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void pagesThroughTheCategoryUntilItEnds() throws Exception {
        CatalogServer catalog = Host.catalog();
        // The count of requests already made, so that the first request this test causes is at
        // index before.
        int before = catalog.requests.size();
        // What a home "more" click sends for the newest posts, with nothing cached yet.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("cat_name", PostAdapter.titles[2])
                .putExtra("cat_url", PostAdapter.addresses[2])
                .putExtra("init_posts", 2);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, more).setup().get();
        RecyclerView grid = activity.findViewById(R.id.activity_category_rv);
        Host.waitFor(() -> grid.getAdapter() != null);
        CategoryAdapter adapter = (CategoryAdapter) grid.getAdapter();
        // Nothing is cached for slot 2, so the activity itself asks for page 1 of that category.
        assertEquals("/?api&type=listing&pagenum=1", catalog.requests.get(before));

        // The item count exceeds getCount while a loading row is appended. Each pass shows the
        // last post to trigger the next page, and 6 passes caps the loop if paging never ends.
        for (int i = 0; i < 6 && adapter.getItemCount() > adapter.getCount(); i++) {
            Host.row(grid, adapter.getCount() - 1);
            // Lets the asynchronous answer be delivered and bound before the next check.
            Host.idle(300);
        }
        // All 22 playable posts of the 3 pages, each once, and no loading row left.
        Set<String> shown = new HashSet<>();
        // The names go into a set, so a post shown twice would leave fewer than 22 entries.
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((CategoryAdapter.PostHolder) Host.row(grid, i)).textView.getText().toString());
        }
        assertEquals(22, shown.size());
        assertEquals(22, adapter.getCount());
        // Equal counts mean no loading row is left after the last page.
        assertEquals(adapter.getCount(), adapter.getItemCount());

        int sent = catalog.requests.size();
        Host.row(grid, adapter.getCount() - 1);
        Host.idle(300);
        // Showing the last row after the final page sends no further request.
        assertEquals(sent, catalog.requests.size());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        CatalogServer catalog = Host.catalog();
        Intent more = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("cat_name", PostAdapter.titles[2])
                .putExtra("cat_url", PostAdapter.addresses[2])
                .putExtra("init_posts", 2);
        // An error answer to the first page leaves the screen empty.
        catalog.failing.put("pagenum=1", 500);
        // Requests are counted before the activity starts, so the page-1 request is the first one
        // after this point.
        int before = catalog.requests.size();
        RecyclerView empty = Robolectric.buildActivity(CategoryActivity.class, more).setup().get().findViewById(R.id.activity_category_rv);
        // After the one page-1 request, the idle lets the error answer be handled, and the grid is
        // left without an adapter.
        Host.waitFor(() -> listings(catalog, before).size() == 1);
        Host.idle(300);
        assertNull(empty.getAdapter());

        // From the cached first page, the second fails on the network; the screen is recreated.
        catalog.failing.clear();
        // Page 1 is fetched synchronously into cached[2], so the next activity starts from the
        // cache instead of requesting page 1.
        APIUtils.cached[2] = APIUtils.getService(RuntimeEnvironment.getApplication().getCacheDir()).getListing(PostAdapter.addresses[2]).execute().body();
        // Status 0 makes page 2 fail on the network rather than with an HTTP error.
        catalog.failing.put("pagenum=2", 0);
        int cached = catalog.requests.size();
        // cat_max_page 3 lets the activity page past the cached first page.
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, more.putExtra("cat_max_page", 3)).setup();
        RecyclerView grid = controller.get().findViewById(R.id.activity_category_rv);
        // Showing the last post asks for page 2, which fails.
        Host.row(grid, ((CategoryAdapter) grid.getAdapter()).getCount() - 1);
        Host.waitFor(() -> !listings(catalog, cached).isEmpty());
        Host.idle(300);
        catalog.failing.clear();
        int sent = catalog.requests.size();
        // The recreated activity must ask for page 2 again, which shows that the failed page was
        // not counted as loaded.
        controller.recreate();
        RecyclerView again = controller.get().findViewById(R.id.activity_category_rv);
        Host.row(again, ((CategoryAdapter) again.getAdapter()).getCount() - 1);
        Host.waitFor(() -> !listings(catalog, sent).isEmpty());
        assertTrue(listings(catalog, sent).get(0).endsWith("pagenum=2"));
    }

    /** The listing requests since the given count, covers left out. */
    private static List<String> listings(CatalogServer catalog, int from) {
        // The requests are copied first, so the sublist and filter work on a fixed snapshot. Only
        // entries with pagenum= are kept, which drops image requests.
        List<String> requests = new ArrayList<>(catalog.requests);
        return requests.subList(from, requests.size()).stream().filter(r -> r.contains("pagenum=")).collect(Collectors.toList());
    }
}
