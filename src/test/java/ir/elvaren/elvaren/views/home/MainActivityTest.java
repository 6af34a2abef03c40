package ir.elvaren.elvaren.views.home;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import catalog.CatalogServer;
import ir.elvaren.elvaren.Host;
import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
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

    private static List<String> names(List<Post> posts) {
        List<String> names = new ArrayList<>();
        for (Post post : posts) {
            names.add(post.getFaname().getValue());
        }
        return names;
    }

    @Test
    public void homeShowsTheCategoriesAndTheFeaturedPager() throws Exception {
        for (int row = 1; row <= 10; row++) {
            assertEquals(PostAdapter.titles[row - 1], ((PostAdapter.CategoryHolder) Host.row(list, row)).title.getText().toString());
        }

        // Disney row: its playable posts only, newest first, shown right to left.
        PostAdapter.CategoryHolder disney = (PostAdapter.CategoryHolder) Host.row(list, 6);
        Host.waitFor(() -> disney.bucketRV.getAdapter() != null && disney.bucketRV.findViewHolderForAdapterPosition(0) != null);
        PostAdapter.CategoryHolder.CategoryBucketAdapter bucket = (PostAdapter.CategoryHolder.CategoryBucketAdapter) disney.bucketRV.getAdapter();
        assertEquals(Arrays.asList("پرنسس‌های دیزنی لگویی", "منجمد", "شیر شاه"), names(bucket.posts));

        disney.more.performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(PostAdapter.addresses[5], more.getStringExtra("cat_url"));
        assertEquals(5, more.getIntExtra("init_posts", -1));
        assertEquals(1, more.getIntExtra("cat_max_page", -1));

        ((CategoryAdapter.PostHolder) disney.bucketRV.findViewHolderForAdapterPosition(0)).container.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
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
        assertEquals(2, header.viewPager.getCurrentItem());
    }

    @Test
    public void categoriesTabOpensACategory() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_navigation)).setSelectedItemId(R.id.navigation_categories);
        assertEquals(10, list.getAdapter().getItemCount());

        ImageView poster = ((ir.elvaren.elvaren.views.home.CategoryAdapter.CategoryTitleHolder) Host.row(list, 4)).poster;
        // The card's own cover from res/drawable replaces the placeholder.
        Host.waitFor(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.cover_placehoder);
        poster.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("init_posts", -1));
    }

    @Test
    public void searchShowsResultsPageByPage() throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_navigation)).setSelectedItemId(R.id.navigation_search);
        int sent = catalog.requests.size();
        activity.searchView.setQuery("", true);
        activity.searchView.setQuery("Lego", true);
        Host.waitFor(() -> list.getAdapter() instanceof SearchItemsAdapter);
        SearchItemsAdapter results = (SearchItemsAdapter) list.getAdapter();
        // The empty query sent nothing: Lego's is the only search request.
        assertEquals(1, catalog.requests.subList(sent, catalog.requests.size()).stream().filter(r -> r.contains("search=")).count());
        assertEquals(9, results.getCount());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("search search_term=Lego")));

        Host.row(list, results.getItemCount() - 1);
        Host.waitFor(() -> results.getCount() == 12);
        assertEquals(12, results.getItemCount());
    }
}
