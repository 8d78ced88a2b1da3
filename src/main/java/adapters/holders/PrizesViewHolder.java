/*
 * Caches the views of one prize row so PrizesAdapter can bind them without repeated lookups. Each
 * view is found by id once, in the constructor. Any id absent from the inflated layout leaves its
 * field null.
 */
package adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririlia.marketcashier.R;

public class PrizesViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivThumb;
    public TextView tvName, tvPoints, tvStock;
    public RelativeLayout layoutItem;

    public PrizesViewHolder(View view) {
        super(view);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        tvStock = (TextView) view.findViewById(R.id.tvStock);
        ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
        layoutItem = (RelativeLayout) view.findViewById(R.id.layoutItem);
    }
}
