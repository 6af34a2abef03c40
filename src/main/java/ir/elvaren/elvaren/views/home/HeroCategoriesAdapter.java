/*
 * Shows a fixed row of four category cards. The arrays titles, drawables and addresses and the map
 * cacheMap are all indexed by card position, so a new card needs an entry in each. Card 0 shows
 * the cover of the first post in the cinematic listing, tinted orange; the other cards show a
 * bundled drawable. Tapping a card opens CategoryActivity with the card's title, its page-1
 * endpoint and its cacheMap value as "init_posts". When that APIUtils.cached entry is set, the
 * total page count is sent too.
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

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Listing;
import ir.elvaren.elvaren.utils.APIUtils;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.views.category.CategoryActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class HeroCategoriesAdapter extends RecyclerView.Adapter<HeroCategoriesAdapter.HeroCategoryHolder> {

    /**
     * The length of this array sets the item count, so the other arrays and the map must cover the
     * same positions.
     */
    private static String[] titles = {"تازه ها", "نامزدهای اسکار", "دوبله فارسی", "لگو"};
    /**
     * Position 0 holds -1 and is never read, because card 0 loads a remote poster instead.
     */
    private static int[] drawables = {-1, R.drawable.cover_oscars, R.drawable.cover_dubbed, R.drawable.cover_lego};
    /**
     * Page-1 endpoints, built once when the class loads and passed to CategoryActivity as
     * "cat_url".
     */
    private static String[] addresses = {
            APIUtils.getListingEndPoint(1),
            APIUtils.getOscarEndPoint(1),
            APIUtils.getDubbedEndPoint(1),
            APIUtils.getSearchEndPoint("Lego", 1)
    };

    /**
     * Maps a card position to an index into APIUtils.cached. For example, card 1 maps to 3, so its
     * page count is read from APIUtils.cached[3].
     */
    private static Map<Integer, Integer> cacheMap = new HashMap<Integer, Integer>() {{
        put(0, 2);
        put(1, 3);
        put(2, 0);
        put(3, 11);
    }};

    @Override
    public HeroCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_main_hero_category_item, parent, false);
        return new HeroCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final HeroCategoryHolder holder, int position) {
        // Captured as final so the click listener opens the category that was bound here.
        final int adapterPosition = holder.getAdapterPosition();
        holder.title.setText(titles[adapterPosition]);
        // The filter is cleared first because a reused holder may have shown card 0, and the
        // orange tint would otherwise carry over.
        holder.image.setColorFilter(null);
        if (adapterPosition == 0) {
            // SRC_ATOP draws a 192-alpha orange layer only over the image's own pixels.
            holder.image.setColorFilter(Color.argb(192, 255, 165, 0), PorterDuff.Mode.SRC_ATOP);
            // The cinematic listing is fetched once and kept in APIUtils.cinematic, and later
            // binds reuse it. A failure, an error answer or an empty listing leaves it null, so
            // the next bind tries again.
            if (APIUtils.cinematic == null) {
                APIUtils.getService(holder.image.getContext().getCacheDir())
                        .getListing(APIUtils.getTagEndPoint("سینمایی", 1))
                        .enqueue(new Callback<Listing>() {
                            @Override
                            public void onResponse(Call<Listing> call, Response<Listing> response) {
                                // An error answer or an empty listing has no cover to show
                                if (response.body() == null || response.body().getPosts().isEmpty()) {
                                    return;
                                }
                                APIUtils.cinematic = response.body();
                                // A holder reused for another card by now keeps that card's image
                                if (holder.getAdapterPosition() != 0) {
                                    return;
                                }
                                // The cover of the first post in the listing becomes this card's
                                // image.
                                String latestPoster = APIUtils.cinematic.getPosts().get(0).getCoverimg();
                                Glide.with(holder.image.getContext())
                                        .load(latestPoster)
                                        .asBitmap()
                                        .placeholder(R.drawable.cover_placehoder)
                                        .override(200, 200)
                                        .into(holder.image);
                            }

                            @Override
                            public void onFailure(Call<Listing> call, Throwable t) {

                            }
                        });
            } else {
                // The cover comes from the listing already fetched, with no network call.
                String latestPoster = APIUtils.cinematic.getPosts().get(0).getCoverimg();
                Glide.with(holder.image.getContext())
                        .load(latestPoster)
                        .asBitmap()
                        .placeholder(R.drawable.cover_placehoder)
                        .override(200, 200)
                        .into(holder.image);
            }
        } else {
            // The other cards load a bundled drawable picked by position, scaled to 400 by 400.
            Glide.with(holder.image.getContext())
                    .load(drawables[adapterPosition])
                    .asBitmap()
                    .override(400, 400)
                    .into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.image.getContext(), CategoryActivity.class);
                intent.putExtra("cat_name", titles[adapterPosition]);
                intent.putExtra("cat_url", addresses[adapterPosition]);
                // Card 3 never sends a page count, even when its cached entry exists. Other cards
                // send one only when their cached entry is set.
                if (APIUtils.cached[cacheMap.get(adapterPosition)] != null && adapterPosition != 3)
                    intent.putExtra("cat_max_page", APIUtils.cached[cacheMap.get(adapterPosition)].getTotalpages());
                // Sent even when the cached entry is null, so CategoryActivity always receives the
                // index.
                intent.putExtra("init_posts", cacheMap.get(adapterPosition));
                holder.image.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class HeroCategoryHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public HeroCategoryHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            image = itemView.findViewById(R.id.hero_category_item_image);
            title = itemView.findViewById(R.id.hero_category_item_name);
            // The font is applied once when the holder is created, not on every bind.
            FontUtils.applyYekan(title.getContext().getAssets(), title);
        }
    }
}
