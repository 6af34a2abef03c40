/*
 * Shows one category's posts in a three-column grid and loads further pages as the grid asks for
 * more. The first page comes from APIUtils.cached at the index given by the "init_posts" extra.
 * When that slot is empty, it is requested from PostAdapter.addresses at the same index instead.
 * Later pages are requested from the "cat_url" extra, with its "pagenum=1" rewritten to the next
 * page. CategoryAdapter holds the current page, which onSaveInstanceState stores so a recreated
 * screen on the cached path resumes paging from there. requestStart and requestStop drive the
 * progress bar through a shared Handler.
 */
package ir.elvaren.elvaren.views.category;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.fenverio.infiniterecyclerview.InfiniteAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Listing;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.PostUtils;
import ir.elvaren.elvaren.views.home.PostAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    SmoothProgressBar progressBar;
    Handler handler = new Handler();
    private static String[] catArgs = {
            "tag=دوبله",
            "boxoffice=top%20selling",
            "",
            "awards=نامزد%20اسکار",
            "tag=کوتاه",
            "company=walt%20disney",
            "company=pixar",
            "age=G",
            "age=PG"
    };
    /**
     * Index shared by APIUtils.cached and PostAdapter.addresses, so both arrays must describe the
     * same category at each position.
     */
    int cachePos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setTitle(getIntent().getStringExtra("cat_name"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewCompat.setLayoutDirection(toolbar, ViewCompat.LAYOUT_DIRECTION_RTL);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Used only when the first page comes from the cache; the network path takes the total
        // from the response instead.
        int totalPages = getIntent().getIntExtra("cat_max_page", 0);
        cachePos = getIntent().getIntExtra("init_posts", -1);

        recyclerView = findViewById(R.id.activity_category_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        progressBar = findViewById(R.id.activity_category_progressbar);

        int page = 1;

        // Cached posts are used as they are, while the network path below passes its posts through
        // filterPlayable.
        if(APIUtils.cached[cachePos] != null) {
            if(savedInstanceState != null) {
                // The saved page is restored only on the cached path; after a fresh request,
                // paging restarts at page 1.
                page = savedInstanceState.getInt("PAGE_NUMBER", 1);
            }
            setupRecyclerView(APIUtils.cached[cachePos].getPosts(), totalPages, page);
        } else {
            requestStart();
            APIUtils.getService(getCacheDir()).getListing(PostAdapter.addresses[cachePos]).enqueue(new Callback<Listing>() {
                @Override
                public void onResponse(Call<Listing> call, Response<Listing> response) {
                    // An error answer has no body and leaves the screen empty, as a failure does
                    if (response.body() == null) {
                        return;
                    }
                    // The total page count comes from the response, not from the "cat_max_page"
                    // extra.
                    setupRecyclerView(PostUtils.filterPlayable(response.body().getPosts()), response.body().getTotalpages(), 1);
                }

                @Override
                public void onFailure(Call<Listing> call, Throwable t) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Schedules a progress-bar stop every time the screen returns to the foreground.
        requestStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(recyclerView.getAdapter() != null) {
            // The cast holds because setupRecyclerView is the only place an adapter is set, and it
            // always sets a CategoryAdapter.
            outState.putInt("PAGE_NUMBER",((CategoryAdapter) recyclerView.getAdapter()).getPage());
        }
    }

    /**
     * Builds the adapter from the first posts and the starting page. It installs a load-more
     * listener that requests the page after the adapter's current one. The listener adds whatever
     * comes back and turns loading off once the last page has been answered.
     */
    private void setupRecyclerView(List<Post> initialPosts, int totalPages, int page) {
        requestStop();
        final CategoryAdapter adapter = new CategoryAdapter(initialPosts, page);
        adapter.setOnLoadMoreListener(new InfiniteAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestStart();
                // The page is read before the request is sent, so the response callback works from
                // the page that was asked for.
                final int currentPage = adapter.getPage();
                String addr =
                        getIntent().getStringExtra("cat_url")
                                .replace("pagenum=1", "pagenum=" + (currentPage + 1));
                APIUtils.getService(getCacheDir()).getListing(addr).enqueue(new Callback<Listing>() {
                    @Override
                    public void onResponse(Call<Listing> call, Response<Listing> response) {
                        requestStop();
                        // The page advances when it has been answered, so a failed one is asked
                        // for again.
                        adapter.incrementPage();
                        // currentPage + 1 is the page just answered. With totalPages 5, loading
                        // is switched off by the response to the page-5 request.
                        if(currentPage + 1 >= totalPages) {
                            adapter.setShouldLoadMore(false);
                        }
                        // A missing body gives null, which addPosts ignores, so the grid gains
                        // nothing from that response.
                        List<Post> posts = response.body() == null ? null : PostUtils.filterPlayable(response.body().getPosts());
                        int current = adapter.getCount();
                        adapter.addPosts(posts);
                        // accum counts only the posts actually added after duplicates are dropped.
                        // For example, with 30 posts shown and 12 returned, 2 of them already
                        // present, current is 30 and accum is 10.
                        int accum = adapter.getCount() - current;
                        adapter.moreDataLoaded(current, accum);
                    }

                    @Override
                    public void onFailure(Call<Listing> call, Throwable t) {
                        requestStop();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The stop runs 500 ms after the call and a start runs 50 ms after its call. So a start and
     * stop requested together still show the bar for about 450 ms.
     */
    public void requestStop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.progressiveStop();
            }
        }, 500);
    }

    public void requestStart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.progressiveStart();
            }
        }, 50);
    }
}
