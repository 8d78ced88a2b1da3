/*
 * Lists the markets returned by the API and saves the one the user taps as the user's market in
 * Preferences, then closes the screen. initializeControls builds the API service and binds an
 * adapter over mList before sending the request, so the callback only has to append the results
 * and notify the adapter. The list is requested once, when the activity is created.
 */
package com.pririlia.marketcashier;

import adapters.MarketsAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import preferences.Preferences;

import rest.ApiClient;
import rest.ApiInterface;
import rest.responses.GetMarketsResponse;
import rest.responses.models.MarketData;

import retrofit2.Call;
import retrofit2.Response;

public class MarketsSelectorActivity extends BaseActivity {

    private ApiInterface apiService;
    private ApiClient client;

    private Preferences preferences;

    private MarketsAdapter adapter;
    /**
     * Backing list shared with the adapter. It is filled in place, so the adapter shows the new
     * items after notifyDataSetChanged.
     */
    private List<MarketData> mList = new ArrayList<MarketData>();

    private ListView lvMarkets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markets_selector);

        getSupportActionBar().setTitle(R.string.title_activity_markets_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        initializeControls();
    }

    private void initializeControls(){
        preferences = new Preferences(getApplicationContext());
        client = new ApiClient(getApplicationContext());
        apiService = client.getApiService();

        lvMarkets = (ListView) findViewById(R.id.lvMarkets);

        lvMarkets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adl, View view, int position, long id) {
                MarketData data = (MarketData) adl.getItemAtPosition(position);

                //save user market
                preferences.setUserMarket(data.getId().toString());

                finish();
            }
        });

        adapter = new MarketsAdapter(this, R.layout.activity_main, mList);

        lvMarkets.setAdapter(adapter);

        getMarkets();
    }

    private void getMarkets(){
        Call<GetMarketsResponse> getMarketsResponseCall = apiService.getMarkets();

        showProgressDialog();

        getMarketsResponseCall.enqueue(new retrofit2.Callback<GetMarketsResponse>() {
            @Override
            public void onResponse(Call<GetMarketsResponse> call, Response<GetMarketsResponse> response) {
                // On a non-200 status, and likewise in onFailure, the list stays empty and the
                // screen stays open with only a toast.
                if(response.code() != 200){
                    hideProgressDialog();

                    Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();

                    return;
                }

                List<MarketData> tempMarketData = response.body().getData();

                // Appending to the shared list, instead of assigning a new one, keeps the adapter
                // bound to the same list object.
                mList.addAll(tempMarketData);

                adapter.notifyDataSetChanged();

                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<GetMarketsResponse> call, Throwable t) {
                hideProgressDialog();

                Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
