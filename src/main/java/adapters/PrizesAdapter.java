/*
 * Feeds a RecyclerView with prize rows and lets the caller page in more prizes as the user
 * scrolls. An entry whose type is "loading" is drawn as an indeterminate progress row. Every other
 * entry becomes a prize row with title, points, stock and a rounded thumbnail loaded by Picasso. A
 * scroll listener calls onLoadMore once the last visible row nears the end and then sets the
 * loading flag, which the caller must clear with setLoaded before the next request can fire.
 * Tapping a prize broadcasts its id through the activity.
 */
package adapters;

import adapters.holders.PrizeProgressViewHolder;
import adapters.holders.PrizesViewHolder;

import android.app.Activity;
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

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import rest.responses.models.PrizeListData;

public class PrizesAdapter extends RecyclerView.Adapter<PrizesViewHolder> {
    private OnLoadMoreListener onLoadMoreListener;

    private List<PrizeListData> itemsList;
    private Activity activity;

    Context context;

    /**
     * Blocks repeated load-more calls; the scroll listener and setLoad set it, and only setLoaded
     * clears it.
     */
    private boolean loading;
    /**
     * With 10 items and threshold 1, no load fires while position 8 is the last visible one (10 <=
     * 9 is false), but one fires once position 9 shows (10 <= 10).
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    private static int TYPE_ITEM = 1;
    private static int TYPE_LOADING = 2;

    /**
     * The activity is kept only for sending broadcasts; string lookups and Picasso use the
     * application context.
     */
    public PrizesAdapter(List<PrizeListData> itemsList, RecyclerView recyclerView, Activity activity) {
        this.activity = activity;
        initializeAdapter(itemsList, recyclerView, this.activity.getApplicationContext());
    }

    private void initializeAdapter(List<PrizeListData> itemsList, RecyclerView recyclerView, Context c) {
        // getItemId returns the position, so an item's id changes whenever entries are inserted
        // before it.
        this.setHasStableIds(true);

        this.context = c;
        this.itemsList = itemsList;

        // Under any other layout manager no scroll listener is attached, so onLoadMore is never
        // called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // loading becomes true even when no listener is registered, so scrolling
                    // triggers nothing more until setLoaded is called.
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
        // Only the exact string "loading" selects the progress row, and a null type throws here.
        return itemsList.get(position).getType().equals("loading")?TYPE_LOADING:TYPE_ITEM;
    }

    @Override
    public PrizesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new PrizeProgressViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_loading, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new PrizesViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_prize_row, parent, false));
        }

        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(PrizesViewHolder holder, int position) {
        // The progress holder is a subclass of PrizesViewHolder, so this test must come first or
        // the prize branch would also match it.
        if (holder instanceof PrizeProgressViewHolder) {
            ((PrizeProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            final PrizeListData item = itemsList.get(position);

            holder.tvName.setText(item.getTitle());
            // The points_necessary string is a format pattern that receives the prize's point
            // cost.
            holder.tvPoints.setText(String.format(context.getString(R.string.points_necessary), item.getPoints()));

            // An unlimited prize shows a fixed text, and only limited prizes show their stock
            // count.
            if (item.getUnlimitedStock()) {
                holder.tvStock.setText(R.string.prizes_available_unlimited);
            } else {
                holder.tvStock.setText(String.format(context.getString(R.string.prizes_available), item.getStock()));
            }

            // The image is drawn with corner radius 5 and margin 4, shows progress_image while
            // loading and default_prize on failure, and is fitted and centre-cropped to the
            // ImageView.
            Picasso.with(context)
                    .load(item.getPictureUrl())
                    .transform(new RoundedCornersTransformation(5, 4))
                    .error(R.drawable.default_prize)
                    .placeholder(R.drawable.progress_image)
                    .fit()
                    .centerCrop()
                    .into(holder.ivThumb);

            // The listener is replaced on every bind, so a recycled row broadcasts the id of the
            // prize it now shows.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Constants.INTENT_TAKE_PRIZE);

                    intent.putExtra("prize_id", item.getId());
                    activity.sendBroadcast(intent);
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

    /**
     * Sets the flag directly, keeping the scroll listener from firing until setLoaded is called.
     */
    public void setLoad() {
        this.loading = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must follow each page load, or the scroll listener never calls onLoadMore again.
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
