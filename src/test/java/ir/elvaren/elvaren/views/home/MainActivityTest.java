/*
 * Tests the home activity's list. Row 0 is the featured header pager, and rows 1 to 10 are
 * category rows titled by PostAdapter.titles, with each row n loading listing n-1 into
 * APIUtils.cached. The tests cover the "more" and card clicks, a start whose listings fail, a late
 * answer reaching a recycled row, the categories tab and paged search. The catalogue server's
 * request log and failing map are shared with the other tests, so each check counts requests from
 * its own starting point.
 */
package ir.elvaren.elvaren.views.home;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import catalog.CatalogServer;
import ir.elvaren.elvaren.Host;
import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.views.category.CategoryActivity;
import ir.elvaren.elvaren.views.category.CategoryAdapter;
import ir.elvaren.elvaren.views.details.DetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private CatalogServer catalog;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void launch() throws Exception {
        catalog = Host.catalog();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.activity_main_rv);
    }

    /**
     * Collects the Farsi names in list order, so the assertions also check the ordering.
     */
    private static List<String> names(List<Post> posts) {
        List<String> names = new ArrayList<>();
        for (Post post : posts) {
            names.add(post.getFaname().getValue());
        }
        return names;
    }

    @Test
    public void homeShowsTheCategoriesAndTheFeaturedPager() throws Exception {
        // Row n shows titles[n-1], because row 0 is the header.
        for (int row = 1; row <= 10; row++) {
            assertEquals(PostAdapter.titles[row - 1], ((PostAdapter.CategoryHolder) Host.row(list, row)).title.getText().toString());
        }

        // Disney row: its playable posts only, newest first, shown right to left.
        PostAdapter.CategoryHolder disney = (PostAdapter.CategoryHolder) Host.row(list, 6);
        // Row 6 shows titles[5]. The wait covers both the adapter's arrival and the binding of its
        // first card.
        Host.waitFor(() -> disney.bucketRV.getAdapter() != null && disney.bucketRV.findViewHolderForAdapterPosition(0) != null);
        PostAdapter.CategoryHolder.CategoryBucketAdapter bucket = (PostAdapter.CategoryHolder.CategoryBucketAdapter) disney.bucketRV.getAdapter();
        // Only playable posts appear, ordered newest first.
        assertEquals(Arrays.asList("پرنسس‌های دیزنی لگویی", "منجمد", "شیر شاه"), names(bucket.posts));

        disney.more.performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
        // The "more" intent carries the row's listing address, its cache index as init_posts (5
        // for row 6) and cat_max_page 1.
        assertEquals(PostAdapter.addresses[5], more.getStringExtra("cat_url"));
        assertEquals(5, more.getIntExtra("init_posts", -1));
        assertEquals(1, more.getIntExtra("cat_max_page", -1));

        ((CategoryAdapter.PostHolder) disney.bucketRV.findViewHolderForAdapterPosition(0)).container.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first Disney card is post 25, and the click passes it as the "post" extra.
        assertEquals(25, ((Post) details.getParcelableExtra("post")).getID().intValue());

        PostAdapter.HeaderHolder header = (PostAdapter.HeaderHolder) Host.row(list, 0);
        Host.waitFor(() -> header.viewPager.getAdapter() != null);
        PagerAdapter cards = header.viewPager.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cards.getCount(); i++) {
            View card = (View) cards.instantiateItem(new FrameLayout(activity), i);
            shown.add(((TextView) card.findViewById(R.id.featured_card_name)).getText().toString());
        }
        assertEquals(Arrays.asList("شیر شاه", "شرک", "پاندای کونگ‌فوکار", "بالا", "منجمد"), shown);
        // The pager opens on item 2, the middle of the five featured cards.
        assertEquals(2, header.viewPager.getCurrentItem());
    }

    @Test
    public void homeStartsWhenListingsAnswerWithAnError() throws Exception {
        // The next start finds the featured posts, the hero card's cover and the last row failing.
        Host.waitFor(() -> APIUtils.cached[10] != null && APIUtils.cinematic != null);
        // The wait above lets the first start finish storing these values, so that clearing them
        // is not undone by a late answer to that start.
        APIUtils.cached[10] = null;
        APIUtils.cinematic = null;
        // Requests containing these substrings get a 500 answer. They are the featured posts, the
        // "سینمایی" tag listing behind cinematic, and the age=PG listing of the last row.
        catalog.failing.put("featured_posts", 500);
        catalog.failing.put("tag=سینمایی", 500);
        catalog.failing.put("age=PG", 500);
        int sent = catalog.requests.size();
        RecyclerView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.activity_main_rv);
        PostAdapter.HeaderHolder header = (PostAdapter.HeaderHolder) Host.row(home, 0);
        // Bringing row 10 into view sends its age=PG request.
        Host.row(home, 10);
        // The wait ends once the age=PG request has been sent since this test's count, and the
        // idle lets all three error answers be handled.
        Host.waitFor(() -> new ArrayList<>(catalog.requests).stream().skip(sent).anyMatch(r -> r.contains("age=PG")));
        Host.idle(500);
        // Errors leave the header without an adapter and the caches null instead of filling them.
        assertNull(header.viewPager.getAdapter());
        assertNull(APIUtils.cinematic);
        assertNull(APIUtils.cached[9]);
    }

    @Test
    public void aLateCategoryAnswerLeavesItsReusedRowAlone() throws Exception {
        // Row 1's posts are on their way when its row is reused for row 10, whose posts are in.
        APIUtils.cached[9] = APIUtils.getService(activity.getCacheDir()).getListing(PostAdapter.addresses[9]).execute().body();
        // Row 10 binds at once from cached[9], filled just before, while clearing cached[0] makes
        // row 1 send a request.
        APIUtils.cached[0] = null;
        // A separate RecyclerView with a view cache size of 0 sends rows that scroll off straight
        // to the recycled pool, so a later row reuses their holder.
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        rows.setItemViewCacheSize(0);
        rows.setAdapter(new PostAdapter(activity));
        RecyclerView.ViewHolder first = show(rows, 1);
        show(rows, 5);
        // Showing rows 1, 5 and 10 in turn makes row 10 reuse row 1's holder, and assertSame
        // confirms that.
        assertSame(first, show(rows, 10));
        Host.waitFor(() -> APIUtils.cached[0] != null);
        Host.idle(300);
        // After row 1's answer arrives, the reused holder's bucket adapter still belongs to row
        // 10.
        assertEquals(10, ((PostAdapter.CategoryHolder.CategoryBucketAdapter) ((PostAdapter.CategoryHolder) first).bucketRV.getAdapter()).row);
    }

    /** Lays the rows out at once, with just the one row on the screen. */
    private static RecyclerView.ViewHolder show(RecyclerView rows, int position) {
        // scrollToPosition only requests a layout, so measure and layout are run by hand to create
        // the holders synchronously. With an exact height of 50, a row out of view is not laid
        // out.
        rows.scrollToPosition(position);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 50);
        return rows.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void categoriesTabOpensACategory() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_navigation)).setSelectedItemId(R.id.navigation_categories);
        // The categories tab lists 10 category cards.
        assertEquals(10, list.getAdapter().getItemCount());

        ImageView poster = ((ir.elvaren.elvaren.views.home.CategoryAdapter.CategoryTitleHolder) Host.row(list, 4)).poster;
        // The card's own cover from res/drawable replaces the placeholder.
        Host.waitFor(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.cover_placehoder);
        // The card at position 4 opens CategoryActivity with init_posts 4, so the position doubles
        // as the cache index.
        poster.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("init_posts", -1));
    }

    @Test
    public void searchShowsResultsPageByPage() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_navigation)).setSelectedItemId(R.id.navigation_search);
        // Requests are counted before the queries, so only this test's search requests are
        // counted.
        int sent = catalog.requests.size();
        activity.searchView.setQuery("", true);
        activity.searchView.setQuery("Lego", true);
        Host.waitFor(() -> list.getAdapter() instanceof SearchItemsAdapter);
        SearchItemsAdapter results = (SearchItemsAdapter) list.getAdapter();
        // The empty query sent nothing: Lego's is the only search request.
        assertEquals(1, catalog.requests.subList(sent, catalog.requests.size()).stream().filter(r -> r.contains("search=")).count());
        // The first results page holds 9 posts.
        assertEquals(9, results.getCount());
        // A card bound again to a post with no duration shows no date and duration.
        SearchItemsAdapter.CardHolder card = (SearchItemsAdapter.CardHolder) Host.row(list, 0);
        // A post with only denullify applied has an empty duration and date, and binding it must
        // blank the line rather than keep the old text.
        Post undated = new Post();
        undated.denullify();
        card.setPost(undated);
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.card_item_time_and_date)).getText().toString());
        // The search is logged as "search search_term=Lego" under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("search search_term=Lego")));

        // Showing the last item, the loading row, requests the next page, which brings the count
        // to 12 and removes the loading row.
        Host.row(list, results.getItemCount() - 1);
        Host.waitFor(() -> results.getCount() == 12);
        assertEquals(12, results.getItemCount());
    }
}
