/*
 * Shows the details of one item a customer has requested and lets the cashier mark it withdrawn.
 * onCreate reads the item and customer extras, and initializeControls binds the views, wires the
 * buttons and fetches the details. The fetched RequestData fills the text views, an HTML web view
 * and a thumbnail, and turns off Accept when the item is already withdrawn. Accept opens a
 * confirmation dialog whose positive button sends the withdraw PUT. Every result goes through
 * displayDialog, whose shouldFinish flag decides whether pressing OK also closes the screen.
 */
package com.pririlia.marketcashier;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.squareup.picasso.Picasso;

import helpers.FlexibleDialog;
import helpers.UtilsHelper;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import preferences.Preferences;

import rest.ApiClient;
import rest.ApiInterface;
import rest.responses.GetRequestDetailsResponse;
import rest.responses.PutRequestedItemWithdrawResponse;
import rest.responses.ResponseStatus;
import rest.responses.models.RequestData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestedItemDetailsActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvPoints;
    private TextView tvAmount;
    private TextView tvRequestedAt;
    private TextView tvDeliveredAt;
    private TextView tvItemClass;
    private TextView tvDeliveredFrom;
    private TextView tvDeliveredBy;
    private Button btAccept;
    private Button btCancel;
    private BootstrapLabel blCustomerName;
    /**
     * Stays 0 when the extras carry no "id", and is sent with customerId in both the detail and
     * the withdraw request.
     */
    private int itemId = 0;
    private ImageView ivThumb;
    private Integer customerId;
    private String customerDui;
    private String customerName;
    private ApiClient client;
    /**
     * Assigned in initializeControls; both request methods call through it, so they must not run
     * before that method.
     */
    private ApiInterface apiService;
    private Preferences preferences;
    private WebView wvBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requested_item_details);
        loadFieldsFromIntent();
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

    /**
     * With no extras at all, the error dialog is built with shouldFinish true so OK closes the
     * screen, and the early return skips initializeControls, so no views are bound and no request
     * is sent.
     */
    private void loadFieldsFromIntent() {

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            displayDialog(getString(R.string.dialog_title_error),
                    getString(R.string.something_went_wrong), true);
            return;
        }

        // Missing keys fall back to 0 or an empty string, and these values are used as they are:
        // an id of 0 is still sent to the server.
        itemId = extras.getInt("id", 0);
        customerId = extras.getInt("customer_id", 0);
        customerDui = extras.getString("customer_dui", "");
        customerName = extras.getString("customer_name", "");
        initializeControls();
    }

    private void initializeControls() {

        setTitle(R.string.activity_requested_item_details);
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = new Preferences(getApplicationContext());
        client = new ApiClient(getApplicationContext());
        apiService = client.getApiService();

        ivThumb = (ImageView) findViewById(R.id.ivThumb);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvRequestedAt = (TextView) findViewById(R.id.tvRequestedAt);
        tvDeliveredAt = (TextView) findViewById(R.id.tvDeliveredAt);
        tvItemClass = (TextView) findViewById(R.id.tvItemClass);
        blCustomerName = (BootstrapLabel) findViewById(R.id.blCustomerName);
        tvDeliveredFrom = (TextView) findViewById(R.id.tvDeliveredFrom);
        tvDeliveredBy = (TextView) findViewById(R.id.tvDeliveredBy);
        btAccept = (Button) findViewById(R.id.btAccept);
        btCancel = (Button) findViewById(R.id.btCancel);
        wvBody = (WebView) findViewById(R.id.wvBody);

        // The customer name comes from the extras, so it shows at once, before the detail request
        // returns.
        blCustomerName.setText(customerName);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayDeliverItemDialog();
            }
        });

        // The request is started last because its callback writes into the views bound above.
        getRequestedItemDetailsRequest();
    }

    /**
     * Fills the screen from the server. Any status other than 200 and any network failure show an
     * error that closes the screen on OK. The progress dialog is hidden on every exit path.
     */
    private void getRequestedItemDetailsRequest() {
        Call<GetRequestDetailsResponse> call = apiService.getRequestDetails(customerId, itemId);
        showProgressDialog();
        call.enqueue(new Callback<GetRequestDetailsResponse>() {
            @Override
            public void onResponse(Call<GetRequestDetailsResponse> call, Response<GetRequestDetailsResponse> response) {

                if (response.code() != 200) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error),
                            getString(R.string.something_went_wrong), true );
                    return;
                }

                // On a 200 reply the body is read without a null check.
                RequestData result = response.body().getData();

                tvTitle.setText(result.getTitle());
                // For example, 120 points shows as "120 " followed by the localized points label.
                tvPoints.setText(result.getPoints() + " " + getString(R.string.points_label));
                // The amount is narrowed to a float before UtilsHelper formats it as a price.
                tvAmount.setText(UtilsHelper.formatPrice(result.getAmount().floatValue()));
                tvRequestedAt.setText(UtilsHelper.getTimeAgo(result.getRequestedAt()));
                tvDeliveredAt.setText(UtilsHelper.getTimeAgoOrNotYet(result.getDeliveredAt(), getApplicationContext()));
                tvDeliveredFrom.setText(UtilsHelper.getValueOrNotYet(result.getDeliveredFrom(), getApplicationContext()));
                tvDeliveredBy.setText(UtilsHelper.getValueOrNotYet(result.getDeliveredBy(), getApplicationContext()));
                tvItemClass.setText(result.getItemClass());
                // The description is rendered as HTML with UTF-8 encoding, and with no base URL
                // and no history URL.
                wvBody.loadDataWithBaseURL(null, result.getDescription(), "text/html", "utf-8", null);
                // The image is loaded only when the URL is non-empty; otherwise ivThumb keeps
                // whatever the layout gives it.
                if (!result.getPictureUrl().isEmpty()) {
                    Picasso.with(getApplicationContext())
                            .load(result.getPictureUrl())
                            .transform(new RoundedCornersTransformation(5,4))
                            .error(R.drawable.img_not_found)
                            .placeholder(R.drawable.progress_image)
                            .fit()
                            .centerCrop()
                            .into(ivThumb);
                }

                // An already withdrawn item gets a disabled, grey Accept button, so it cannot be
                // withdrawn again from here. Cancel still closes the screen.
                if (result.getWithdrawn()) {
                    btAccept.setEnabled(false);
                    btAccept.setBackgroundColor(getResources().getColor(R.color.bootstrap_gray_light));
                }

                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<GetRequestDetailsResponse> call, Throwable t) {

                hideProgressDialog();
                displayDialog(getString(R.string.dialog_title_error),
                        getString(R.string.something_went_wrong), true );
            }
        });
    }

    /**
     * Marks the item withdrawn. The reply must pass three checks in order: HTTP 200, a status code
     * of 0, then a true data flag. Each failure shows an error with shouldFinish false, so the
     * cashier stays on this screen. Only a full success shows the OK dialog that closes it.
     */
    private void withdrawItemRequest() {
        Call<PutRequestedItemWithdrawResponse> call = apiService.putRequestWithdraw(customerId, itemId);
        showProgressDialog();
        call.enqueue(new Callback<PutRequestedItemWithdrawResponse>() {
            @Override
            public void onResponse(Call<PutRequestedItemWithdrawResponse> call, Response<PutRequestedItemWithdrawResponse> response) {
                if(response.code() != 200){
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error),
                            getString(R.string.cant_deliver_item) );
                    return;
                }

                // A non-zero status code is shown to the user using the server's own status text.
                ResponseStatus status = response.body().getStatus();
                if(status.getCode() != 0){
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), status.getText());
                    return;
                }

                // The data is a boolean; false means the server answered but did not accept the
                // withdrawal.
                if(!response.body().getData()){
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.cant_deliver_item));
                    return;
                }

                hideProgressDialog();
                // On success shouldFinish is true, so confirming the dialog returns to the
                // previous screen.
                displayDialog(getString(R.string.dialog_title_ok),
                        getString(R.string.you_can_deliver_item), true);
            }

            @Override
            public void onFailure(Call<PutRequestedItemWithdrawResponse> call, Throwable t) {
                hideProgressDialog();
                // A network failure here keeps the screen open (false), unlike a failed detail
                // load, which closes it.
                displayDialog(getString(R.string.dialog_title_error),
                        getString(R.string.something_went_wrong), false);
            }
        });

    }

    /**
     * Asks for confirmation before withdrawing. Only the positive button calls
     * withdrawItemRequest; the negative listener does nothing in this code.
     */
    private void displayDeliverItemDialog() {
        FlexibleDialog fixedDialog = new FlexibleDialog(RequestedItemDetailsActivity.this,
                getString(R.string.deliver_dialog_title),
                getString(R.string.deliver_dialog_message));
        fixedDialog
                .setPositiveLabel(getString(R.string.dialog_positive_button))
                .setNegativeLabel(getString(R.string.dialog_negative_button))
                .displayPositiveButton(0)
                .displayNegativeButton(0)
                .onPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        withdrawItemRequest();
                    }
                })
                .onNegativeButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Shorthand that never closes the activity: it passes shouldFinish false.
     */
    private void displayDialog(String title, String body) {
        displayDialog(title, body, false);
    }

    /**
     * shouldFinish is final because the anonymous click listener captures it. When it is true, OK
     * calls finish() after the message.
     */
    private void displayDialog(String title, String body, final boolean shouldFinish) {
        FlexibleDialog fixedDialog = new FlexibleDialog(this, title, body);

        fixedDialog.displayPositiveButton(0);
        fixedDialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldFinish) {
                    finish();
                }
            }
        });
        fixedDialog.show();
    }
}
