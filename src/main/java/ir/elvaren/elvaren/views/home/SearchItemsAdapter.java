/*
 * Backs an endless-scrolling list of post cards on top of InfiniteAdapter. Posts arrive as an
 * initial list and then in further batches through addPosts, which skips any post whose ID has
 * already been recorded. currentPage is only a counter kept for the caller: getPage reads it and
 * incrementPage advances it. Each card shows the two titles, a duration and date line and a cover
 * image, and opens the details screen when tapped.
 */
package ir.elvaren.elvaren.views.home;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenverio.infiniterecyclerview.InfiniteAdapter;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.utils.StringUtils;
import ir.elvaren.elvaren.views.details.DetailsActivity;

import java.util.HashSet;
import java.util.List;

class SearchItemsAdapter extends InfiniteAdapter<SearchItemsAdapter.CardHolder> {
    private List<Post> posts;
    private int currentPage;
    /**
     * IDs of every post taken in through the constructor or addPosts, checked by addPosts to skip
     * repeats.
     */
    private HashSet<Integer> hashPosts;

    SearchItemsAdapter(List<Post> posts, int currentPage) {
        this.posts = posts;
        this.hashPosts = new HashSet<>();
        // Only records IDs here; the initial list itself is kept exactly as given.
        for(Post post : posts)
            this.hashPosts.add(post.getID());
        this.currentPage = currentPage;
    }

    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        final View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading_view,parent,false);
        return new LoadingViewHolder(loadingView);
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getCount() {
        return posts == null? 0 : posts.size();
    }

    @Override
    public int getViewType(int position) {
        // Every data row uses the single card type.
        return 1;
    }

    @Override
    public CardHolder onCreateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_card_item, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holders, such as the loading row, get only the superclass binding.
        if(holder instanceof CardHolder) {
            ((CardHolder) holder).setPost(posts.get(position));
            ((CardHolder) holder).overflow.setVisibility(View.GONE);
        }

        super.onBindViewHolder(holder, position);
    }

    /**
     * Appends in order and skips IDs already present: with IDs {1, 2} stored, adding [2, 3, 3]
     * appends a single 3. The list passed to the constructor is changed in place, so it must be
     * mutable, and nothing here notifies the adapter of the new rows.
     */
    void addPosts(List<Post> posts) {
        for(Post post : posts) {
            if(!hashPosts.contains(post.getID())) {
                hashPosts.add(post.getID());
                this.posts.add(post);
            }
        }
    }

    List<Post> getPosts() {
        return posts;
    }

    int getPage() {
        return currentPage;
    }

    void incrementPage() {
        currentPage++;
    }

    /**
     * Card for one post. setPost resets all three texts, the poster and the tap target on every
     * bind, so a recycled holder keeps none of them from its previous post.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        public ImageView overflow;
        private TextView  title, titleEn, dateAndTime;

        ConstraintLayout container;

        public CardHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.card_item_container);
            poster = itemView.findViewById(R.id.card_item_poster);
            overflow = itemView.findViewById(R.id.card_item_overflow);
            title = itemView.findViewById(R.id.card_item_title);
            titleEn = itemView.findViewById(R.id.card_item_title_en);
            dateAndTime = itemView.findViewById(R.id.card_item_time_and_date);
        }

        public void setPost(final Post post) {
            title.setText(post.getFaname().getValue());
            titleEn.setText(post.getEnname().getValue());
            // When the duration is empty the text is cleared, so a recycled holder does not keep
            // the text from the previous post.
            if(!post.getDuration().getValue().equals("")) {
                dateAndTime.setText(
                        StringUtils.generateDurationAndDate(post.getDuration().getValue(),
                                post.getPubdate().getValue()));
            } else {
                dateAndTime.setText("");
            }
            FontUtils.applyYekan(title.getContext().getAssets(), title, titleEn, dateAndTime);

            // Loads the cover as a bitmap sized 200 by 300 pixels and shows the placeholder until
            // it arrives.
            Glide
                    .with(poster.getContext())
                    .load(post.getCoverimg())
                    .asBitmap()
                    .override(200, 300)
                    .placeholder(R.drawable.placeholder)
                    .into(poster);

            // Replaced on every bind, because the listener captures the post being bound.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(container.getContext(), DetailsActivity.class);
                    intent.putExtra("post", post);
                    container.getContext().startActivity(intent);
                }
            });
        }
    }
}
