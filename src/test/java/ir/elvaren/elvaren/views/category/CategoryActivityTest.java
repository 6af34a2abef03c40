package ir.elvaren.elvaren.views.category;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import catalog.CatalogServer;
import ir.elvaren.elvaren.Host;
import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.views.home.PostAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void pagesThroughTheCategoryUntilItEnds() throws Exception {
        CatalogServer catalog = Host.catalog();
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
        assertEquals("/?api&type=listing&pagenum=1", catalog.requests.get(before));

        for (int i = 0; i < 6 && adapter.getItemCount() > adapter.getCount(); i++) {
            Host.row(grid, adapter.getCount() - 1);
            Host.idle(300);
        }
        // All 22 playable posts of the 3 pages, each once, and no loading row left.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((CategoryAdapter.PostHolder) Host.row(grid, i)).textView.getText().toString());
        }
        assertEquals(22, shown.size());
        assertEquals(22, adapter.getCount());
        assertEquals(adapter.getCount(), adapter.getItemCount());

        int sent = catalog.requests.size();
        Host.row(grid, adapter.getCount() - 1);
        Host.idle(300);
        assertEquals(sent, catalog.requests.size());
    }
}
