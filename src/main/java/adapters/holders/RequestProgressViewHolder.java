/*
 * Holds the progress bar of a loading row; as a RequestsViewHolder subtype it fits
 * RequestsAdapter's typed holder.
 */
package adapters.holders;

import android.view.View;
import android.widget.ProgressBar;

import com.pririlia.marketcashier.R;

public class RequestProgressViewHolder extends RequestsViewHolder {
    public ProgressBar progressBar;

    public RequestProgressViewHolder(View view) {
        super(view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }
}
