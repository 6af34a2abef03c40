/*
 * Feeds a ViewPager with one inflated card per post given to addCardItem, in the order added. Each
 * card shows the Persian name in bold and a cover loaded by Glide, and a tap opens DetailsActivity
 * with that post as the "post" extra. instantiateItem returns the card view itself as the page
 * key, so isViewFromObject compares by identity and destroyItem casts the key back to a View to
 * remove it.
 */
package ir.elvaren.elvaren.views.home.featured;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.views.details.DetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured posts as cards, each with its cover and Persian name; a card opens its details.
 */
public class CardPagerAdapter extends PagerAdapter {

    private final List<Post> posts = new ArrayList<>();

    /**
     * This does not notify the pager, so posts added after it has read the count need
     * notifyDataSetChanged from the caller.
     */
    public void addCardItem(Post post) {
        posts.add(post);
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Post post = posts.get(position);
        View card = LayoutInflater.from(container.getContext())
                .inflate(R.layout.activity_main_featured_card, container, false);
        ImageView image = card.findViewById(R.id.featured_card_image);
        TextView name = card.findViewById(R.id.featured_card_name);
        name.setText(post.getFaname().getValue());
        FontUtils.applyYekanBold(name);
        Glide.with(container.getContext())
                .load(post.getCoverimg())
                .asBitmap()
                .placeholder(R.drawable.placeholder)
                .into(image);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DetailsActivity.class);
                intent.putExtra("post", post);
                view.getContext().startActivity(intent);
            }
        });
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
