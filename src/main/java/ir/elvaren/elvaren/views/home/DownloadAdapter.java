/*
 * Lists downloaded posts as cards, using the card holder from SearchItemsAdapter. Tapping a card
 * opens PlayerActivity for that post; the overflow menu's delete item removes the saved file from
 * the app's folder under the public Downloads directory, removes the post from
 * MainActivity.downloads and notifies the removed row. Both handlers read the holder's current
 * position at tap time, so they stay correct after earlier rows are deleted.
 */
package ir.elvaren.elvaren.views.home;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.utils.PostUtils;
import ir.elvaren.elvaren.utils.StringUtils;
import ir.elvaren.elvaren.views.player.PlayerActivity;

import java.io.File;
import java.util.List;

/**
 * An adapter for downloads list
 */
class DownloadAdapter extends RecyclerView.Adapter<SearchItemsAdapter.CardHolder> {

    /**
     * Rows come from this list; getItemCount tolerates null, but binding does not.
     */
    List<Post> posts;

    public DownloadAdapter(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public SearchItemsAdapter.CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_card_item, parent, false);
        return new SearchItemsAdapter.CardHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchItemsAdapter.CardHolder holder, int position) {
        // denullify is run on the post before the holder reads it, on every bind.
        posts.get(position).denullify();
        holder.setPost(posts.get(position));

        holder.container.setOnClickListener(view -> {
            // The current position is read at click time, as the delete path below does, because
            // rows above may have been deleted since this holder was bound.
            int i = holder.getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent(holder.container.getContext(), PlayerActivity.class);
            intent.putExtra("post", posts.get(i));
            holder.container.getContext().startActivity(intent);
        });

        holder.overflow.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.card_overflow, popup.getMenu());
            popup.show();

            // The Yekan font is applied only to the delete item, the one menu item this adapter
            // handles.
            FontUtils.applyYekan(holder.overflow.getContext().getAssets(), popup.getMenu().findItem(R.id.action_card_delete));

            popup.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.action_card_delete) {
                    int i = holder.getAdapterPosition();
                    // none while the list is being changed
                    if (i == RecyclerView.NO_POSITION) {
                        return true;
                    }

                    // Putting file name together

                    // decoded as DownloadsFetcher decodes it, since the file was saved under that name
                    String fileName = StringUtils.getDecodedFileName(posts.get(i).getQualityString(posts.get(i).getQuality()));

                    // Deleting downloaded file
                    String root = Environment.getExternalStorageDirectory()
                            + "/" + Environment.DIRECTORY_DOWNLOADS + "/elvaren/";

                    // A missing file is skipped, so the entry is still removed from the list.
                    File file = new File(root + "/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }


                    // Posts without an ID are matched by name, others by ID.
                    if (posts.get(i).getID() == null) {
                        PostUtils.removeByName(MainActivity.downloads, posts.get(i));
                    } else {
                        PostUtils.removeByID(MainActivity.downloads, posts.get(i));
                    }
                    // getItemCount reads posts, so this notification matches only when the removal
                    // above shrank posts, as it does when posts is the same list as
                    // MainActivity.downloads.
                    notifyItemRemoved(holder.getAdapterPosition());
                }
                // Returns true for every item, marking the click as handled.
                return true;
            });
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return posts == null ? 0 : posts.size();
    }
}
