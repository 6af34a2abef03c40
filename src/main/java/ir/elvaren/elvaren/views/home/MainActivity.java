/*
 * Shows one RecyclerView whose adapter changes with the bottom navigation tab: home posts,
 * categories, search results, favorites or downloads. The static favorites and downloads lists are
 * shared with other screens, and two loaders refill them in place in onLoadFinished. A submitted
 * search asks the API for page 1, keeps the playable posts and builds a paging SearchItemsAdapter
 * that fetches further pages as the user scrolls. requestStart and requestStop drive the progress
 * bar through a Handler with short delays.
 */
package ir.elvaren.elvaren.views.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.fenverio.infiniterecyclerview.InfiniteAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Listing;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.FirebaseUtils;
import ir.elvaren.elvaren.utils.PostUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: one list under a bottom navigation with the home, categories, search, favorites
 * and downloads tabs.
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Post>> {

    /**
     * Loader IDs. DOWNLOADS_LOADER is also the request code for the downloads tab's permission
     * request.
     */
    private static final int FAVORITES_LOADER = 0;
    private static final int DOWNLOADS_LOADER = 1;

    /**
     * The lists that FavoriteAdapter and DownloadAdapter show and delete from; loaders refill them
     * in place.
     */
    public static List<Post> favorites = new ArrayList<>();
    public static List<Post> downloads = new ArrayList<>();

    RecyclerView recyclerView;
    SmoothProgressBar progressBar;
    SearchView searchView;
    /**
     * Created on the main thread as the activity is built, so the posted progress-bar calls run on
     * the main looper.
     */
    Handler handler = new Handler();
    private PostAdapter postAdapter;
    /**
     * Stays null until the first search response arrives, so the search tab shows no adapter
     * before then.
     */
    private SearchItemsAdapter searchAdapter;
    private boolean snackbarShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.activity_main_toolbar));

        progressBar = findViewById(R.id.activity_main_progressbar);
        recyclerView = findViewById(R.id.activity_main_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Built once and reused each time the home tab is shown, so its loaded content stays
        // across tab switches.
        postAdapter = new PostAdapter(this);

        searchView = findViewById(R.id.activity_main_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; only a
                // submit starts a search.
                return false;
            }
        });

        BottomNavigationView navigation = findViewById(R.id.activity_main_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
        // Shows the home tab at start, since no selection event fires for it.
        showTab(R.id.navigation_home);
    }

    private void showTab(int id) {
        // setupSearchAdapter checks this visibility to tell whether the search tab is showing.
        searchView.setVisibility(id == R.id.navigation_search ? View.VISIBLE : View.GONE);
        if (id == R.id.navigation_home) {
            recyclerView.setAdapter(postAdapter);
        } else if (id == R.id.navigation_categories) {
            recyclerView.setAdapter(new CategoryAdapter());
        } else if (id == R.id.navigation_search) {
            recyclerView.setAdapter(searchAdapter);
        } else if (id == R.id.navigation_favorites) {
            // The adapter wraps the shared list. The restarted loader refills that list and
            // notifies the adapter in onLoadFinished, so until then it shows what the list already
            // holds.
            recyclerView.setAdapter(new FavoriteAdapter(favorites));
            getSupportLoaderManager().restartLoader(FAVORITES_LOADER, null, this);
        } else if (id == R.id.navigation_downloads) {
            recyclerView.setAdapter(new DownloadAdapter(downloads));
            // If either storage permission is missing, both are requested. The loader restarts at
            // once anyway, and again in onRequestPermissionsResult after the user answers.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, DOWNLOADS_LOADER);
            }
            getSupportLoaderManager().restartLoader(DOWNLOADS_LOADER, null, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loader is restarted whether the permission was granted or not.
        if (requestCode == DOWNLOADS_LOADER) {
            getSupportLoaderManager().restartLoader(DOWNLOADS_LOADER, null, this);
        }
    }

    private void search(String query) {
        // Blank or whitespace-only queries send no request and are not logged.
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        FirebaseUtils.logSearch(FirebaseAnalytics.getInstance(this), query);
        requestStart();
        APIUtils.getService(getCacheDir()).getListing(APIUtils.getSearchEndPoint(query, 1)).enqueue(new Callback<Listing>() {
            @Override
            public void onResponse(Call<Listing> call, Response<Listing> response) {
                requestStop();
                // A missing body gives an empty list and zero pages, so the old results are still
                // replaced, with no results and loading more turned off.
                List<Post> posts = response.body() == null ? new ArrayList<Post>() : PostUtils.filterPlayable(response.body().getPosts());
                int totalPages = response.body() == null ? 0 : response.body().getTotalpages();
                setupSearchAdapter(posts, query, totalPages);
            }

            @Override
            public void onFailure(Call<Listing> call, Throwable t) {
                requestStop();
            }
        });
    }

    /**
     * Each search builds a new adapter starting at page 1, which drops the paging state of the
     * earlier query. Loading more is on only when there is more than one page; with totalPages 3
     * it fetches pages 2 and 3 and stops after page 3 answers.
     */
    private void setupSearchAdapter(List<Post> posts, final String query, final int totalPages) {
        final SearchItemsAdapter adapter = new SearchItemsAdapter(posts, 1);
        adapter.setShouldLoadMore(totalPages > 1);
        adapter.setOnLoadMoreListener(new InfiniteAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestStart();
                // nextPage is captured before the counter moves, so the callback checks the page
                // it actually asked for.
                final int nextPage = adapter.getPage() + 1;
                adapter.incrementPage();
                APIUtils.getService(getCacheDir()).getListing(APIUtils.getSearchEndPoint(query, nextPage)).enqueue(new Callback<Listing>() {
                    @Override
                    public void onResponse(Call<Listing> call, Response<Listing> response) {
                        requestStop();
                        // For totalPages 3, the response for nextPage 3 turns loading more off.
                        if (nextPage >= totalPages) {
                            adapter.setShouldLoadMore(false);
                        }
                        // The count before the new posts are added gives the start and size of the
                        // inserted range, and moreDataLoaded lets the adapter load again. With 20
                        // posts and 8 new playable ones this is (20, 8); a null body gives (20,
                        // 0).
                        int current = adapter.getCount();
                        if (response.body() != null) {
                            adapter.addPosts(PostUtils.filterPlayable(response.body().getPosts()));
                        }
                        adapter.moreDataLoaded(current, adapter.getCount() - current);
                    }

                    @Override
                    public void onFailure(Call<Listing> call, Throwable t) {
                        requestStop();
                    }
                });
            }
        });
        searchAdapter = adapter;
        // If the search field is hidden, another tab is showing, and the adapter is kept for the
        // next time the search tab opens.
        if (searchView.getVisibility() == View.VISIBLE) {
            recyclerView.setAdapter(adapter);
        }
    }

    @NonNull
    @Override
    public Loader<List<Post>> onCreateLoader(int id, Bundle args) {
        // Any ID other than FAVORITES_LOADER gets the downloads loader.
        return id == FAVORITES_LOADER ? new FavoritesFetcher(this) : new DownloadsFetcher(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Post>> loader, List<Post> data) {
        // The data is copied into the shared list instead of replacing the list, because adapters
        // and other screens hold this same list object.
        List<Post> target = loader.getId() == FAVORITES_LOADER ? favorites : downloads;
        target.clear();
        target.addAll(data);
        // Either list adapter is notified, whichever loader finished; the adapters of other tabs
        // are left alone.
        if (recyclerView.getAdapter() instanceof FavoriteAdapter || recyclerView.getAdapter() instanceof DownloadAdapter) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Post>> loader) {
    }

    /**
     * Shown once, when the fifth home category is filled.
     */
    public void setupSnackbar() {
        // The flag belongs to this activity instance, so a recreated activity can show the message
        // again.
        if (snackbarShown) {
            return;
        }
        snackbarShown = true;
        Snackbar.make(recyclerView, "برای دیدن همه‌ی فیلم‌های یک دسته، «بیشتر» را بزنید", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Stops the bar after 500 ms. If start and stop are requested at the same moment, the start at
     * 50 ms still runs first, and the bar shows briefly.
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
