package com.fenverio.infiniterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps a data adapter with one extra loading row. View type 0 is reserved for that row, and only
 * this class decides where it sits.
 */
public abstract class InfiniteAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mShouldLoadMore = true;
    private boolean mIsLoading = false;
    private boolean mIsReversedScrolling = false;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 always gets the loading holder, so subclasses never see 0 in onCreateView.
        return (viewType == 0) ? getLoadingViewHolder(parent) : onCreateView(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent);

    public abstract VH onCreateView(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mIsLoading blocks repeat requests until moreDataLoaded clears it, so each load fires
        // onLoadMore only once.
        if (mShouldLoadMore && !mIsLoading) {
            int visibleThreshold = getVisibleThreshold();
            // Example: with 20 items and a threshold of 5, binding position 15 or later asks for
            // more. In reversed mode, position 5 or earlier does.
            boolean shouldLoadMore = mIsReversedScrolling ? position <= visibleThreshold : position >= getCount() - visibleThreshold;
            if (shouldLoadMore) {
                // This is set even with no listener, so requests then stay off until
                // moreDataLoaded runs.
                mIsLoading = true;
                if (null != this.mLoadMoreListener) {
                    this.mLoadMoreListener.onLoadMore();
                }
            }
        }
    }

    public abstract int getCount();

    @Override
    public final int getItemCount() {
        int count = getCount();
        // One slot is added only when there is data, loading is on and scrolling isn't reversed;
        // e.g. 20 items give 21.
        return (count == 0 || !mShouldLoadMore || mIsReversedScrolling) ? count : count + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if (isLoadingView(position)) {
            return 0;
        } else {
            int viewType = getViewType(position);
            // A subclass type of 0 would collide with the loading row.
            if (viewType == 0)
                throw new IndexOutOfBoundsException("0 index is reserved for the loading view");
            else
                return viewType;
        }
    }

    public abstract int getViewType(int position);

    private boolean isLoadingView(int position) {
        // The loading row sits at getCount(), just past the last item, or at 0 when reversed.
        return position == (mIsReversedScrolling ? 0 : getCount()) && mShouldLoadMore;
    }


    /**
     * Set if this adapter should ask its {@link com.fenverio.infiniterecyclerview.InfiniteAdapter.OnLoadMoreListener}
     * for more data, as long as the listener isn't null
     */
    public void setShouldLoadMore(boolean shouldLoadMore) {
        mShouldLoadMore = shouldLoadMore;
    }

    /**
     * @param listener the new loadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }


    /**
     * Upon finishing loading more data, call this method to update adapter's internal state.
     *
     * @param positionStart The position where the inserted dataset is to begin.
     * @param itemCount     The amount of inserted elements.
     */
    public void moreDataLoaded(int positionStart, int itemCount) {
        // The flag is cleared first, so the next bind near the edge can ask again.
        mIsLoading = false;
        // The row at positionStart is reported as removed, then the new items are reported as
        // inserted there.
        notifyItemRemoved(positionStart);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Default is 5
     *
     * @return the amount of items before the end upon hitting which,
     * <ul>
     * <li/> if orientation is vertical / horizontal : end of the list / right end of the list
     * <li/> if orientation is vertical reverse / horizontal reverse : beginning of the list / left end of the list
     * </ul>
     * <br/>
     * the adapter will fire a {@link com.fenverio.infiniterecyclerview.InfiniteAdapter.OnLoadMoreListener#onLoadMore()}.
     */
    public int getVisibleThreshold() {
        return 5;
    }

    public interface OnLoadMoreListener {
        /**
         * Reminder this will also be triggered upon if the adapter hasn't reached the end of the list upon attaching it to the recyclerview.
         */
        void onLoadMore();
    }

}
