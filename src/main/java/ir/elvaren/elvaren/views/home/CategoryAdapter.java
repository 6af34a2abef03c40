/*
 * Shows the fixed category list on the main screen, one row per title, each with a large poster
 * and two small copies of the same image. Rows are matched by position across titles, addresses
 * and POSTER_DRAWABLES, so these arrays must stay in the same order. Position 2 has no bundled
 * drawable; its image is the first post's cover from APIUtils.cinematic, which is fetched over the
 * network and then kept in that static field. Tapping a poster logs the category to Firebase
 * Analytics and opens CategoryActivity with the title, the first-page endpoint and, when
 * APIUtils.cached holds that category, its page count.
 */
package ir.elvaren.elvaren.views.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Listing;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.FirebaseUtils;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.views.category.CategoryActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An adapter with its static holder, which is used in
 * the list of categories in the main activity
 */

class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryTitleHolder> {
    /**
     * Row titles shown to the user and also sent as the analytics value and the cat_name extra;
     * their count sets the number of rows.
     */
    public static String[] titles = {
            "دوبله فارسی", "پرفروش‌ترین‌های تاریخ",
            "جدیدترین", "نامزد‌های اسکار", "انیمیشن‌های کوتاه",
            "کمپانی دیزنی", "کمپانی پیکسار",
            "کمپانی دریم‌ورکز", "مناسب همه‌ی گروه‌های سنی",
            "مناسب سنین بالای ۸"
    };

    /**
     * First-page endpoint for each category, passed as cat_url; entry i belongs to titles[i].
     */
    public static String[] addresses = {
            APIUtils.getDubbedEndPoint(1), APIUtils.getBoxOfficeEndPoint(1),
            APIUtils.getListingEndPoint(1), APIUtils.getOscarEndPoint(1), APIUtils.getShortEndPoint(1),
            APIUtils.getCompanyEndPoint("walt%20disney", 1), APIUtils.getCompanyEndPoint("pixar", 1),
            APIUtils.getCompanyEndPoint("dreamworks", 1), APIUtils.getAgeEndPoint("G", 1),
            APIUtils.getAgeEndPoint("PG", 1), APIUtils.getFeaturedEndPoint(1)
    };


    /**
     * Bundled cover for each row by position; the -1 at index 2 marks the row whose cover comes
     * from the network, and it is never loaded because that row takes the else branch below.
     */
    private static int[] POSTER_DRAWABLES = {
            R.drawable.cover_dubbed, R.drawable.cover_boxoffice, -1,
            R.drawable.cover_oscars, R.drawable.cover_short,
            R.drawable.cover_disney, R.drawable.cover_pixar, R.drawable.cover_dreamworks,
            R.drawable.cover_g, R.drawable.cover_pg,
    };

