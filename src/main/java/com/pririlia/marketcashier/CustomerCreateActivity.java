/*
 * Form for registering a new customer. It is prefilled from intent extras (the DUI number, plus an
 * optional name, birth date and gender) and can be refilled by scanning a QR code through ZXing,
 * which DniQrInformation parses. onCreate reads the extras and only then binds the views, so a
 * missing bundle closes the screen before any view is touched. Accept checks the DUI length and
 * both names, then posts a CustomerModel through ApiClient. On success it broadcasts
 * INTENT_CUSTOMER_CREATED with the new customer's id, DUI and names, then shows a dialog whose
 * button closes the activity.
 */
package com.pririlia.marketcashier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import helpers.Constants;
import helpers.DniQrInformation;
import helpers.FlexibleDialog;

import rest.ApiClient;
import rest.models.CustomerModel;
import rest.responses.PostCustomerCreateResponse;
import rest.responses.models.CustomerInfoData;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerCreateActivity extends BaseActivity {
    private Spinner spGender;

    private EditText etDui;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etBirthDate;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etMobile;

    private ImageView ivQr;

    private BootstrapButton btAccept;
    private BootstrapButton btCancel;

    /**
     * Maps spinner position to gender code, with index 0 as the empty code. The order must match
     * the spinner's entries, because onItemSelected indexes this array by spinner position.
     */
    private String[] genderCodes = { "", "f", "m", "o" };

    /**
     * Values taken from the launching intent. scannedGender is overwritten by each spinner
     * selection and is the gender sent to the API.
     */
    private String dui, scannedFirstName = "", scannedLastName = "", scannedBirthDate = "", scannedGender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_create);

        loadFieldsFromIntent();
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

    private void loadFieldsFromIntent(){
        Bundle extras = getIntent().getExtras();

        // With no extras there is nothing to prefill, so the screen closes and initializeControls
        // is skipped, leaving every view field unbound.
        if(extras == null){
            Toast.makeText(getApplicationContext(), getString(R.string.no_customer_selected_text), Toast.LENGTH_SHORT).show();

            finish();

            return;
        }

        // Missing keys fall back to empty strings, so the setText calls in initializeControls get
        // no null from absent extras.
        dui = extras.getString("dui", "");
        scannedBirthDate = extras.getString("birth_date", "");
        scannedFirstName = extras.getString("first_name", "");
        scannedLastName = extras.getString("last_name", "");
        scannedGender = extras.getString("gender", "");

        initializeControls();
    }

    private void initializeControls(){
        setTitle(R.string.title_activity_customer_create);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        etDui = (EditText) findViewById(R.id.etDui);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etBirthDate = (EditText) findViewById(R.id.etBirthDate);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etMobile = (EditText) findViewById(R.id.etMobile);
        spGender = (Spinner) findViewById(R.id.spGender);

        //fill in the scanned fields
        etDui.setText(dui);
        etFirstName.setText(scannedFirstName);
        etLastName.setText(scannedLastName);
        etBirthDate.setText(scannedBirthDate);

        btAccept = (BootstrapButton) findViewById(R.id.btAccept);
        btCancel = (BootstrapButton) findViewById(R.id.btCancel);
        ivQr = (ImageView) findViewById(R.id.ivQr);

        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCreateCustomerRequest();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the ZXing scanner for any barcode format on camera 0, using
                // AnyOrientationCaptureActivity. The result arrives in onActivityResult.
                new IntentIntegrator(CustomerCreateActivity.this)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setPrompt(getString(R.string.scan_qr_code))
                        .setCameraId(0)
                        .setBeepEnabled(true)
                        .setBarcodeImageEnabled(false)
                        .setCaptureActivity(AnyOrientationCaptureActivity.class)
                        .initiateScan();
            }
        });

        //select the code of the gender in the spinner and retrieve it
        spGender.setSelection(getGenderIndex(scannedGender));

        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps scannedGender equal to the code at the chosen position; for example,
                // position 2 gives "m".
                scannedGender = genderCodes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                scannedGender = "";
            }
        });

        spGender.setBackground(ContextCompat.getDrawable(this, R.drawable.abc_edit_text_material));
    }

    /**
     * parseActivityResult returns null for results that do not belong to the scan, and those are
     * passed to the superclass. A non-null result with null contents means the user cancelled the
     * scan.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if(result != null){
            if(result.getContents() == null){
                Log.e("Scan*******", "Cancelled scan");
            }
            else{
                String txtContent = result.getContents();

                // The raw QR text is parsed into the DUI number, names, birth date and gender. If
                // parsing fails, the form is left unchanged and the error dialog keeps the screen
                // open.
                DniQrInformation dniInformation = new DniQrInformation(txtContent);

                if(dniInformation.isError()){
                    //no fue posible obtener los datos del mensaje del DUI
                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.cant_read_dui), true);

                    return;
                }

                etDui.setText(dniInformation.getNumber());
                etFirstName.setText(dniInformation.getFirstName());
                etLastName.setText(dniInformation.getLastName());
                etBirthDate.setText(dniInformation.getBirthDate());
                // The gender is applied through the spinner rather than written to scannedGender
                // directly. An unknown code selects index 0, the empty gender.
                spGender.setSelection(getGenderIndex(dniInformation.getGender()));
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Reads the form, checks it, and posts it asynchronously. The first failing check marks its
     * field and stops, so only one field error is shown at a time.
     */
    private void sendCreateCustomerRequest() {
        String dui = etDui.getText().toString();
        String email = etEmail.getText().toString();
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String birthDate = etBirthDate.getText().toString();
        String phone = etPhone.getText().toString();
        String mobile = etMobile.getText().toString();

        // The DUI must be exactly 8 characters: "12345678" passes, while a 7- or 9-character value
        // fails. Email, birth date, phone and mobile are sent unchecked and may be empty.
        if(dui.length() != 8){
            etDui.setError(getString(R.string.invalid_dui_text));

            return;
        }

        if(firstName.equals("")){
            etFirstName.setError(getString(R.string.invalid_name_text));

            return;
        }

        if(lastName.equals("")){
            etLastName.setError(getString(R.string.invalid_last_name_text));

            return;
        }

        //create the model and send to the API
        CustomerModel customerModel = new CustomerModel(
                dui,
                email,
                firstName,
                lastName,
                birthDate,
                phone,
                mobile,
                scannedGender
        );

        // A fresh ApiClient is built for each request. Every callback branch hides the progress
        // dialog shown next before it shows its own dialog.
        Call<PostCustomerCreateResponse> call = new ApiClient(getApplicationContext()).getApiService().postCustomerCreate(customerModel);

        showProgressDialog();

        call.enqueue(new retrofit2.Callback<PostCustomerCreateResponse>() {
            @Override
            public void onResponse(Call<PostCustomerCreateResponse> call, Response<PostCustomerCreateResponse> response) {
                // Any HTTP status other than 200, including other 2xx codes, is treated as a
                // failure, and the form stays open.
                if(response.code() != 200){
                    hideProgressDialog();

                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.something_went_wrong), true);

                    return;
                }

                // A 200 response can still carry an API-level error. Status code 0 means success;
                // any other code is reported with the server's status text appended to the
                // message.
                PostCustomerCreateResponse body = response.body();

                //hubo un error desde el api
                if(body.getStatus().getCode() != 0){
                    hideProgressDialog();

                    displayDialog(getString(R.string.dialog_title_error), getString(R.string.something_went_wrong_nl) + response.body().getStatus().getText(), true);

                    return;
                }

                //obtain created user ID
                CustomerInfoData customerInfoData = body.getData();

                // The broadcast is sent before the confirmation dialog, so screens listening for
                // INTENT_CUSTOMER_CREATED get the new id, DUI and names even if the user never
                // presses the dialog button.
                Intent intent = new Intent();
                intent.setAction(Constants.INTENT_CUSTOMER_CREATED);
                intent.putExtra("id", customerInfoData.getId());
                intent.putExtra("dui", customerInfoData.getDui());
                intent.putExtra("name", customerInfoData.getNames());

                sendBroadcast(intent);

                hideProgressDialog();

                // Passing error=false makes the dialog's button close this activity once the
                // customer exists.
                displayDialog(getString(R.string.dialog_title_ok), getString(R.string.customer_added_id) + customerInfoData.getId(), false);
            }

            @Override
            public void onFailure(Call<PostCustomerCreateResponse> call, Throwable t) {
                hideProgressDialog();

                displayDialog(getString(R.string.dialog_title_error), t.getMessage(), true);
            }
        });
    }

    /**
     * Both outcomes use this one-button dialog. The flag decides whether pressing the button
     * leaves the form open for correction (true) or closes it (false).
     */
    private void displayDialog(String title, String description, final boolean error){
        // Construye el diálogo
        final FlexibleDialog dialog = new FlexibleDialog(CustomerCreateActivity.this, title, description);

        dialog.displayPositiveButton(0);

        // Acción de botones
        dialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //finalizar la actividad solo si no hay errores
                if(!error)
                    finish();
            }
        });

        dialog.show();
    }

    /**
     * Linear search over genderCodes. An unmatched or null code returns 0, the empty entry; for
     * example, "m" gives 2 and "x" gives 0.
     */
    private int getGenderIndex(String gender){
        for(int i = 0; i < genderCodes.length; i++){
            if(genderCodes[i].equals(gender))
                return i;
        }

        return 0;
    }
}
