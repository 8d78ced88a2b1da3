/*
 * Caches the views of one requested-item row so RequestsAdapter can set its text, picture and
 * click listener on each bind. Every view is looked up by id once, when the holder is built, and
 * reused for each item the row later shows. Any id absent from the inflated layout leaves its
 * field null. RequestProgressViewHolder builds on this constructor for loading rows.
 */
package adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlia.marketcashier.R;

public class RequestsViewHolder extends RecyclerView.ViewHolder {
    /**
     * layoutItem carries the row's click listener, which RequestsAdapter replaces on each bind.
     */
    public LinearLayout layoutItem;
    public TextView tvItemClass, tvTitle, tvPrice, tvPoints, tvRequestedAt, tvDeliveredAt;
    public ImageView ivThumb;

    public RequestsViewHolder(View view) {
        super(view);

        ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
        layoutItem = (LinearLayout) view.findViewById(R.id.layoutItem);
        tvItemClass = (TextView) view.findViewById(R.id.tvItemClass);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        tvRequestedAt = (TextView) view.findViewById(R.id.tvRequestedAt);
        tvDeliveredAt = (TextView) view.findViewById(R.id.tvDeliveredAt);
    }
}
