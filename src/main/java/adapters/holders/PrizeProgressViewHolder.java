/*
 * Holds the progress bar of a loading row; as a PrizesViewHolder subtype it fits PrizesAdapter's
 * typed holder.
 */
package adapters.holders;

import android.view.View;
import android.widget.ProgressBar;

import com.pririlia.marketcashier.R;

public class PrizeProgressViewHolder extends PrizesViewHolder {
    public ProgressBar progressBar;

    public PrizeProgressViewHolder(View view) {
        super(view);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }
}
