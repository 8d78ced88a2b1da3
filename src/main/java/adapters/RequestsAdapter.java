/*
 * Feeds a RecyclerView with requested items and lets the caller page in more as the user scrolls.
 * An entry whose type is "loading" becomes a progress row; other entries show class, title, price,
 * points, requested and delivered times, and a thumbnail. A scroll listener calls onLoadMore near
 * the end of the list and sets the loading flag, and the caller must call setLoaded after
 * appending results before another load can fire. Tapping a row broadcasts the item's id through
 * the given context.
 */
package adapters;

import adapters.holders.RequestProgressViewHolder;
import adapters.holders.RequestsViewHolder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlia.marketcashier.R;
import com.squareup.picasso.Picasso;

import helpers.Constants;
import helpers.UtilsHelper;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import rest.responses.models.RequestListData;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsViewHolder> {
    private OnLoadMoreListener onLoadMoreListener;

    private List<RequestListData> itemsList;

    Context context;

    /**
     * Set by the scroll listener or setLoad and cleared only by setLoaded; while true, scrolling
     * never calls onLoadMore.
     */
    private boolean loading;
    /**
     * A load fires when the item count is at most the last visible position plus this value: with
     * 20 items, position 19 triggers it and position 18 does not.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    public boolean endReached = false;

    private static int TYPE_ITEM = 1;
    private static int TYPE_LOADING = 2;

    /**
     * The one context serves resource lookups, Picasso and the click broadcast.
     */
    public RequestsAdapter(List<RequestListData> itemsList, RecyclerView recyclerView, Context c) {
        initializeAdapter(itemsList, recyclerView, c);
    }

    private void initializeAdapter(List<RequestListData> itemsList, RecyclerView recyclerView, Context c) {
        // Ids are positions (see getItemId), so they are stable only while no entry is inserted or
        // removed ahead of a row.
        this.setHasStableIds(true);

        this.context = c;
        this.itemsList = itemsList;

        // Only a LinearLayoutManager gets the scroll listener; with any other layout manager,
        // paging never starts.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // The flag is set even without a registered listener, so no further onLoadMore
                    // happens until setLoaded.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null && !isLoading()) {
                            onLoadMoreListener.onLoadMore();
                        }

                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null type throws here, and any value other than "loading" is treated as an ordinary
        // item.
        return itemsList.get(position).getType().equals("loading")?TYPE_LOADING:TYPE_ITEM;
    }

    @Override
    public RequestsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new RequestProgressViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_loading, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new RequestsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.requested_item_row, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RequestsViewHolder holder, int position) {
        // RequestProgressViewHolder extends RequestsViewHolder, so this check has to come before
        // the item branch.
        if (holder instanceof RequestProgressViewHolder) {
            ((RequestProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            final RequestListData item = itemsList.get(position);

            holder.tvItemClass.setText(item.getItemClass());
            // The amount is narrowed to a float before formatting, so it must not be null.
            holder.tvPrice.setText(UtilsHelper.formatPrice(item.getAmount().floatValue()));
            // An item worth 120 points shows "120 " followed by the points_label string.
            holder.tvPoints.setText(item.getPoints().toString() + " " + context.getString(R.string.points_label));
            holder.tvTitle.setText(item.getTitle());

            holder.tvRequestedAt.setText(UtilsHelper.getTimeAgo(item.getRequestedAt()));
            // Requested-at is always shown as elapsed time, while delivered-at goes through a
            // helper that also takes the context.
            holder.tvDeliveredAt.setText(UtilsHelper.getTimeAgoOrNotYet(item.getDeliveredAt(), context));

            // An empty URL loads nothing: the row's pending load is cancelled and it shows the
            // default picture, not the one a recycled row last showed.
            if (!item.getPictureUrl().isEmpty()) {
                // The thumbnail is drawn with corner radius 5 and margin 4, shows progress_image
                // while loading and default_product on failure, and is fitted and centre-cropped
                // to the view.
                Picasso.with(context)
                        .load(item.getPictureUrl())
                        .transform(new RoundedCornersTransformation(5, 4))
                        .error(R.drawable.default_product)
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .centerCrop()
                        .into(holder.ivThumb);
            } else {
                Picasso.with(context).cancelRequest(holder.ivThumb);
                holder.ivThumb.setImageResource(R.drawable.default_product);
            }

            // A fresh listener on each bind makes a recycled row report the id of the item it now
            // displays.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Constants.INTENT_SHOW_REQUESTED_ITEM);

                    intent.putExtra("id", item.getId());
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLoad() {
        this.loading = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The caller must invoke this once a page has been handled, otherwise the list stops asking
     * for more.
     */
    public void setLoaded() {
        this.loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
