/*
 * Runs the cashier's main screen. It shows a logged-in or logged-out layout depending on whether
 * an auth token is stored in Preferences. A cashier enters an 8-digit DUI with the on-screen
 * keypad or by scanning a QR code, and the DUI is searched through the REST API. The result shows
 * either a not-found card, from which a customer can be created, or a customer actions card. The
 * customer fields filled from the search are shared state that every action button forwards as
 * Intent extras to the next activity. A receiver registered in onCreate and unregistered in
 * onDestroy reacts to sign-in, sign-out, customer creation, transaction creation and configuration
 * broadcasts from other screens.
 */
package com.pririlia.marketcashier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import helpers.Constants;
import helpers.DniQrInformation;
import helpers.FlexibleDialog;
import helpers.FlexibleInputDialog;
import helpers.JwtCustomerInformation;
import helpers.KeyBoardHelper;

import preferences.Preferences;

import rest.ApiClient;
import rest.ApiInterface;
import rest.models.CustomerUpdateModel;
import rest.responses.GetCustomerSearchResponse;
import rest.responses.PutCustomerResetPasswordResponse;
import rest.responses.PutCustomerUpdateResponse;
import rest.responses.models.CustomerSearchData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own navigation drawer listener; the customer fields below are filled by
 * prepareCustomerActionsLayout and reset by clearSearchInput, so they always describe the customer
 * currently on screen.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // your own receiver for communicating between activities
    private BroadcastReceiver awaitingForRequest;
    /**
     * Action buttons of the customer actions card plus the sign-in and cancel buttons; all click
     * listeners are attached in initializeControls.
     */
    private BootstrapButton btNewTransaction,
            btNewCreditNote,
            btNewDebit,
            btNewDebitPoints,
            btCancelOperation,
            btSignIn,
            btCreateCustomer,
            btCustomerInfo,
            btCustomerResetPassword,
            btCustomerSetEmail,
            btCustomerTakePrize,
            btCustomerRequestedItems;
    // navigation drawer header views
    private TextView tvNavHeaderTitle,
            tvNavHeaderSubtitle;
    //layouts...
    private LinearLayout layoutLoggedIn, layoutLoggedOut;
    /**
     * Which of these three cards is visible tells onBackPressed which screen the cashier is on:
     * search, not found, or customer actions.
     */
    private CardView cvResultNotFound, cvCustomerActions, cvSearch;
    private Preferences preferences;
    private ApiInterface apiService;
    private ApiClient client;
    /**
     * customerId of 0 means no customer is selected; onBackPressed relies on this, and
     * clearSearchInput puts it back to 0.
     */
    private int customerId = 0, customerPoints = 0;
    /**
     * Shown in tvCredit with a "$" prefix and forwarded unchanged as a float extra to
     * TransactionNewActivity.
     */
    private float customerCredit = 0;
    /**
     * customerDui is set from a scanned ID QR code, from the typed DUI when the search returns
     * 404, or from the search result.
     */
    private String customerDui = "", customerName = "", pointsExpirationDate = "";
    /**
     * Filled only when a national ID QR code is read, so CustomerCreateActivity can be pre-filled;
     * they stay empty for typed DUIs or customer-token QR codes.
     */
    private String scannedFirstName = "",
            scannedLastName = "",
            scannedBirthDate = "",
            scannedGender = "";
    private BootstrapLabel blCustomerName;
    private TextView tvCredit;
    private TextView tvPoints;
    /**
     * Holds the digits typed on the keypad; the number listener caps it at 8 characters, the
     * length searchCustomerRequest requires.
     */
    private TextView etDui;
    /**
     * Its background doubles as a ready indicator: round_button when exactly 8 digits are present,
     * round_button_red otherwise.
     */
    private FrameLayout btSearch;
    private FrameLayout btDelete;
    private FrameLayout btZero;
    private FrameLayout btOne;
    private FrameLayout btTwo;
    private FrameLayout btThree;
    private FrameLayout btFour;
    private FrameLayout btFive;
    private FrameLayout btSix;
    private FrameLayout btSeven;
    private FrameLayout btEight;
    private FrameLayout btNine;
    /**
     * Tapping this image starts the QR scanner, whose result comes back through onActivityResult.
     */
    private ImageView ivCustomerQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navHeader = navigationView.getHeaderView(0);
        // The header views must be looked up before initializeControls, because that method ends
        // with displayCorrectLayout, which writes to them.
        tvNavHeaderTitle = (TextView) navHeader.findViewById(R.id.tvNavHeaderTitle);
        tvNavHeaderSubtitle = (TextView) navHeader.findViewById(R.id.tvNavHeaderSubtitle);
        // Sets up the API client, preferences, view references and listeners in one pass.
        this.initializeControls();
        //create the broadcast receiver
        this.createOwnBroadcastReceiver();
    }

    /**
     * Back is handled in three steps: an open drawer is closed first; otherwise a selected
     * customer or a visible not-found card returns to the search card; only on the bare search
     * screen is the cashier asked to confirm closing the app.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            //in case  menu is closed, then check where are we
            if (customerId == 0) {
                //we are not in customer actions screen, now lets check if we are
                //at least on transaction not found screen
                if (cvResultNotFound.getVisibility() == View.VISIBLE) {
                    //in this case just display the initial screen and exit
                    this.cancelCustomerOperation();
                } else {
                    //well, we are in the initial screen, now ask the user if he want to close the app
                    FlexibleDialog alert = new FlexibleDialog(this, this.getString(R.string.close_app_confirmation_title), this.getString(R.string.close_app_confirmation));
                    // Shows both buttons; the negative listener below is empty, so declining
                    // leaves the app open.
                    alert.displayPositiveButton(0).displayNegativeButton(0);
                    alert.onPositiveButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Calls the superclass version directly so the default back handling
                            // runs without re-entering this override and its confirmation dialog.
                            MainActivity.super.onBackPressed();
                        }
                    });
                    alert.onNegativeButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    alert.show();
                }
            } else {
                //in this case just display the initial screen and exit
                this.cancelCustomerOperation();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Sign-out is handled in place, while settings and market selection open their own
        // activities.
        if (id == R.id.nav_sign_out) {
            this.signOut();
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(getBaseContext(), ConfigurationsActivity.class));
        } else if (id == R.id.nav_markets) {
            startActivity(new Intent(getBaseContext(), MarketsSelectorActivity.class));
        } else if (id == R.id.nav_contact_email) {
            launchSendEmailIntent();
        }

        // The drawer is closed after every item, whichever branch ran, and true marks the item as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing the layout here means returning from another screen, such as SignInActivity,
        // shows the current login state even without a broadcast.
        this.displayCorrectLayout();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in createOwnBroadcastReceiver, called from onCreate, so the
        // receiver lives as long as this activity.
        super.onDestroy();
        //is ok to unregister the reciever
        this.unregisterReceiver(awaitingForRequest);
    }

    // handles the result of the QR scan
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code is not the scanner's; those
        // results go to the superclass in the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() == null) {
                // A null content means the scan was cancelled; no search is made.
                Log.e("Scan*******", "Cancelled scan");
            } else {
                String contents = scanResult.getContents();
                //intento validar primero si es un qr de e-prize
                JwtCustomerInformation eMarket = new JwtCustomerInformation(contents, this.getApplicationContext());
                if (!eMarket.isError()) {
                    //get the dui here
                    etDui.setText(eMarket.getNumber());
                } else {
                    //pues si no es e-market, nos queda como opcion un cliente normal
                    DniQrInformation qr = new DniQrInformation(contents);
                    if (qr.isError()) {
                        this.displayDialog(this.getString(R.string.dialog_title_error), this.getString(R.string.cant_read_dui));
                        return;
                    } else {
                        etDui.setText(qr.getNumber());
                        //grabo estas variables, por si hay que crear uno nuevo..
                        customerDui = qr.getNumber();
                        scannedBirthDate = qr.getBirthDate();
                        scannedFirstName = qr.getFirstName();
                        scannedLastName = qr.getLastName();
                        scannedGender = qr.getGender();
                    }
                }
                // Both successful paths search with the number just written to etDui; a number
                // that is not 8 characters long gets the invalid DUI dialog from
                // searchCustomerRequest.
                this.searchCustomerRequest();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /*
        this method initialize all needed controls for this screen only
     */
    private void initializeControls() {
        // The client is built from the application context; the INTENT_CONFIG_UPDATED broadcast
        // rebuilds both the client and apiService.
        client = new ApiClient(this.getApplicationContext());
        apiService = client.getApiService();
        preferences = new Preferences(this.getApplicationContext());
        // isLoggedIn reads preferences, so preferences must be assigned on the line above before
        // this check.
        if (this.isLoggedIn()) {
            this.setTitle("Cajero: " + preferences.getNames());
        } else {
            this.setTitle("Cajero");
        }
        //customer actions
        blCustomerName = (BootstrapLabel) findViewById(R.id.blCustomerName);
        tvCredit = (TextView) findViewById(R.id.tvCredit);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        etDui = (TextView) findViewById(R.id.etDui);
        btNewTransaction = (BootstrapButton) findViewById(R.id.btNewTransaction);
        btNewCreditNote = (BootstrapButton) findViewById(R.id.btNewCreditNote);
        btNewDebit = (BootstrapButton) findViewById(R.id.btNewDebit);
        btNewDebitPoints = (BootstrapButton) findViewById(R.id.btNewDebitPoints);
        btCancelOperation = (BootstrapButton) findViewById(R.id.btCancelOperation);
        btSignIn = (BootstrapButton) findViewById(R.id.btSignIn);
        btSearch = (FrameLayout) findViewById(R.id.btSearch);
        btDelete = (FrameLayout) findViewById(R.id.btDelete);
        btZero = (FrameLayout) findViewById(R.id.btZero);
        btOne = (FrameLayout) findViewById(R.id.btOne);
        btTwo = (FrameLayout) findViewById(R.id.btTwo);
        btThree = (FrameLayout) findViewById(R.id.btThree);
        btFour = (FrameLayout) findViewById(R.id.btFour);
        btFive = (FrameLayout) findViewById(R.id.btFive);
        btSix = (FrameLayout) findViewById(R.id.btSix);
        btSeven = (FrameLayout) findViewById(R.id.btSeven);
        btEight = (FrameLayout) findViewById(R.id.btEight);
        btNine = (FrameLayout) findViewById(R.id.btNine);
        btCreateCustomer = (BootstrapButton) findViewById(R.id.btCreateCustomer);
        btCustomerInfo = (BootstrapButton) findViewById(R.id.btCustomerInfo);
        btCustomerResetPassword = (BootstrapButton) findViewById(R.id.btCustomerResetPassword);
        btCustomerSetEmail = (BootstrapButton) findViewById(R.id.btCustomerSetEmail);
        btCustomerTakePrize = (BootstrapButton) findViewById(R.id.btCustomerTakePrize);
        btCustomerRequestedItems = (BootstrapButton) findViewById(R.id.btCustomerRequestedItems);
        cvResultNotFound = (CardView) findViewById(R.id.cvResultNotFound);
        cvCustomerActions = (CardView) findViewById(R.id.cvCustomerActions);
        cvSearch = (CardView) findViewById(R.id.cvSearch);
        layoutLoggedIn = (LinearLayout) findViewById(R.id.layoutLoggedIn);
        layoutLoggedOut = (LinearLayout) findViewById(R.id.layoutLoggedOut);
        ivCustomerQr = (ImageView) findViewById(R.id.ivCustomerQr);
        // The four transaction buttons differ only in the transaction type passed on by
        // launchCustomerActivity.
        btNewTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionSaleCreate();
            }
        });

        btNewCreditNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionCreditNoteCreate();
            }
        });

        btNewDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionDebitCreate();
            }
        });

        btNewDebitPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionDebitPointsCreate();
            }
        });

        btCustomerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCustomerInfo();
            }
        });

        // The cancel button stays hidden until a search gets any server response;
        // displayCorrectLayout and cancelCustomerOperation hide it again.
        btCancelOperation.setVisibility(View.GONE);
        btCancelOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCustomerOperation();
            }
        });

        btSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardHelper.hideKeyboard(MainActivity.this);
                searchCustomerRequest();
            }
        });

        btCreateCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerCreate();
            }
        });

        // Resetting a password needs confirmation; only the positive button sends the request for
        // the current customerId.
        btCustomerResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlexibleDialog alert = new FlexibleDialog(MainActivity.this, MainActivity.this.getString(R.string.dialog_title_password), MainActivity.this.getString(R.string.reset_password_text));
                alert.displayPositiveButton(0);
                alert.displayNegativeButton(0);
                alert.onPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customerResetPasswordRequest();
                    }
                });
                alert.onNegativeButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alert.show();
            }
        });


        // The address typed in the input dialog is passed as entered to customerUpdateRequest for
        // the current customerId.
        btCustomerSetEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FlexibleInputDialog alert = new FlexibleInputDialog(MainActivity.this, MainActivity.this.getString(R.string.dialog_title_email), MainActivity.this.getString(R.string.dialog_body_email));
                alert.displayPositiveButton(0);
                alert.displayNegativeButton(0);
                alert.onPositiveButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customerUpdateRequest(alert.getEmail());
                    }
                });
                alert.onNegativeButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alert.show();
            }
        });


        // The prize and requested-items screens both receive the same three customer extras: id,
        // DUI and name.
        btCustomerTakePrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), PrizesActivity.class);
                i.putExtra("customer_id", customerId);
                i.putExtra("customer_dui", customerDui);
                i.putExtra("customer_name", customerName);
                startActivity(i);
            }
        });


        btCustomerRequestedItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), RequestedItemsActivity.class);
                i.putExtra("customer_id", customerId);
                i.putExtra("customer_dui", customerDui);
                i.putExtra("customer_name", customerName);
                startActivity(i);
            }
        });


        // Removes the last digit; empty text stays empty. Any deletion leaves fewer than 8 digits,
        // so the search button always turns red, e.g. "12345678" becomes "1234567".
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dui = etDui.getText().toString();
                if (dui.length() > 0)
                    dui = dui.substring(0, dui.length() - 1);
                etDui.setText(dui);
                btSearch.setBackgroundResource(R.drawable.round_button_red);
            }
        });

        // Long press clears the whole DUI. Returning false leaves the event unconsumed, so the
        // normal click can still run afterwards; on the now-empty text it only repaints the search
        // button red.
        btDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                etDui.setText("");
                return false;
            }
        });


        // appends the digit stored in the key's tag, up to 8 digits
        View.OnClickListener numberListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dui = etDui.getText().toString();
                String number = v.getTag().toString();
                if (dui.length() < 8)
                    dui += number;
                etDui.setText(dui);
                if (dui.length() == 8)
                    btSearch.setBackgroundResource(R.drawable.round_button);
                else
                    btSearch.setBackgroundResource(R.drawable.round_button_red);
            }
        };

        // All ten digit keys share one listener and are told apart only by their tags.
        btZero.setOnClickListener(numberListener);
        btOne.setOnClickListener(numberListener);
        btTwo.setOnClickListener(numberListener);
        btThree.setOnClickListener(numberListener);
        btFour.setOnClickListener(numberListener);
        btFive.setOnClickListener(numberListener);
        btSix.setOnClickListener(numberListener);
        btSeven.setOnClickListener(numberListener);
        btEight.setOnClickListener(numberListener);
        btNine.setOnClickListener(numberListener);

        ivCustomerQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Configures the scanner for any barcode format, camera 0, a beep on success, no
                // saved barcode image and a capture activity that allows any orientation;
                // initiateScan returns its result through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt(MainActivity.this.getString(R.string.scan_qr_code));
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(false);
                integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                integrator.initiateScan();
            }
        });

        // Sets the initial visibility; onStart calls this again each time the activity comes back
        // to the foreground.
        this.displayCorrectLayout();


    }


    /*
        this is the method that hides/show the corresponding layout depending
        on the users status
     */
    private void displayCorrectLayout() {
        // Logged in shows the cashier layout and the stored market name and address in the drawer
        // header; logged out blanks the header and also hides the cancel button.
        if (this.isLoggedIn()) {
            //logged in
            layoutLoggedOut.setVisibility(View.GONE);
            layoutLoggedIn.setVisibility(View.VISIBLE);
            tvNavHeaderTitle.setText(preferences.getMarketName());
            tvNavHeaderSubtitle.setText(preferences.getMarketAddress());
        } else {
            layoutLoggedOut.setVisibility(View.VISIBLE);
            layoutLoggedIn.setVisibility(View.GONE);
            tvNavHeaderTitle.setText("");
            tvNavHeaderSubtitle.setText("");
            btCancelOperation.setVisibility(View.GONE);
        }
    }


    /**
     * Login state is simply a non-empty stored auth token; signOut clears it to an empty string.
     */
    private boolean isLoggedIn() {
        return !preferences.getAuthToken().isEmpty();
    }


    private void signIn() {
        startActivity(new Intent(getBaseContext(), SignInActivity.class));
    }


    /**
     * Passes the DUI and any data from a scanned ID QR code; the name, birth date and gender
     * extras are empty strings when the DUI was typed by hand.
     */
    private void customerCreate() {
        Intent i = new Intent(getBaseContext(), CustomerCreateActivity.class);
        i.putExtra("dui", customerDui);
        i.putExtra("first_name", scannedFirstName);
        i.putExtra("last_name", scannedLastName);
        i.putExtra("birth_date", scannedBirthDate);
        i.putExtra("gender", scannedGender);
        startActivity(i);
    }


    /**
     * Clears the token, market and names from preferences and then refreshes the layout, which
     * switches to the logged-out view because isLoggedIn now returns false.
     */
    private void signOut() {
        //reset the title of the activity
        this.setTitle(this.getString(R.string.title_activity_main));
        preferences.setAuthToken("");
        preferences.setUserMarket("");
        preferences.setUserNames("");
        this.displayCorrectLayout();
    }


    /**
     * Validates before any network call: empty text and text that is not exactly 8 characters get
     * separate error dialogs and no request.
     */
    private void searchCustomerRequest() {
        String dui = etDui.getText().toString();
        if (dui.isEmpty()) {
            this.displayDialog(this.getString(R.string.dialog_title_error), this.getString(R.string.empty_dui_text));
            return;
        }
        if (dui.length() != 8) {
            this.displayDialog(this.getString(R.string.dialog_title_error), this.getString(R.string.invalid_dui_text));
            return;
        }
        // The progress dialog shown here is hidden on every path of both callbacks.
        this.showProgressDialog();
        Call<GetCustomerSearchResponse> call = apiService.getCustomerSearch(dui);
        call.enqueue(new Callback<GetCustomerSearchResponse>() {
            @Override
            public void onResponse(Call<GetCustomerSearchResponse> call, Response<GetCustomerSearchResponse> response) {
                //if any response is received then display the cancel operation button
                btCancelOperation.setVisibility(View.VISIBLE);
                // 404 means no customer has this DUI: the typed DUI is kept for customerCreate,
                // and the search card is swapped for the not-found card.
                if (response.code() == 404) {
                    //not found
                    customerDui = dui;
                    cvSearch.setVisibility(View.GONE);
                    cvResultNotFound.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                    return;
                }
                // Any other status that is not 200 shows a generic error and leaves the cards as
                // they are.
                if (response.code() != 200) {
                    MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), MainActivity.this.getString(R.string.something_went_wrong));
                    hideProgressDialog();
                    return;
                }
                // On 200 the body is read and its data fills the customer fields and shows the
                // actions card.
                CustomerSearchData customer = response.body().getData();
                prepareCustomerActionsLayout(customer);
                hideProgressDialog();
            }
            @Override
            public void onFailure(Call<GetCustomerSearchResponse> call, Throwable t) {
                hideProgressDialog();
                MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), t.getMessage());
            }
        });

    }


    /**
     * Uses the current customerId. On 200 the boolean data decides the outcome, and a false value
     * shows the server's status text as the error message.
     */
    private void customerResetPasswordRequest() {
        this.showProgressDialog();
        Call<PutCustomerResetPasswordResponse> call = apiService.putCustomerResetPassword(customerId);
        call.enqueue(new Callback<PutCustomerResetPasswordResponse>() {
            @Override
            public void onResponse(Call<PutCustomerResetPasswordResponse> call, Response<PutCustomerResetPasswordResponse> response) {
                MainActivity.this.hideProgressDialog();
                if (response.code() != 200) {
                    MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), MainActivity.this.getString(R.string.password_reset_error));
                    return;
                }
                if (response.body().getData()) {
                    MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_ok), MainActivity.this.getString(R.string.password_reset_ok));
                } else {
                    MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), response.body().getStatus().getText());
                }
            }
            @Override
            public void onFailure(Call<PutCustomerResetPasswordResponse> call, Throwable t) {
                MainActivity.this.hideProgressDialog();
                MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), t.getMessage());
            }
        });
    }


    private void customerUpdateRequest(String email) {
        // No progress dialog is shown for this request; a missing body or a false data value both
        // produce the same update error dialog.
        Call<PutCustomerUpdateResponse> call = apiService.putCustomerUpdate(customerId, new CustomerUpdateModel(email));
        call.enqueue(new Callback<PutCustomerUpdateResponse>() {
            @Override
            public void onResponse(Call<PutCustomerUpdateResponse> call, Response<PutCustomerUpdateResponse> response) {
                if (response.body() != null && response.body().getData()) {
                    MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_ok), MainActivity.this.getString(R.string.customer_update_ok));
                } else {
                    MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), MainActivity.this.getString(R.string.customer_update_error));
                }

            }

            @Override
            public void onFailure(Call<PutCustomerUpdateResponse> call, Throwable t) {
                MainActivity.this.displayDialog(MainActivity.this.getString(R.string.dialog_title_error), t.getMessage());
            }
        });
    }


    /**
     * Helper for one-button messages; the positive listener is empty, so the button only dismisses
     * the dialog.
     */
    private void displayDialog(String title, String text) {
        final FlexibleDialog alert = new FlexibleDialog(this, title, text);
        alert.displayPositiveButton(0);
        alert.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alert.show();
    }


    /**
     * Central update for a selected customer: stores the fields that later actions forward as
     * extras, writes them to the views, then shows only the actions card.
     */
    private void prepareCustomerActionsLayout(int customerId, String dui, String name, int points, float balance, String expirationDate) {
        this.customerId = customerId;
        this.customerDui = dui;
        this.customerName = name;
        this.customerPoints = points;
        this.customerCredit = balance;
        this.blCustomerName.setText(name);
        this.tvPoints.setText(String.valueOf(points));
        // String.valueOf on a float always prints a decimal part, e.g. 12.5f shows "$12.5" and 10f
        // shows "$10.0".
        this.tvCredit.setText("$" + String.valueOf(balance));
        cvSearch.setVisibility(View.GONE);
        cvResultNotFound.setVisibility(View.GONE);
        cvCustomerActions.setVisibility(View.VISIBLE);
    }


    /*
        shows the customer actions for a customer without points or credit
     */
    private void prepareCustomerActionsLayout(int customerId, String dui, String name) {
        this.prepareCustomerActionsLayout(customerId, dui, name, 0, 0, null);
    }


    private void prepareCustomerActionsLayout(CustomerSearchData customer) {
        // Unboxes the response values with intValue and floatValue; a null id, points or credit
        // field would throw a NullPointerException here.
        this.prepareCustomerActionsLayout(customer.getId().intValue(), customer.getDui(), customer.getName(), customer.getPoints().intValue(), customer.getCredit().floatValue(), customer.getPointsExpirationDate());
    }


    /**
     * Each of the four transaction methods only picks the type constant; the customer data comes
     * from the shared fields.
     */
    private void transactionSaleCreate() {
        this.launchCustomerActivity(Constants.TRANSACTION_TYPE_SALE);
    }


    private void transactionCreditNoteCreate() {
        this.launchCustomerActivity(Constants.TRANSACTION_TYPE_CREDIT);
    }


    private void transactionDebitCreate() {
        this.launchCustomerActivity(Constants.TRANSACTION_TYPE_DEBIT);
    }


    private void transactionDebitPointsCreate() {
        this.launchCustomerActivity(Constants.TRANSACTION_TYPE_DEBIT_POINTS);
    }


    /**
     * TransactionNewActivity receives the full customer snapshot, including points and credit,
     * together with the chosen transaction type.
     */
    private void launchCustomerActivity(String type) {
        Intent i = new Intent(getBaseContext(), TransactionNewActivity.class);
        i.putExtra("customer_id", customerId);
        i.putExtra("customer_dui", customerDui);
        i.putExtra("customer_name", customerName);
        i.putExtra("customer_points", customerPoints);
        i.putExtra("customer_credit", customerCredit);
        i.putExtra("transaction_type", type);
        startActivity(i);
    }


    /*
        registers a receiver for the app's own broadcasts (sign in/out,
        customer and transaction creation, configuration changes)
     */
    private void createOwnBroadcastReceiver(){
        // Listens for broadcasts sent by the app's other screens; each action is compared with the
        // constants added to the filter below.
        awaitingForRequest = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(Constants.INTENT_SIGNED_OUT)){
                    MainActivity.this.signOut();
                }
                else if(intent.getAction().equals(Constants.INTENT_SIGNED_IN)){
                    // After sign-in the layout switches to logged in and the title shows the
                    // cashier's stored names.
                    MainActivity.this.displayCorrectLayout();
                    MainActivity.this.setTitle(MainActivity.this.getString(R.string.title_activity_main_w) + preferences.getNames());
                }
                else if(intent.getAction().equals(Constants.INTENT_CUSTOMER_CREATED)){
                    // The id defaults to 0 when the extra is missing, which onBackPressed treats
                    // as no customer selected.
                    int id = intent.getIntExtra("id", 0);
                    String dui = intent.getStringExtra("dui");
                    String name = intent.getStringExtra("name");
                    MainActivity.this.prepareCustomerActionsLayout(id, dui, name);
                }
                else if(intent.getAction().equals(Constants.INTENT_TRANSACTION_CREATED)){
                    //simply search the user now
                    MainActivity.this.searchCustomerRequest();
                }
                else if(intent.getAction().equals(Constants.INTENT_CONFIG_UPDATED)){
                    //recreate the client with the updated configuration
                    client = new ApiClient(MainActivity.this.getApplicationContext());
                    // Rebuilding the client makes later requests use the updated configuration;
                    // calls already enqueued keep the old client.
                    apiService = client.getApiService();
                }


            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.INTENT_SIGNED_OUT);
        filter.addAction(Constants.INTENT_SIGNED_IN);
        filter.addAction(Constants.INTENT_CUSTOMER_CREATED);
        filter.addAction(Constants.INTENT_TRANSACTION_CREATED);
        filter.addAction(Constants.INTENT_CONFIG_UPDATED);
        // Only senders holding this permission can deliver to the receiver, and with no handler
        // given, onReceive runs on the main thread.
        registerReceiver(awaitingForRequest, filter, "com.pririlia.marketcashier.permission.OWN_BROADCAST", null);
    }


    /**
     * Opens the customer detail screen with the same id, DUI and name extras used by the prize and
     * requested-items screens.
     */
    public void viewCustomerInfo(){
        Intent i = new Intent(getBaseContext(), CustomerInfoActivity.class);
        i.putExtra("customer_id", customerId);
        i.putExtra("customer_dui", customerDui);
        i.putExtra("customer_name", customerName);
        startActivity(i);
    }


    /**
     * Returns to the search state: the customer data is cleared first, then only the search card
     * is shown and the cancel button is hidden.
     */
    private void cancelCustomerOperation() {
        //clear all inputs...
        this.clearSearchInput();
        //displays the search card view again
        cvSearch.setVisibility(View.VISIBLE);
        //hide the customer actions panel
        cvCustomerActions.setVisibility(View.GONE);
        //Also hide the not Found Card View
        cvResultNotFound.setVisibility(View.GONE);
        //hide the cancel transaction button
        btCancelOperation.setVisibility(View.GONE);
    }


    /**
     * Resets every customer and scanned field to its empty value, so customerId is 0 again and
     * onBackPressed treats the screen as the search screen.
     */
    private void clearSearchInput() {
        customerId = 0;
        customerDui = "";
        customerName = "";
        customerPoints = 0;
        customerCredit = 0;
        scannedFirstName = "";
        scannedLastName = "";
        scannedBirthDate = "";
        scannedGender = "";
        // clean all inputs
        etDui.setText("");
        // The empty DUI has fewer than 8 digits, so the search button goes back to red.
        btSearch.setBackgroundResource(R.drawable.round_button_red);
    }
    

    private void launchSendEmailIntent() {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email; the subject
        // and body come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", "support@cashier.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.support_mail_text));
        // The chooser lets the cashier pick an email app each time instead of using a default.
        Intent intentforNew = Intent.createChooser(intent, getString(R.string.email_intent_chooser)); 
        startActivity(intentforNew);
    }

}
