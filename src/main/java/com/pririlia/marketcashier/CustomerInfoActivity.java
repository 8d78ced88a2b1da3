/*
 * Read-only view of one customer's account. The customer id from the launching intent is used to
 * fetch the customer's data from the API, which fills the DUI, names, credit, points, level label
 * and icon, and the points expiration date. onCreate loads the extras, which also binds the views,
 * and starts the request only if that step did not finish the activity, because the callbacks
 * write into the bound views. Any HTTP or network failure shows a toast and closes the screen.
 */
package com.pririlia.marketcashier;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;

import helpers.UsersHelper;

import rest.ApiClient;
import rest.responses.GetCustomerInfoResponse;
import rest.responses.models.CustomerInfoData;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerInfoActivity extends BaseActivity {

    private TextView tvDui;
    private TextView tvNames;
    private TextView tvCredit;
    private TextView tvPoints;
    private TextView tvCustomerLevel;
    private TextView tvExpirationDate;

    private LinearLayout layoutPointsExpiration;

    private BootstrapButton btCancel;

    private ImageView ivCustomerLevel;

    private String customerDui, customerName;

    private Integer customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);

        loadFieldsFromIntent();
        // loadFieldsFromIntent finishes the activity when there are no extras. Skipping the
        // request then keeps the callbacks from writing to views that were never bound.
        if (!isFinishing()) {
            retrieveCustomerInfo();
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

    private void initializeControls(){
        setTitle(getString(R.string.title_activity_customer_information));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        btCancel = (BootstrapButton) findViewById(R.id.btCancel);
        tvDui = (TextView) findViewById(R.id.tvDui);
        tvNames = (TextView) findViewById(R.id.tvNames);
        tvCredit = (TextView) findViewById(R.id.tvCredit);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvCustomerLevel = (TextView) findViewById(R.id.tvCustomerLevel);
        ivCustomerLevel = (ImageView) findViewById(R.id.ivCustomerLevel);
        layoutPointsExpiration = (LinearLayout) findViewById(R.id.layoutPointsExpiration);
        tvExpirationDate = (TextView) findViewById(R.id.tvExpirationDate);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadFieldsFromIntent() {
        Bundle extras = getIntent().getExtras();

        if(extras == null){
            Toast.makeText(getApplicationContext(), getString(R.string.no_customer_selected_text), Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        // A missing id defaults to 0, and that 0 is still sent to the API.
        customerId = extras.getInt("customer_id", 0);
        customerDui = extras.getString("customer_dui", "");
        customerName = extras.getString("customer_name", "");

        initializeControls();
    }

    private void retrieveCustomerInfo(){
        Call<GetCustomerInfoResponse> getCustomerInfoResponseCall = new ApiClient(getApplicationContext()).getApiService().getCustomerInfo(customerId);

        showProgressDialog();

        getCustomerInfoResponseCall.enqueue(new retrofit2.Callback<GetCustomerInfoResponse>() {
            @Override
            public void onResponse(Call<GetCustomerInfoResponse> call, Response<GetCustomerInfoResponse> response) {
                // Any status other than 200 closes the screen after a toast that shows only the
                // error title.
                if(response.code() != 200){
                    hideProgressDialog();

                    Toast.makeText(getApplicationContext(), getString(R.string.dialog_title_error), Toast.LENGTH_SHORT).show();

                    finish();

                    return;
                }

                CustomerInfoData customerInfoData = response.body().getData();

                String dui = customerInfoData.getDui();
                String credit = customerInfoData.getCredit();
                // Points are converted to text for display. Credit already arrives as a string and
                // gets a dollar sign in front, so "12.50" shows as $12.50.
                String points = String.valueOf(customerInfoData.getPoints());
                String namesTmp = customerInfoData.getNames();

                //fill data into fields
                tvDui.setText(dui);
                tvCredit.setText("$" + credit);
                tvPoints.setText(points);
                tvNames.setText(namesTmp);

                //display additional customer data
                tvCustomerLevel.setText(new UsersHelper(getApplicationContext()).getCustomerLevelText(customerInfoData.getLevel().intValue()));
                // UsersHelper maps the same level value both to the label above and to this icon.
                ivCustomerLevel.setImageResource(new UsersHelper(getApplicationContext()).getCustomerLevelDrawable(customerInfoData.getLevel()));

                // A null date hides the whole expiration row. Otherwise the row is made visible
                // and shows the date text as received.
                if(customerInfoData.getPointsExpirationDate() == null){
                    layoutPointsExpiration.setVisibility(View.GONE);
                }
                else{
                    layoutPointsExpiration.setVisibility(View.VISIBLE);
                    tvExpirationDate.setText(customerInfoData.getPointsExpirationDate());
                }

                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<GetCustomerInfoResponse> call, Throwable t) {
                // Network or conversion failures show the throwable's message and also close the
                // screen, since there is no data to display.
                hideProgressDialog();

                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();

                finish();

            }
        });
    }
}
