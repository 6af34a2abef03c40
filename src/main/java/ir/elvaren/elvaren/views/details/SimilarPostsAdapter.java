/*
 * Shows a list of posts as cards on the details screen, each with its Persian title in the Yekan
 * font and its cover image loaded by Glide. Tapping a card logs the click to Firebase Analytics
 * and opens another DetailsActivity for that post, so the user can move from post to post. The
 * list is kept by reference and read again on each bind.
 */
package ir.elvaren.elvaren.views.details;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.FirebaseUtils;
import ir.elvaren.elvaren.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter with its static holder, which is used in
 * the similar list on each details activity
 */

class SimilarPostsAdapter extends RecyclerView.Adapter<SimilarPostsAdapter.PostHolder> {

    /**
     * Backs every row; getItemCount and onBindViewHolder read it directly, so it must not be null.
     */
    private List<Post> posts;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up once the
     * caller notifies the adapter.
     */
    SimilarPostsAdapter(List<Post> initialPosts) {
        posts = initialPosts;
    }

    /**
     * Starts with an empty list, so no rows are shown until the list is filled and the adapter
     * notified.
     */
    SimilarPostsAdapter() {
        this(new ArrayList<>());
    }


    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_details_similar_item, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        Post post = posts.get(position);
        holder.textView.setText(post.getFaname().getValue());
        FontUtils.applyYekan(holder.imageView.getContext().getAssets(), holder.textView);
        Glide
                .with(holder.imageView.getContext())
                .load(post.getCoverimg())
                .asBitmap().placeholder(R.drawable.placeholder)
                .into(holder.imageView);

        // The listener captures the post bound here and is replaced on each rebind, so a recycled
        // holder opens the post it currently shows.
        holder.container.setOnClickListener(view -> {
            // set log event for clicking on a related
            FirebaseUtils.logRelated(FirebaseAnalytics.getInstance(holder.container.getContext()), post);

            Intent intent = new Intent(holder.container.getContext(), DetailsActivity.class);
            intent.putExtra("post", post);
            holder.container.getContext().startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class PostHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView textView;
        ImageView imageView;

        PostHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.activity_details_rv_item_container);
            textView = itemView.findViewById(R.id.activity_details_rv_item_textview);
            imageView = itemView.findViewById(R.id.activity_details_rv_item_imageview);
        }
    }
}
