/*
 * Lists the items a customer has requested, one page at a time, in a RecyclerView. onCreate reads
 * the customer extras, finishing with a toast if they are missing or customer_id is 0, then sets
 * up the views and fetches the first page. The adapter's load-more callback increments currentPage
 * and calls getRequests. For later pages, getRequests appends a "loading" placeholder row and
 * removes it when the reply arrives. A broadcast carrying INTENT_SHOW_REQUESTED_ITEM and an id
 * opens RequestedItemDetailsActivity with that id and this screen's customer extras.
 */
package com.pririlia.marketcashier;

import adapters.RequestsAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import rest.responses.GetRequestsResponse;
import rest.responses.models.RequestListData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestedItemsActivity extends BaseActivity {

    private BootstrapLabel blCustomerName;
    private ViewSwitcher viewSwitcher;
    private RecyclerView recyclerView;
    private RequestsAdapter mAdapter;
    private ApiClient client;
    private ApiInterface apiService;
    /**
     * The same list instance is handed to the adapter, so every change made here is followed by a
     * notify call on mAdapter.
     */
    private List<RequestListData> itemsList = new ArrayList<>();
    private String customerDui;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver awaitingForRequest;
    private Integer customerId;
    private String customerName;
    /**
     * Starts at FIRST_PAGE and is incremented by the load-more listener before each further fetch.
     */
    private int currentPage = Constants.FIRST_PAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requested_items);
        loadFieldsFromIntent();
        // This runs even when loadFieldsFromIntent has called finish(), because finish() does not
        // end onCreate. The receiver therefore exists for the unregister call in onDestroy.
        createOwnBroadcastReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(awaitingForRequest);
    }

    private void loadFieldsFromIntent() {

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Toast.makeText(getApplicationContext(), R.string.no_prize_selected_text, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // getInt returns a primitive that is boxed into the Integer field; 0 is the value for a
        // missing customer.
        customerId = extras.getInt("customer_id", 0);
        customerDui = extras.getString("customer_dui", "");
        customerName = extras.getString("customer_name", "");

        // The Integer is unboxed for this comparison, and it cannot be null because it was just
        // assigned from getInt.
        if (customerId == 0) {
            Toast.makeText(getApplicationContext(), R.string.no_prize_selected_text, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initializeControls();
        // The first page is requested only after initializeControls, because getRequests uses
        // mAdapter and the views.
        getRequests(currentPage);
    }

    private void initializeControls() {

        setTitle(getString(R.string.title_activity_requested_items));
        client = new ApiClient(getApplicationContext());
        apiService = client.getApiService();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        blCustomerName = (BootstrapLabel) findViewById(R.id.blCustomerName);
        blCustomerName.setText(customerName);
        initializeRecyclerView();
    }

    private void initializeRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        mAdapter = new RequestsAdapter(itemsList, recyclerView, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemViewCacheSize(20);

        // Each load-more signal moves to the next page number before requesting it.
        mAdapter.setOnLoadMoreListener(new RequestsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                currentPage++;
                getRequests(currentPage);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field's current value.
     */
    private void getRequests(int currentPage) {
        // setLoad is called before each fetch, and setLoaded is called on every reply and failure
        // path, so the two calls bracket the request.
        mAdapter.setLoad();
        // Only pages after the first get a placeholder. For example, on page 2 with 10 rows, the
        // placeholder goes to index 10 and notifyItemInserted(10) is reported.
        if (currentPage > 1) {
            RequestListData nullItem = new RequestListData();
            nullItem.setType("loading");
            itemsList.add(nullItem);
            mAdapter.notifyItemInserted(itemsList.size() - 1);
        }

        Call<GetRequestsResponse> call = apiService.getRequests(customerId, currentPage, Constants.PER_PAGE);
        showProgressDialog();
        call.enqueue(new Callback<GetRequestsResponse>() {
            @Override
            public void onResponse(Call<GetRequestsResponse> call, Response<GetRequestsResponse> response) {

                // Drops the trailing placeholder first. With 11 rows, index 10 is removed, the
                // size becomes 10, and notifyItemRemoved(10) reports the old position.
                if (itemsList.size() > 0 && itemsList.get(itemsList.size() - 1).getType() == "loading") {
                    itemsList.remove(itemsList.size() - 1);
                    mAdapter.notifyItemRemoved(itemsList.size());
                }

                // Statuses other than 200 and 400 show an error. A 400 ends the load without a
                // dialog and without adding rows.
                if (response.code() != 200 && response.code() != 400) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error),
                            getString(R.string.cant_get_prizes));
                    mAdapter.setLoaded();
                    return;
                }

                if (response.code() == 400) {
                    hideProgressDialog();
                    mAdapter.setLoaded();
                    return;
                }

                // New rows are appended after the existing ones, and the adapter is then marked as
                // loaded.
                itemsList.addAll(response.body().getData());
                mAdapter.notifyItemInserted(itemsList.size());
                mAdapter.setLoaded();
                recyclerView.swapAdapter(mAdapter, false);

                // The switcher keeps its other child in front until the list has at least one row.
                // showNext then brings recyclerView forward, once.
                if (!itemsList.isEmpty() && viewSwitcher.getCurrentView() != recyclerView) {
                    viewSwitcher.showNext();
                }

                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<GetRequestsResponse> call, Throwable t) {
                // The failure path removes the placeholder the same way as onResponse does, then
                // shows the throwable's message.
                if (itemsList.size() > 0 && itemsList.get(itemsList.size() - 1).getType() == "loading") {
                    itemsList.remove(itemsList.size() - 1);
                    mAdapter.notifyItemRemoved(itemsList.size());
                }
                hideProgressDialog();
                displayDialog(getString(R.string.dialog_title_error),
                        t.getMessage());
                mAdapter.setLoaded();
            }
        });
    }

    private void createOwnBroadcastReceiver() {
        awaitingForRequest = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Opens the details screen for the broadcast id, forwarding this screen's customer
                // id, customer_dui and name as extras.
                if (intent.getAction().equals(Constants.INTENT_SHOW_REQUESTED_ITEM)) {

                    // A broadcast without "id" opens the details screen with id 0.
                    int itemId = intent.getIntExtra("id", 0);
                    Intent itemIntent = new Intent(getBaseContext(), RequestedItemDetailsActivity.class);
                    itemIntent.putExtra("id", itemId);
                    itemIntent.putExtra("customer_id", customerId);
                    itemIntent.putExtra("customer_dui", customerDui);
                    itemIntent.putExtra("customer_name", customerName);
                    startActivity(itemIntent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.INTENT_SHOW_REQUESTED_ITEM);
        // Only senders that hold this permission can reach the receiver. The null handler means
        // onReceive runs on the main thread.
        registerReceiver(awaitingForRequest, filter, "com.pririlia.marketcashier.permission.OWN_BROADCAST", null);
    }

    /**
     * An informational dialog: OK only dismisses it and leaves the activity open.
     */
    private void displayDialog(String title, String body) {
        FlexibleDialog fixedDialog = new FlexibleDialog(this, title, body);

        fixedDialog.displayPositiveButton(0);
        fixedDialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fixedDialog.show();
    }
}
