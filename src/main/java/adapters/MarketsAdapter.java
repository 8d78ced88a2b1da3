/*
 * Binds a list of MarketData to list rows, one row per market, each showing the market's name
 * followed by its address in parentheses. A row is inflated from layout_item_market only when the
 * list supplies no recycled view.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pririlia.marketcashier.R;

import java.util.List;

import rest.responses.models.MarketData;

public class MarketsAdapter<T> extends ArrayAdapter<MarketData> {
    Context context;
    List<MarketData> items;

    public MarketsAdapter(Context context, int resource, List<MarketData> items) {
        super(context, resource, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its earlier text until it is overwritten below, so inflation
        // happens only for a brand-new row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_item_market, parent, false);
        }

        MarketData p = items.get(position);

        // A null entry leaves the view exactly as it came in.
        if (p != null) {
            TextView tvFullName = (TextView) convertView.findViewById(R.id.tvFullName);

            // A market named "Central" with address "Main St" shows as "Central - (Main St)".
            tvFullName.setText(p.getName() + " - (" + p.getAddress() + ")");
        }

        return convertView;
    }
}
