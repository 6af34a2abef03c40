/*
 * Shows favorite posts as cards, reusing SearchItemsAdapter's CardHolder and the main card layout.
 * Each card's overflow menu offers delete. Delete removes the row from the favorites database by
 * the post's _id, removes the post from MainActivity.favorites through PostUtils.removeByID, and
 * reports the removal at the card's current position.
 */
package ir.elvaren.elvaren.views.home;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.database.FavoriteDatabaseHelper;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.models.PostPOJO;
import ir.elvaren.elvaren.utils.FontUtils;
import ir.elvaren.elvaren.utils.PostUtils;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

public class FavoriteAdapter extends RecyclerView.Adapter<SearchItemsAdapter.CardHolder> {

    /**
     * The posts shown; a null list shows no cards.
     */
    private List<Post> postList;

    public FavoriteAdapter(List<Post> postList) {
        this.postList = postList;
    }

    @Override
    public SearchItemsAdapter.CardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_main_card_item, viewGroup, false);
        return new SearchItemsAdapter.CardHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchItemsAdapter.CardHolder cardHolder, int position) {
        // The listener is set again on every bind, so a reused holder's menu acts on the card it
        // now shows.
        cardHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.card_overflow, popup.getMenu());
                popup.show();
                // The Yekan font is applied to the delete item's title after the popup is shown.
                FontUtils.applyYekan(
                        cardHolder.overflow.getContext().getAssets(),
                        popup.getMenu().findItem(R.id.action_card_delete));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.action_card_delete) {
                            // The position is read at click time, not taken from the bind
                            // parameter, because cards above may have been removed since this
                            // holder was bound.
                            int adapterPosition = cardHolder.getAdapterPosition();
                            // none while the list is being changed
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return true;
                            }
                            // A helper is opened for each delete, and the database is closed right
                            // after the single row delete.
                            SQLiteDatabase db = new FavoriteDatabaseHelper(view.getContext()).getWritableDatabase();
                            CupboardFactory.cupboard()
                                    .withDatabase(db)
                                    .delete(PostPOJO.class,
                                            PostPOJO.fromPost(postList.get(adapterPosition))._id);
                            db.close();
                            // Removes the post from the shared favorites list by its ID,
                            // separately from postList.
                            PostUtils.removeByID(MainActivity.favorites, postList.get(adapterPosition));
                            notifyItemRemoved(adapterPosition);
                        }
                        return true;
                    }
                });
            }
        });
        // Binds by the position parameter, which is set even while updates are pending.
        cardHolder.setPost(postList.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, so the adapter can be built before data arrives.
        return postList == null ? 0 : postList.size();
    }

}
