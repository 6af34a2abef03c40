/*
 * Tests InfiniteAdapter's loading row and load-more trigger through Items, a minimal subclass
 * whose count and view type are plain fields and whose listener only counts loads. The tests cover
 * an extra loading row of type 0 after the items, a single load when a row near the end is bound,
 * a load near the start when scrolling is reversed, and refusal of item type 0.
 */
package com.fenverio.infiniterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class InfiniteAdapterTest {

    private static class Items extends InfiniteAdapter<RecyclerView.ViewHolder> {
        int count;
        int viewType = 1;
        int loads;

        Items(int count) {
            this.count = count;
            setOnLoadMoreListener(() -> loads++);
        }

        @Override
        public RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getViewType(int position) {
            return viewType;
        }
    }

    @Test
    public void loadingRowSitsAfterTheItems() {
        Items items = new Items(20);
        // With 20 items and loading on, position 20 is the loading row of type 0. An empty adapter
        // gets no loading row, and turning loading off removes the row, so position 20 reports
        // item type 1.
        assertEquals(21, items.getItemCount());
        assertEquals(0, items.getItemViewType(20));
        assertEquals(1, items.getItemViewType(19));
        assertEquals(0, new Items(0).getItemCount());
        items.setShouldLoadMore(false);
        assertEquals(20, items.getItemCount());
        assertEquals(1, items.getItemViewType(20));
    }

    @Test
    public void loadsOnceUntilMoreDataArrives() {
        Items items = new Items(20);
        // Position 14, the sixth from the end, does not load. Position 15, the fifth from the end,
        // does, and binding 19 after that adds no second load.
        items.onBindViewHolder(null, 14);
        assertEquals(0, items.loads);
        items.onBindViewHolder(null, 15);
        items.onBindViewHolder(null, 19);
        assertEquals(1, items.loads);
        items.count = 30;
        // Reporting 10 items inserted at 20 allows another load, which binding near the new end,
        // at position 29, triggers.
        items.moreDataLoaded(20, 10);
        items.onBindViewHolder(null, 29);
        assertEquals(2, items.loads);
    }

    @Test
    public void reversedModeLoadsAtTheStart() throws Exception {
        Items items = new Items(20);
        // The reversed flag is private, so it is set by reflection.
        java.lang.reflect.Field reversed = InfiniteAdapter.class.getDeclaredField("mIsReversedScrolling");
        reversed.setAccessible(true);
        reversed.setBoolean(items, true);
        assertEquals(20, items.getItemCount());
        assertEquals(0, items.getItemViewType(0));
        // In reversed mode, binding position 5 or lower loads, the mirror of the threshold at the
        // end.
        items.onBindViewHolder(null, 6);
        assertEquals(0, items.loads);
        items.onBindViewHolder(null, 5);
        assertEquals(1, items.loads);
    }

    @Test
    public void viewTypeZeroIsRefused() {
        Items items = new Items(3);
        items.viewType = 0;
        // Type 0 belongs to the loading row, so an item that reports it makes getItemViewType
        // throw IndexOutOfBoundsException.
        try {
            items.getItemViewType(1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            // reserved for the loading row
        }
    }
}
