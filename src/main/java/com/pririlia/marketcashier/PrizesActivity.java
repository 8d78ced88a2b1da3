/*
 * Lists a customer's prizes in a two-column grid, loading them one page at a time. The customer
 * comes from the intent; without extras, or with a customer id of 0, a toast is shown and the
 * screen closes. itemsList is shared with the adapter. The first page is fetched on start, and
 * each load-more from the adapter increments currentPage and fetches the next page. While a later
 * page loads, a placeholder item of type "loading" sits at the end of the list and is removed when
 * the response arrives. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, opens PrizeDetailsActivity for the prize id it receives, together with the customer
 * fields.
 */
package com.pririlia.marketcashier;

import adapters.PrizesAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.beardedhen.androidbootstrap.BootstrapLabel;

import helpers.Constants;
import helpers.FlexibleDialog;

import java.util.ArrayList;
import java.util.List;

import rest.ApiClient;
import rest.ApiInterface;
import rest.responses.GetPrizesResponse;
import rest.responses.models.PrizeListData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrizesActivity extends BaseActivity {

    private ViewSwitcher viewSwitcher;
    private RecyclerView recyclerView;
    private BootstrapLabel blCustomerName;
    private PrizesAdapter mAdapter;
    private BroadcastReceiver awaitingForRequest;

    private ApiClient client;
    private ApiInterface apiService;

    private Integer customerId;
    private String customerDui;
    private String customerName;

    /**
     * This starts at Constants.FIRST_PAGE and is only ever incremented, by the load-more listener.
     */
    private int currentPage;
    /**
     * The adapter renders whatever this list holds, so each change to it is followed by a notify
     * call.
     */
    private List<PrizeListData> itemsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPage = Constants.FIRST_PAGE;
        setContentView(R.layout.activity_prizes);

        loadFieldsFromIntent();
        // The receiver is registered even when loadFieldsFromIntent has already finished the
        // activity, so onDestroy always has a registered receiver to remove.
        createOwnBroadcastReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(awaitingForRequest);
    }

    private void loadFieldsFromIntent() {
        Bundle b = getIntent().getExtras();

        if (b == null) {
            //No hay un premio seleccionado
            Toast.makeText(getApplicationContext(), R.string.no_prize_selected_text, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.customerId = b.getInt("customer_id", 0);
        this.customerDui = b.getString("customer_dui", "");
        this.customerName = b.getString("customer_name", "");

        // A customer_id of 0 means the extra was absent or empty, and the screen closes the same
        // way as with no extras.
        if (this.customerId == 0) {
            Toast.makeText(getApplicationContext(), R.string.no_prize_selected_text, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The controls must exist before getPrizes, because it uses mAdapter and apiService.
        initializeControls();
        getPrizes(currentPage);
    }

    private void initializeControls() {
        setTitle(getString(R.string.title_activity_prizes));
        client = new ApiClient(getApplicationContext());
        apiService = client.getApiService();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        this.blCustomerName = (BootstrapLabel) findViewById(R.id.blCustomerName);
        blCustomerName.setText(customerName);
        initializeRecyclerView();
    }

    private void initializeRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvCategories);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        mAdapter = new PrizesAdapter(itemsList, recyclerView, this);
        recyclerView.setAdapter(mAdapter);
        // RecyclerView keeps up to 20 off-screen item views ready without rebinding them.
        recyclerView.setItemViewCacheSize(20);

        mAdapter.setOnLoadMoreListener(new PrizesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the fetch, so the request asks for the next page.
                currentPage++;
                getPrizes(currentPage);
            }
        });
    }

    private void getPrizes(int currentPage) {
        // setLoad here and setLoaded on every callback path bracket one request.
        mAdapter.setLoad();
        
        // Page 1 gets no placeholder row. For a later page with 10 items already loaded, the
        // "loading" item is added at index 10 and notifyItemInserted(10) shows it.
        if(currentPage>1) {
            PrizeListData nullItem = new PrizeListData();
            nullItem.setType("loading");
            itemsList.add(nullItem);
            mAdapter.notifyItemInserted(itemsList.size() - 1);
        }

        // The page sent is the field this.currentPage, which the load-more listener has already
        // incremented.
        Call<GetPrizesResponse> call = apiService.getPrizes(customerId, this.currentPage, Constants.PER_PAGE);

        showProgressDialog();

        call.enqueue(new Callback<GetPrizesResponse>() {
            @Override
            public void onResponse(Call<GetPrizesResponse> call, Response<GetPrizesResponse> response) {
                // Removing the last item leaves size equal to its old index, so
                // notifyItemRemoved(size) targets it. For example, with 11 items and the
                // placeholder at 10, removal leaves 10 items and notifies position 10.
                if(itemsList.size() > 0) {
                    // remove progress item
                    if (itemsList.get(itemsList.size() - 1).getType() == "loading") {
                        itemsList.remove(itemsList.size() - 1);
                        mAdapter.notifyItemRemoved(itemsList.size());
                    }
                }

                // A 400 ends the load quietly with no dialog, while any other non-200 code reports
                // that prizes can't be fetched.
                if(response.code() != 200 && response.code() != 400) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.cant_get_prizes));
                    mAdapter.setLoaded();
                    return;
                }

                if(response.code() == 400) {
                    hideProgressDialog();
                    mAdapter.setLoaded();
                    return;
                }

                itemsList.addAll(response.body().getData());
                mAdapter.notifyItemInserted(itemsList.size());
                mAdapter.setLoaded();
                recyclerView.swapAdapter(mAdapter, false);

                // The switcher moves to the list the first time items exist. The current-view
                // check stops showNext from toggling back away on later pages.
                if(!itemsList.isEmpty() && viewSwitcher.getCurrentView() != recyclerView) {
                    viewSwitcher.showNext();
                }

                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<GetPrizesResponse> call, Throwable t) {
                // remove progress item
                if (itemsList.size() > 0 && itemsList.get(itemsList.size() - 1).getType() == "loading") {
                    itemsList.remove(itemsList.size() - 1);
                    mAdapter.notifyItemRemoved(itemsList.size());
                }
                hideProgressDialog();
                // Here the dialog shows the throwable's own message, not a fixed string.
                displayDialog(getString(R.string.dialog_title_error), t.getMessage());
                mAdapter.setLoaded();
            }
        });
    }

    private void createOwnBroadcastReceiver() {
        this.awaitingForRequest = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Constants.INTENT_TAKE_PRIZE)) {
                    // prize_id defaults to 0 when the sender omitted it.
                    int prizeId = intent.getIntExtra("prize_id", 0);
                    // The customer fields are forwarded so the details screen, and the screens it
                    // opens, keep the same customer.
                    Intent i = new Intent(getBaseContext(), PrizeDetailsActivity.class);
                    i.putExtra("customer_id", customerId);
                    i.putExtra("customer_dui", customerDui);
                    i.putExtra("customer_name", customerName);
                    i.putExtra("prize_id", prizeId);
                    startActivity(i);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.INTENT_TAKE_PRIZE);
        // Passing a permission to registerReceiver means only senders holding that permission can
        // deliver to this receiver.
        this.registerReceiver(awaitingForRequest, filter, "com.pririlia.marketcashier.permission.OWN_BROADCAST", null);
    }

    /**
     * The dialog's only button does nothing beyond the dialog itself and never closes the screen.
     */
    private void displayDialog(String title, String message) {
        FlexibleDialog dialog = new FlexibleDialog(this, title, message);

        dialog.displayPositiveButton(0);
        dialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }
}
