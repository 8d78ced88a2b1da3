/*
 * Lets a cashier key in an amount on an on-screen keypad and submit one of four kinds of
 * transaction (sale, credit, debit or points debit) for a customer passed in through intent
 * extras. onCreate reads the extras, and only when they exist does it build the screen and wire
 * the keypad. The accept handler checks the typed amount against the customer's credit or points,
 * then transactionNewRequest posts it asynchronously through the REST client. The outcome is shown
 * in a dialog: a success sends a broadcast and closes the screen once dismissed, while an error
 * leaves it open for another try.
 */
package com.pririlia.marketcashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import helpers.Constants;
import helpers.FlexibleDialog;

import rest.ApiClient;
import rest.ApiInterface;
import rest.models.TransactionCreateModel;
import rest.responses.PostTransactionCreateResponse;
import rest.responses.ResponseStatus;
import rest.responses.models.TransactionCreateData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionNewActivity extends BaseActivity
{

    private FrameLayout btAccept;
    private FrameLayout btCancelUserOperation;
    private FrameLayout btDelete;
    private FrameLayout btSeven;
    private FrameLayout btEight;
    private FrameLayout btNine;
    private FrameLayout btFour;
    private FrameLayout btFive;
    private FrameLayout btSix;
    private FrameLayout btOne;
    private FrameLayout btTwo;
    private FrameLayout btThree;
    private FrameLayout btDot;
    private FrameLayout btZero;
    private TextView tvAmount;
    private TextView tvNotification;
    private EditText etDescription;

    /**
     * Defaults to a sale and is replaced by the "transaction_type" extra; this one value picks the
     * title, the limit check, the endpoint and the wording of the success message.
     */
    private String transactionType = Constants.TRANSACTION_TYPE_SALE;
    private int customerId         = 0;
    private String customerDui     = "";
    private String customerName    = "";
    /**
     * Points and credit are the customer's balances as passed in; they are shown in the
     * notification line and used as upper limits for points debits and debits.
     */
    private int customerPoints     = 0;
    private float customerCredit   = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_new);
        // Controls are set up from inside loadFieldsFromIntent, so when there are no extras the
        // activity finishes before any view lookup or listener runs.
        loadFieldsFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow enabled in initializeControls lands here and just finishes, returning to
        // whatever started this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFieldsFromIntent ()
    {
        Bundle params = this.getIntent().getExtras();
        if (params == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_customer_selected_text), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // Missing keys fall back to customer id 0, empty strings, a sale and zero balances, so a
        // partial bundle still opens the screen.
        customerId     = params.getInt("customer_id", 0);
        customerDui    = params.getString("customer_dui", "");
        customerName   = params.getString("customer_name", "");
        transactionType= params.getString("transaction_type", Constants.TRANSACTION_TYPE_SALE);
        customerPoints = params.getInt("customer_points", 0);
        customerCredit = params.getFloat("customer_credit", 0);
        initializeControls();
    }

    private void initializeControls ()
    {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Looked up before the type branch because the branch hides or fills it; debits show the
        // available credit and points debits the available points, other types hide it.
        tvNotification = (TextView) findViewById(R.id.tvNotification);

        if (transactionType.equals(Constants.TRANSACTION_TYPE_CREDIT)) {
            this.setTitle(getString(R.string.title_activity_credit_note));
            tvNotification.setVisibility(View.GONE);
        }
        else if (transactionType.equals(Constants.TRANSACTION_TYPE_SALE)) {
            this.setTitle(getString(R.string.title_activity_sale));
            tvNotification.setVisibility(View.GONE);
        }
        else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT)) {
            this.setTitle(getString(R.string.title_activity_debit));
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText(String.format(getString(R.string.credit_available), customerCredit));
        }
        else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT_POINTS)) {
            this.setTitle(getString(R.string.title_activity_debit_points));
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText(String.format(getString(R.string.points_available), customerPoints));
        }

        TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvAmount       = (TextView) findViewById(R.id.tvAmount);
        tvNotification = (TextView) findViewById(R.id.tvNotification);
        etDescription  = (EditText) findViewById(R.id.etDescription);

        btAccept              = (FrameLayout) findViewById(R.id.btAccept);
        btCancelUserOperation = (FrameLayout) findViewById(R.id.btCancelUserOperation);
        btDelete              = (FrameLayout) findViewById(R.id.btDelete);
        btZero                = (FrameLayout) findViewById(R.id.btZero);
        btOne                 = (FrameLayout) findViewById(R.id.btOne);
        btTwo                 = (FrameLayout) findViewById(R.id.btTwo);
        btThree               = (FrameLayout) findViewById(R.id.btThree);
        btFour                = (FrameLayout) findViewById(R.id.btFour);
        btFive                = (FrameLayout) findViewById(R.id.btFive);
        btSix                 = (FrameLayout) findViewById(R.id.btSix);
        btSeven               = (FrameLayout) findViewById(R.id.btSeven);
        btEight               = (FrameLayout) findViewById(R.id.btEight);
        btNine                = (FrameLayout) findViewById(R.id.btNine);
        btDot                 = (FrameLayout) findViewById(R.id.btDot);

        tvCustomerName.setText(customerName);

        btAccept.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick (View v)
            {
                // The display text is whatever the keypad built; an empty text becomes "0", which
                // then fails the amount <= 0 check below.
                String stringAmount = tvAmount.getText().toString();
                if (stringAmount.isEmpty()) stringAmount = "0";

                float amount;
                // The keypad allows several dots, so a text such as "1.2.3" throws here and gets
                // the invalid amount dialog; "12." parses to 12.0.
                try {
                   amount = Float.valueOf(stringAmount);
                }

                catch (NumberFormatException e) {
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.invalid_amount), true);
                    return;
                }

                String description = etDescription.getText().toString();

                if (amount <= 0) {
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.invalid_amount), true);
                    return;
                }

                // The amount may equal the balance but not exceed it; for example 150 against 100
                // points is refused. Sales and credits have no upper limit.
                if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT)) {
                    if (amount > customerCredit) {
                        displayDialog(getString(R.string.dialog_title_error), getString(R.string.insufficient_credit), true);
                        return;
                    }
                }
                else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT_POINTS)) {
                    if (amount > customerPoints) {
                        displayDialog(getString(R.string.dialog_title_error), getString(R.string.insufficient_points), true);
                        return;
                    }
                }
                transactionNewRequest(amount, description);
            }
        });

        btCancelUserOperation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                finish();
            }
        });

        btDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Removes the last typed character, and a single character collapses to "0" so the
                // display is never empty; "25" becomes "2", then "0".
                String amount = tvAmount.getText().toString();

                if (amount.length() <= 1) {
                    amount = "0";
                }
                else {
                    amount = amount.substring(0, amount.length() - 1);
                }
                tvAmount.setText(amount);
            }
        });

        btDelete.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick (View v)
            {
                // Returning false leaves the press unconsumed, so the short-click handler may also
                // run afterwards; on "0" it leaves "0", so the result is the same.
                tvAmount.setText("0");
                return false;
            }
        });

        // Shared by all eleven keys: each key's view tag is the text it adds, so every key's tag
        // in the layout must be its digit or ".".
        View.OnClickListener numbers = new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                String amount = tvAmount.getText().toString();
                String number = v.getTag().toString();

                // A leading "0" is replaced by a digit but kept before a dot: "0" then 7 gives
                // "7", and "0" then "." gives "0.". Pressing 0 on "0" leaves "0".
                if (amount.equals("0") && !number.equals(".")) {
                    amount = v.getTag().toString();
                }
                else {
                    amount += v.getTag().toString();
                }
                tvAmount.setText(amount);
            }
        };

        btZero.setOnClickListener(numbers);
        btOne.setOnClickListener(numbers);
        btTwo.setOnClickListener(numbers);
        btThree.setOnClickListener(numbers);
        btFour.setOnClickListener(numbers);
        btFive.setOnClickListener(numbers);
        btSix.setOnClickListener(numbers);
        btSeven.setOnClickListener(numbers);
        btEight.setOnClickListener(numbers);
        btNine.setOnClickListener(numbers);
        btDot.setOnClickListener(numbers);
    }

    private void transactionNewRequest (float amount, String description)
    {
        // A new client is built on each request from the application context.
        ApiInterface apiService = new ApiClient(getApplicationContext()).getApiService();

        Call<PostTransactionCreateResponse> results = null;

        // Sales, credits and debits send the amount with zero points. A points debit sends a zero
        // amount and the amount rounded to whole points, and that rounding happens after the limit
        // check: 99.6 with 100 points passes and sends 100.
        if (transactionType.equals(Constants.TRANSACTION_TYPE_SALE)) {
            TransactionCreateModel sale = new TransactionCreateModel(amount, 0, description);
            results = apiService.postTransactionSaleCreate(customerId, sale);
        }

        /*----------   credit      ----------*/
        else if (transactionType.equals(Constants.TRANSACTION_TYPE_CREDIT)) {
            TransactionCreateModel credit = new TransactionCreateModel(amount, 0, description);
            results = apiService.postTransactionCreditCreate(customerId, credit);
        }

        /*----------   Debit      ----------*/
        else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT)) {
            TransactionCreateModel debit = new TransactionCreateModel(amount, 0, description);
            results = apiService.postTransactionDebitCreate(customerId, debit);
        }

        /*----------   Debit points      ----------*/
        else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT_POINTS)) {
            TransactionCreateModel debit_points = new TransactionCreateModel(0, Math.round(amount), description);
            results = apiService.postTransactionDebitPointsCreate(customerId, debit_points);
        }

        // The progress dialog is shown before the call is queued, and every path in both callbacks
        // hides it before showing a result.
        showProgressDialog();

        results.enqueue(new Callback<PostTransactionCreateResponse>()
        {
            // Fails on any HTTP code other than 200, then on any status code in the body other
            // than 0, using the server's status text as the message. Only when both pass are the
            // returned values read.
            @Override
            public void onResponse (Call<PostTransactionCreateResponse> call, Response<PostTransactionCreateResponse> response)
            {

                /*----------   Invalid request      ----------*/
                if (response.code() != 200) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.something_went_wrong), true);
                    return;
                }

                ResponseStatus status = response.body().getStatus();
                if (status.getCode() != 0) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), status.getText(), true);
                    return;
                }

                // The server's figures are reported, not the typed ones: sales and points debits
                // report points, credits and debits report the amount.
                TransactionCreateData data = response.body().getData();
                String amount = String.valueOf(data.getAmount());
                String points = String.valueOf(data.getPoints());

                hideProgressDialog();

                if (transactionType.equals(Constants.TRANSACTION_TYPE_SALE)) {
                    displayDialog(getString(R.string.dialog_title_ok), getString(R.string.accredited) + " " + points + " " + getString(R.string._points), false);
                }
                else if (transactionType.equals(Constants.TRANSACTION_TYPE_CREDIT))
                {
                    displayDialog(getString(R.string.dialog_title_ok), getString(R.string.accredited) + " " + amount + " " + getString(R.string._money), false);
                }
                else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT))
                {
                    displayDialog(getString(R.string.dialog_title_ok), getString(R.string.debited) + " " + amount + " " + getString(R.string._money), false);
                }
                else if (transactionType.equals(Constants.TRANSACTION_TYPE_DEBIT_POINTS))
                {
                    displayDialog(getString(R.string.dialog_title_ok), getString(R.string.debited) + " " + points + " " + getString(R.string._points), false);
                }

                // Sent as soon as the success dialog appears, without waiting for it to be
                // dismissed, so other screens can refresh their data.
                Intent i = new Intent(Constants.INTENT_TRANSACTION_CREATED);
                sendBroadcast(i);
            }

            @Override
            public void onFailure (Call<PostTransactionCreateResponse> call, Throwable t)
            {
                hideProgressDialog();
                // Covers calls that produced no HTTP response, such as network errors, and shows
                // the exception message.
                displayDialog(getString(R.string.dialog_title_error), t.getMessage(), true);
            }
        });
    }

    /**
     * Success dialogs finish the activity when their button is pressed. Error dialogs only close,
     * so the entered amount and description stay for another attempt; isError is final so the
     * listener can read it.
     */
    private void displayDialog (String title, String message, final boolean isError)
    {
        FlexibleDialog dialog = new FlexibleDialog(TransactionNewActivity.this, title, message);
        dialog.displayPositiveButton(0);
        dialog.onPositiveButtonClick(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                if (!isError) finish();
            }
        });
        dialog.show();
    }
}
