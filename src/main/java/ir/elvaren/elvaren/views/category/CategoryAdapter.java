/*
 * Supplies the category grid with posts, a loading row inherited from InfiniteAdapter, and the
 * page counter that CategoryActivity reads to build the next request and to save state. The IDs of
 * the posts are kept in a HashSet, so addPosts appends only posts whose ID has not been seen. This
 * keeps later pages from repeating items already in the grid. Each cell shows a post's name and
 * cover and opens DetailsActivity with that post when tapped.
 */
package ir.elvaren.elvaren.views.category;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenverio.infiniterecyclerview.InfiniteAdapter;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.views.details.DetailsActivity;

import java.util.HashSet;
import java.util.List;

public class CategoryAdapter extends InfiniteAdapter<CategoryAdapter.PostHolder> {
    private List<Post> posts;
    /**
     * Holds the ID of every post in posts; the constructor and addPosts keep the two in step.
     */
    private HashSet<Integer> hashPosts;
    private int currentPage;

    /**
     * The given list is kept and later appended to in place, and it must not be null because it is
     * iterated here. Duplicates within this first list are not removed; only their IDs are
     * recorded.
     */
    CategoryAdapter(List<Post> posts, int currentPage) {
        this.posts = posts;
        hashPosts = new HashSet<>();
        for(Post postIter : posts) {
            hashPosts.add(postIter.getID());
        }
        this.currentPage = currentPage;
    }

    @Override
    public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
        View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading_view, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public int getViewType(int position) {
        // All posts share one view type; the loading row comes from getLoadingViewHolder instead.
        return 1;
    }

    @Override
    public PostHolder onCreateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simlpe_post_holder, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder may be the loading row, which has no post to bind.
        if(holder instanceof PostHolder) {
            ((PostHolder) holder).setPost(posts.get(position));
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Appends in order and skips any ID already held, including repeats within the same batch.
     * With IDs {1, 2, 3} held and [3, 4, 4] given, only one post with ID 4 is added.
     */
    void addPosts(List<Post> posts) {
        if(posts == null) {
            return;
        }
        for(Post post : posts) {
            if(!hashPosts.contains(post.getID())) {
                hashPosts.add(post.getID());
                this.posts.add(post);
            }
        }
    }

    /**
     * CategoryActivity requests getPage() + 1 next and saves this value in the instance state.
     */
    int getPage() {
        return currentPage;
    }

    /**
     * This is called when a page request has been answered.
     */
    void incrementPage() {
        currentPage++;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PostHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        public LinearLayout container;

        public PostHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.simple_post_holder_textview);
            imageView = itemView.findViewById(R.id.simple_post_holder_imageview);
            container = itemView.findViewById(R.id.simple_post_holder_container);
        }

        public void setPost(final Post post) {
            textView.setText(post.getFaname().getValue());
            FontUtils.applyYekan(textView.getContext().getAssets(), textView);
            // Loads the cover as a 200 by 300 bitmap and shows the placeholder drawable until it
            // arrives.
            Glide.with(imageView.getContext()).load(post.getCoverimg()).asBitmap().override(200, 300).placeholder(R.drawable.placeholder).into(imageView);

            // The listener is replaced on every bind, so a recycled cell opens the post it
            // currently shows.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(container.getContext(), DetailsActivity.class);
                    intent.putExtra("post", post);
                    container.getContext().startActivity(intent);
                }
            });
        }
    }
}
