/*
 * Feeds the home screen's vertical list: position 0 is a header card carousel, and each later
 * position is a titled horizontal strip of posts loaded from one endpoint. titles, addresses and
 * firebaseTitles are parallel arrays indexed by row - 1. APIUtils.cached uses the same index as a
 * shared listing cache, so a row is fetched over the network only while its slot is empty. The
 * header reads slot getItemCount() - 1, which is 10 and points at the featured endpoint. Category
 * fetches are bracketed by requestStart and requestStop on MainActivity. Tapping a strip item
 * opens the details screen, and tapping a strip's more link opens the category screen.
 */
package ir.elvaren.elvaren.views.home;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ir.elvaren.elvaren.ElvarenAPI;
import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Listing;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.FirebaseUtils;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.utils.PostUtils;
import ir.elvaren.elvaren.views.category.CategoryActivity;
import ir.elvaren.elvaren.views.category.CategoryAdapter;
import ir.elvaren.elvaren.views.details.DetailsActivity;
import ir.elvaren.elvaren.views.home.featured.CardPagerAdapter;
import ir.elvaren.elvaren.views.home.featured.ShadowTransformer;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Strip headings for rows 1 to 10. Their count sets getItemCount and with it the header's
     * cache slot, so a new title needs matching entries at the same index in addresses and
     * firebaseTitles.
     */
    public static String[] titles = {"دوبله فارسی",
                                     "پرفروش‌ترین‌های تاریخ",
            "جدیدترین",
            "نامزد‌های اسکار",
            "انیمیشن‌های کوتاه",
            "کمپانی دیزنی",
            "کمپانی پیکسار",
            "کمپانی دریم‌ورکز",
            "مناسب همه‌ی گروه‌های سنی",
            "مناسب سنین بالای ۸",};

    /**
     * First-page endpoints, built once when the class loads. Index i feeds the strip for row i +
     * 1, and index 10 (titles.length) is the one the header carousel reads.
     */
    public static String[] addresses = {APIUtils.getDubbedEndPoint(1),
                                        APIUtils.getBoxOfficeEndPoint(1),
            APIUtils.getListingEndPoint(1),
            APIUtils.getOscarEndPoint(1),
            APIUtils.getShortEndPoint(1),
            APIUtils.getCompanyEndPoint("walt%20disney", 1),
            APIUtils.getCompanyEndPoint("pixar", 1),
            APIUtils.getCompanyEndPoint("dreamworks", 1),
            APIUtils.getAgeEndPoint("G", 1),
            APIUtils.getAgeEndPoint("PG", 1),
            APIUtils.getFeaturedEndPoint(1),
            APIUtils.getSearchEndPoint("Lego", 1),};


    /**
     * Analytics event names logged when a strip item is tapped, indexed like titles.
     */
    static String[] firebaseTitles = {"dubbed_clicked",
            "boxoffice_clicked",
            "latest_clicked",
            "oscar_clicked",
            "short_clicked",
            "disney_clicked",
            "pixar_clicked",
            "dreamworks_clicked",
            "g_rated_clicked",
            "pg_rated_clicked",};


    private MainActivity context;
    /**
     * Shared by every strip's inner RecyclerView so that post views can be recycled across strips
     * instead of per strip.
     */
    RecyclerView.RecycledViewPool viewPool;

    PostAdapter(MainActivity context) {
        this.context = context;
        viewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 inflates a category strip and any other type inflates the header pager, matching
        // getItemViewType.
        View main = inflater.inflate(viewType == 0? R.layout.activity_main_rv_item : R.layout.activity_main_pager,
                parent, false);

        RecyclerView.ViewHolder holder;

        if(viewType == 0) {
            holder = new CategoryHolder(main);
            ((CategoryHolder) holder).bucketRV.setRecycledViewPool(viewPool);
        } else {
            // The header holder keeps the activity itself, unlike strip holders, which use their
            // views' contexts.
            holder = new HeaderHolder(main, context);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // row comes from getAdapterPosition rather than the position argument. It is final so the
        // callback below still indexes the same row.
        ElvarenAPI service = APIUtils.getService(getContext().getCacheDir());
        if(holder.getItemViewType() == 0) {
            final int row = holder.getAdapterPosition();
            ((CategoryHolder) holder).title.setText(titles[row - 1]);

            FontUtils.applyYekan(context.getAssets(),
                    ((CategoryHolder) holder).title,
                    ((CategoryHolder) holder).more);

            String addr = addresses[row - 1];
            // An empty slot means no listing has been stored yet, so it is fetched; otherwise the
            // strip is drawn straight from the cache with no request.
            if (APIUtils.cached[row - 1] == null) {
                // Every branch of the callback below calls requestStop, so each start here is
                // matched once the request ends.
                context.requestStart();
                service.getListing(addr)
                        .enqueue(new Callback<Listing>() {
                             @Override
                             public void onResponse(Call<Listing> call, Response<Listing> response) {
                                 // An error answer has no body: the slot stays empty, so the next
                                 // bind retries.
                                 if (response.body() == null) {
                                     context.requestStop();
                                     return;
                                 }
                                 // The listing is cached with its posts narrowed by
                                 // PostUtils.filterPlayable, so later binds and the cached branch
                                 // reuse the filtered list.
                                 APIUtils.cached[row - 1] = response.body();
                                 APIUtils.cached[row - 1].setPosts(PostUtils.filterPlayable(
                                         APIUtils.cached[row - 1].getPosts()));
                                 // A holder reused for another row by now shows that row's posts.
                                 if (holder.getAdapterPosition() == row) {
                                     ((CategoryHolder) holder).populate(APIUtils.cached[row - 1].getPosts(), row);
                                     ((CategoryHolder) holder).bucketRV.setRecycledViewPool(viewPool);
                                 }
                                 // onFailure leaves the slot empty too, so the next bind retries.
                                 context.requestStop();
                                 // row - 1 == 4 is the fifth strip, the short animations row; once
                                 // it is shown, the activity sets up its snackbar. The cached
                                 // branch below does the same.
                                 if(row - 1 == 4)
                                     context.setupSnackbar();
                             }

                             @Override
                             public void onFailure(Call<Listing> call, Throwable t) {
                                 context.requestStop();
                             }
                         }
                        );
            } else {
                ((CategoryHolder) holder).populate(APIUtils.cached[row - 1].getPosts(), row);
                context.requestStop();
                if(row - 1 == 4)
                    context.setupSnackbar();
            }
        } else {
            // Header branch: slot getItemCount() - 1, that is 11 - 1 = 10, holds the featured
            // listing. Unlike strips, it is cached unfiltered and does not call requestStart or
            // requestStop.
            if (APIUtils.cached[getItemCount() - 1] == null) {
                service.getListing(addresses[getItemCount() - 1]).enqueue(new Callback<Listing>() {
                    @Override
                    public void onResponse(Call<Listing> call, Response<Listing> response) {
                        // An error answer has no body: the slot stays empty for the next bind.
                        if (response.body() == null) {
                            return;
                        }
                        APIUtils.cached[getItemCount() - 1] = response.body();
                        ((HeaderHolder)holder).setPosts(response.body().getPosts());
                    }

                    // A failed header fetch leaves the slot empty and the pager without an adapter
                    // until the next bind.
                    @Override
                    public void onFailure(Call<Listing> call, Throwable t) {

                    }
                });
            } else {
                ((HeaderHolder)holder).setPosts(APIUtils.cached[getItemCount() - 1].getPosts());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1, the header; every other position is a type 0 strip.
        return position == 0 ? 1 : 0; // Pager should be first Listing
    }

    MainActivity getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // One header plus one strip per title: 10 + 1 = 11 items.
        return titles.length + 1;
    }

    /**
     * One strip row: a title, a more link and a horizontal inner list. The more link has no
     * listener until populate runs, and populate runs only once the row's cache slot is filled.
     */
    public static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView more;
        RecyclerView bucketRV;

        CategoryHolder(View itemView) {
            super(itemView);

            // Forces left-to-right whatever the device locale; with the reversed
            // LinearLayoutManager in populate, the first post sits at the right edge.
            ViewCompat.setLayoutDirection(itemView, ViewCompat.LAYOUT_DIRECTION_LTR);
            title = itemView.findViewById(R.id.activity_main_rv_title);
            more = itemView.findViewById(R.id.activity_main_rv_more);
            bucketRV = itemView.findViewById(R.id.activity_main_rv_bucket);
        }

        /**
         * Builds a fresh adapter and layout manager on every call, replacing whatever a recycled
         * holder showed before. row is captured for the click handlers and analytics.
         */
        void populate(final List<Post> posts, final int row) {
            CategoryBucketAdapter adapter = new CategoryBucketAdapter(posts, row);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(
                    bucketRV.getContext(), LinearLayoutManager.HORIZONTAL, true);

            bucketRV.setAdapter(adapter);
            bucketRV.setLayoutManager(manager);

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.logClickedOnMore(FirebaseAnalytics.getInstance(bucketRV.getContext()),
                            titles[row - 1]);
                    Intent intent = new Intent(bucketRV.getContext(), CategoryActivity.class);
                    intent.putExtra("cat_name", titles[row - 1]);
                    intent.putExtra("cat_url", addresses[row - 1]);
                    // The page count is read from the cache when the link is tapped, and
                    // init_posts passes the cache index rather than the posts themselves.
                    intent.putExtra("cat_max_page",
                            APIUtils.cached[row - 1].getTotalpages());
                    intent.putExtra("init_posts", row - 1);
                    bucketRV.getContext().startActivity(intent);
                }
            });
        }

        static class CategoryBucketAdapter extends RecyclerView.Adapter<CategoryAdapter.PostHolder> {
            List<Post> posts;
            int row;
            /**
             * Set once the scroll event is logged, so each adapter logs it at most once. The new
             * adapter that populate builds starts at false again.
             */
            boolean pushedPast = false;

            CategoryBucketAdapter(List<Post> posts, int row) {
                this.posts = posts;
                this.row = row;
            }

            @Override
            public CategoryAdapter.PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bucket_post, parent, false);
                // Reuses CategoryAdapter's PostHolder with the smaller bucket_post layout.
                return new CategoryAdapter.PostHolder(view);
            }

            @Override
            public void onBindViewHolder(final CategoryAdapter.PostHolder holder, final int position) {
                if(position == 5 && !pushedPast) {
                    // Sixth item bound: log once that the user scrolled into this category
                    pushedPast = true;
                    FirebaseUtils.logScrolledCategory(
                            FirebaseAnalytics.getInstance(holder.container.getContext()),
                            titles[row - 1]);
                }

                final Post post = posts.get(position);
                holder.setPost(post);

                // Replaced on every bind, because the listener captures the post bound at this
                // position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseUtils.logCategoryClicked(
                                FirebaseAnalytics.getInstance(holder.container.getContext()),
                                firebaseTitles[row - 1]);

                        Intent intent = new Intent(holder.container.getContext(), DetailsActivity.class);
                        intent.putExtra("post", post);
                        holder.container.getContext().startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // A listing with no post list gives an empty strip instead of failing on size().
                return posts == null? 0 : posts.size();
            }
        }
    }

    /**
     * Header row: a card ViewPager with a page indicator, plus a horizontal hero category list
     * that is set up once in the constructor. The pager has no adapter until setPosts is called.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ShadowTransformer transformer;
        CircleIndicator indicator;
        TextView titleTextView;
        RecyclerView recyclerView;
        MainActivity context;

        HeaderHolder(View itemView, MainActivity context) {
            super(itemView);

            this.context = context;

            ViewCompat.setLayoutDirection(itemView, ViewCompat.LAYOUT_DIRECTION_LTR);
            viewPager = itemView.findViewById(R.id.activity_main_header_viewpager);
            indicator = itemView.findViewById(R.id.activity_main_header_indicator);
            titleTextView = itemView.findViewById(R.id.activity_main_hero_category_title);

            FontUtils.applyYekan(titleTextView.getContext().getAssets(), titleTextView);

            recyclerView = itemView.findViewById(R.id.activity_main_hero_category_rv);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(recyclerView.getContext(),
                    LinearLayoutManager.HORIZONTAL, true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(new HeroCategoriesAdapter());
        }

        /**
         * Rebuilds the pager's adapter and transformer from scratch on each call, so a rebind
         * replaces the cards rather than appending to them.
         */
        void setPosts(List<Post> posts) {
            CardPagerAdapter cardAdapter = new CardPagerAdapter();

            // Reversing
            for(int i = posts.size() - 1; i >= 0; i--) {
                cardAdapter.addCardItem(posts.get(i));
            }

            viewPager.setAdapter(cardAdapter);
            transformer = new ShadowTransformer(viewPager, cardAdapter);
            viewPager.setPageTransformer(false, transformer);
            // Keeps three pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(3);
            indicator.setViewPager(viewPager);
            // Starts on the middle card: with 7 posts, 7 / 2 = 3, the fourth card of the reversed
            // list.
            int initial = posts.size() / 2;
            viewPager.setCurrentItem(initial);
            // Small fake drag shortly after setup
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // fakeDragBy throws if beginFakeDrag did not start a drag, for example during
                    // a real touch drag; the exception is only printed and the pager is left where
                    // it is.
                    try {
                        viewPager.beginFakeDrag();
                        viewPager.fakeDragBy(5);
                        viewPager.endFakeDrag();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }
    }
}