    @Override
    public CategoryTitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_category, parent, false);
        return new CategoryTitleHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryTitleHolder holder, int position) {
        // p is read once here and captured by the click listener, so a tap opens the category this
        // row was bound to.
        int p = holder.getAdapterPosition();

        // Holders are recycled, so each branch sets both the tint and the images; without clearing
        // the filter here, a holder last used for row 2 would keep its orange tint.
        if (holder.getAdapterPosition() != 2) {
            holder.poster.setColorFilter(null);
            holder.imageView1.setColorFilter(null);
            holder.imageView2.setColorFilter(null);
            // The same drawable goes into all three views: the poster at 400x400 and the two small
            // views at 50x50, so Glide decodes small bitmaps for them.
            Glide
                    .with(holder.poster.getContext())
                    .load(POSTER_DRAWABLES[p])
                    .asBitmap()
                    .placeholder(R.drawable.cover_placehoder)
                    .override(400, 400)
                    .into(holder.poster);

            Glide
                    .with(holder.imageView1.getContext())
                    .load(POSTER_DRAWABLES[p])
                    .asBitmap()
                    .placeholder(R.drawable.cover_placehoder)
                    .override(50, 50)
                    .into(holder.imageView1);

            Glide
                    .with(holder.imageView2.getContext())
                    .load(POSTER_DRAWABLES[p])
                    .asBitmap()
                    .placeholder(R.drawable.cover_placehoder)
                    .override(50, 50)
                    .into(holder.imageView2);
        }

        else {
            // Alpha 192 of 255 lays a mostly opaque orange over the image; SRC_ATOP draws only
            // over the image's own pixels, so transparent areas stay clear.
            holder.poster.setColorFilter(Color.argb(192, 0xFF, 0xA5, 0x00), PorterDuff.Mode.SRC_ATOP);
            holder.imageView1.setColorFilter(Color.argb(192, 0xFF, 0xA5, 0x00), PorterDuff.Mode.SRC_ATOP);
            holder.imageView2.setColorFilter(Color.argb(192, 0xFF, 0xA5, 0x00), PorterDuff.Mode.SRC_ATOP);

            // Once a listing is stored, later binds of row 2 reuse it and send no request.
            if (APIUtils.cinematic != null) {
                // Only a listing with at least one post is stored, so get(0) is there.
                String latestPoster = APIUtils.cinematic.getPosts().get(0).getCoverimg();
                Glide
                        .with(holder.poster.getContext())
                        .load(latestPoster)
                        .asBitmap()
                        .placeholder(R.drawable.cover_placehoder)
                        .override(400, 400)
                        .into(holder.poster);

                Glide
                        .with(holder.imageView1.getContext())
                        .load(latestPoster)
                        .asBitmap()
                        .placeholder(R.drawable.cover_placehoder)
                        .override(50, 50)
                        .into(holder.imageView1);

                Glide
                        .with(holder.imageView2.getContext())
                        .load(latestPoster)
                        .asBitmap()
                        .placeholder(R.drawable.cover_placehoder)
                        .override(50, 50)
                        .into(holder.imageView2);
            } else {
                // Requests page 1 of the tag listing asynchronously; the callback runs later, when
                // this holder may already have been rebound to another row.
                APIUtils.getService(holder.poster.getContext().getCacheDir()).getListing(APIUtils.getTagEndPoint("سینمایی", 1))
                        .enqueue(new Callback<Listing>() {
                            @Override
                            public void onResponse(Call<Listing> call, Response<Listing> response) {
                                // An unsuccessful response has no body to show, and an empty
                                // listing has no cover
                                if (response.body() == null || response.body().getPosts().isEmpty()) {
                                    return;
                                }
                                // Stored before the position check, so the cover is kept even when
                                // this holder no longer shows row 2, and the next bind of row 2
                                // uses it without a request.
                                APIUtils.cinematic = response.body();
                                // A holder reused for another category by now keeps its poster
                                if (holder.getAdapterPosition() != 2) {
                                    return;
                                }
                                String latestPoster = APIUtils.cinematic.getPosts().get(0).getCoverimg();
                                Glide
                                        .with(holder.poster.getContext())
                                        .load(latestPoster)
                                        .asBitmap()
                                        .placeholder(R.drawable.cover_placehoder)
                                        .override(400, 400)
                                        .into(holder.poster);

                                Glide
                                        .with(holder.imageView1.getContext())
                                        .load(latestPoster)
                                        .asBitmap()
                                        .placeholder(R.drawable.cover_placehoder)
                                        .override(50, 50)
                                        .into(holder.imageView1);

                                Glide
                                        .with(holder.imageView2.getContext())
                                        .load(latestPoster)
                                        .asBitmap()
                                        .placeholder(R.drawable.cover_placehoder)
                                        .override(50, 50)
                                        .into(holder.imageView2);
                            }

                            @Override
                            public void onFailure(Call<Listing> call, Throwable t) {

                            }
                        });
            }
        }

        // Apply yekan font to the category title
        FontUtils.applyYekan(holder.textView.getContext().getAssets(), holder.textView);

        // Only the large poster opens the category; taps on the title or the small images are not
        // handled here.
        holder.poster.setOnClickListener(view -> {

            FirebaseUtils.logCategoryClicked(FirebaseAnalytics.getInstance(holder.poster.getContext()), titles[p]);

            Intent intent = new Intent(holder.poster.getContext(), CategoryActivity.class);
            intent.putExtra("cat_name", titles[p]);
            intent.putExtra("cat_url", addresses[p]);

            // cat_max_page is sent only when this category's listing is already cached; otherwise
            // CategoryActivity gets no such extra.
            if (APIUtils.cached[p] != null) {
                intent.putExtra("cat_max_page", APIUtils.cached[p].getTotalpages());
            }

            // init_posts carries the row index p, the same index used for APIUtils.cached above,
            // rather than any post data.
            intent.putExtra("init_posts", p);
            holder.poster.getContext().startActivity(intent);
        });

        // The title comes from titles[p], the same entry that the click logs and sends.
        holder.textView.setText(titles[p]);
    }

    /**
     * The row count follows titles, so addresses and POSTER_DRAWABLES need at least as many
     * entries for every position to bind and click.
     */
    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * Holds the title and the three image views, found once when the row is inflated.
     */
    static class CategoryTitleHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView poster;
        ImageView imageView1;
        ImageView imageView2;

        CategoryTitleHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.activity_main_category_name);
            poster = itemView.findViewById(R.id.category_item_poster);
            imageView1 = itemView.findViewById(R.id.category_item_first_line);
            imageView2 = itemView.findViewById(R.id.category_item_second_line);
        }
    }
}
