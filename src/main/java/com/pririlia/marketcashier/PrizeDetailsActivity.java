/*
 * Shows one prize's details to a customer and lets the user request that prize for them. The prize
 * id and the customer's id, DUI and name come from the launching intent. After the views are
 * bound, the details are fetched asynchronously and written into them. The Accept button opens a
 * confirmation dialog, and confirming posts a request for the prize. On success the new request's
 * id is handed to RequestedItemDetailsActivity and this screen closes. Errors show a dialog; a
 * failed detail load also closes the screen once the dialog's button is pressed.
 */
package com.pririlia.marketcashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.squareup.picasso.Picasso;

import helpers.FlexibleDialog;
import helpers.UtilsHelper;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import rest.ApiClient;
import rest.ApiInterface;
import rest.models.RequestItemModel;
import rest.responses.GetPrizeDetailsResponse;
import rest.responses.PostRequestResponse;
import rest.responses.ResponseStatus;
import rest.responses.models.PrizeData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrizeDetailsActivity extends BaseActivity {

    private ImageView ivThumb;
    private WebView wvBody;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvPoints;
    private TextView tvStock;

    private Button btAccept;
    private Button btCancel;

    private BootstrapLabel blCustomerName;

    private ApiClient client;
    private ApiInterface apiService;

    /**
     * These are filled from the intent extras. A missing int extra becomes 0 and a missing string
     * becomes empty. The three customer fields are passed on unchanged to the next screen.
     */
    private Integer prizeId;
    private Integer customerId;
    private String customerDui;
    private String customerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prize_details);

        loadFieldsFromIntent();
        // loadFieldsFromIntent calls finish() when there are no extras, so isFinishing() is then
        // true and this call is skipped.
        if (!isFinishing()) {
            initializeControls();
        }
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

    private void loadFieldsFromIntent() {
        Bundle b = getIntent().getExtras();

        // With no extras at all, a toast is shown and the activity closes. The early return leaves
        // every field null.
        if (b == null) {
            //No hay un premio seleccionado
            Toast.makeText(getApplicationContext(), R.string.no_prize_selected_text, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // No check for 0 is made here, so an absent prize_id is sent to the server as 0.
        this.prizeId = b.getInt("prize_id", 0);
        this.customerId = b.getInt("customer_id", 0);
        this.customerDui = b.getString("customer_dui", "");
        this.customerName = b.getString("customer_name", "");

        initializeControls();
    }

    private void initializeControls() {
        // Both getPrizeDetailsRequest and requestItemRequest use apiService, so it must be set
        // before the detail request is started at the end of this method.
        client = new ApiClient(getApplicationContext());
        apiService = client.getApiService();

        setTitle(getString(R.string.title_activity_prize_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.blCustomerName = (BootstrapLabel) findViewById(R.id.blCustomerName);

        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvDate = (TextView) findViewById(R.id.tvDate);
        this.ivThumb = (ImageView) findViewById(R.id.ivThumb);
        this.wvBody = (WebView) findViewById(R.id.wvBody);
        this.tvPoints = (TextView) findViewById(R.id.tvPoints);
        this.tvStock = (TextView) findViewById(R.id.tvStock);

        this.btAccept = (Button) findViewById(R.id.btAccept);
        this.btCancel = (Button) findViewById(R.id.btCancel);

        // The name is shown as passed, and is empty when the extra is absent.
        blCustomerName.setText(this.customerName);

        this.btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        this.btAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayRequestItemDialog();
            }
        });

        // The request starts only after every view and listener is bound, because its callback
        // writes straight into those views.
        getPrizeDetailsRequest();
    }

    private void getPrizeDetailsRequest() {
        Call<GetPrizeDetailsResponse> call = apiService.getPrizeDetails(prizeId);

        // Every path through both callbacks hides this progress dialog again.
        showProgressDialog();

        call.enqueue(new Callback<GetPrizeDetailsResponse>() {
            @Override
            public void onResponse(Call<GetPrizeDetailsResponse> call, Response<GetPrizeDetailsResponse> response) {
                // Only status 200 counts as success. Any other code, even another 2xx, shows an
                // error whose button closes the screen, since shouldFinish is true.
                if (response.code() != 200) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.something_went_wrong), true);
                    return;
                }

                PrizeData prize = response.body().getData();

                tvTitle.setText(prize.getTitle());
                // The prize date is shown as relative time, computed by UtilsHelper.getTimeAgo.
                tvDate.setText(UtilsHelper.getTimeAgo(prize.getDate()));
                tvPoints.setText(String.format(getString(R.string.points_necessary), prize.getPoints()));

                // Unlimited stock shows fixed text in place of a count.
                if (prize.getUnlimitedStock()) {
                    tvStock.setText(R.string.prizes_available_unlimited);
                } else {
                    tvStock.setText(String.format(getString(R.string.prizes_available), prize.getStock()));
                }

                // The description is HTML rendered in the WebView. With a null base URL, relative
                // links and images in it have no base to resolve against.
                wvBody.loadDataWithBaseURL(null, prize.getDescription(), "text/html", "utf-8", null);

                // Picasso loads the image asynchronously. progress_image is shown while loading
                // and default_prize if loading fails, and fit plus centerCrop scale the image to
                // the ImageView's size.
                Picasso
                        .with(getApplicationContext())
                        .load(prize.getPictureUrl())
                        .transform(new RoundedCornersTransformation(5, 4))
                        .error(R.drawable.default_prize)
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .centerCrop()
                        .into(ivThumb);

                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<GetPrizeDetailsResponse> call, Throwable t) {
                hideProgressDialog();
                displayDialog(getString(R.string.dialog_title_error), getString(R.string.something_went_wrong), true);
            }
        });
    }

    private void requestItemRequest() {
        // The item is built from the literal "Prize", this prize's id and 1, and posted under
        // customerId.
        RequestItemModel item = new RequestItemModel("Prize", this.prizeId, 1);
        Call<PostRequestResponse> call = apiService.postRequest(customerId, item);

        showProgressDialog();

        call.enqueue(new Callback<PostRequestResponse>() {
            @Override
            public void onResponse(Call<PostRequestResponse> call, Response<PostRequestResponse> response) {
                // Unlike the detail load, errors here use the overload that leaves the screen
                // open, so the user can try Accept again.
                if (response.code() != 200) {
                    hideProgressDialog();
                    displayDialog(PrizeDetailsActivity.this.getString(R.string.dialog_title_error), getString(R.string.something_went_wrong));
                    return;
                }

                ResponseStatus status = response.body().getStatus();

                // A 200 response can still carry an application failure. A status code other than
                // 0 is shown with the server's own text, and only 0 goes on.
                if (status.getCode() != 0) {
                    hideProgressDialog();
                    displayDialog(PrizeDetailsActivity.this.getString(R.string.dialog_title_error), status.getText());
                    return;
                }

                // The body's data is the id of the newly created request. It is sent as "id",
                // together with the customer fields, so the next screen keeps the customer
                // context.
                Integer id = response.body().getData();

                Intent intent = new Intent(getBaseContext(), RequestedItemDetailsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("customer_id", customerId);
                intent.putExtra("customer_dui", customerDui);
                intent.putExtra("customer_name", customerName);

                startActivity(intent);

                hideProgressDialog();
                // Finishing takes this screen off the back stack, so Back from the request details
                // does not return here.
                finish();
            }

            @Override
            public void onFailure(Call<PostRequestResponse> call, Throwable t) {
                hideProgressDialog();
                displayDialog(PrizeDetailsActivity.this.getString(R.string.dialog_title_error), getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * A confirmation step comes before any request is sent. Only the positive button posts; the
     * negative button's listener is empty.
     */
    private void displayRequestItemDialog() {
        FlexibleDialog dialog = new FlexibleDialog(this, getString(R.string.request_dialog_title), getString(R.string.request_dialog_message));

        dialog
                .setPositiveLabel(getString(R.string.dialog_positive_button))
                .setNegativeLabel(getString(R.string.dialog_negative_button))
                .displayPositiveButton(0)
                .displayNegativeButton(0)
                .onPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Se crea la solicitud del artículo al servidor
                        requestItemRequest();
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
     * This overload passes shouldFinish as false, so the screen stays open after the message.
     */
    private void displayDialog(String title, String message) {
        this.displayDialog(title, message, false);
    }

    /**
     * shouldFinish is final so the anonymous click listener can read it.
     */
    private void displayDialog(String title, String message, final boolean shouldFinish) {
        FlexibleDialog dialog = new FlexibleDialog(this, title, message);

        dialog.displayPositiveButton(0);
        dialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldFinish) {
                    finish();
                }
            }
        });
        dialog.show();
    }
}
