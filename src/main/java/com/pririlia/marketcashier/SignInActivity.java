/*
 * Signs a user in with email and password. The button handler trims both inputs and shows an
 * AlertDialog if either is empty; otherwise signInRequest posts them wrapped in UserSignInModel.
 * On a 200 reply with data, it stores the Authorization header, the credentials, the user's name
 * and the market details in Preferences. It then broadcasts INTENT_SIGNED_IN, shows a toast and
 * finishes. A 401, other error statuses, missing data and network failures each show a dialog and
 * keep the screen open.
 */
package com.pririlia.marketcashier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import helpers.Constants;
import helpers.FlexibleDialog;

import preferences.Preferences;

import rest.ApiClient;
import rest.ApiInterface;
import rest.models.UserModel;
import rest.models.UserSignInModel;
import rest.responses.PostSignInResponse;
import rest.responses.models.UserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initializeControls();
    }

    private void initializeControls() {
        final EditText etUserEmail = (EditText) findViewById(R.id.etUserEmail);
        final EditText etUserPassword = (EditText) findViewById(R.id.etUserPassword);
        Button btSignIn = (Button) findViewById(R.id.btSignIn);

        btSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userPassword = etUserPassword.getText().toString();
                String userEmail = etUserEmail.getText().toString();
                // Trimming happens before the emptiness check, so input made only of whitespace
                // counts as empty. The trimmed values are the ones sent and stored.
                userPassword = userPassword.trim();
                userEmail = userEmail.trim();

                if (userPassword.isEmpty() || userEmail.isEmpty()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                    builder.setMessage(R.string.signin_error_message)
                            .setTitle(R.string.signin_error_title)
                            .setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {

                    signInRequest(userEmail, userPassword);
                }
            }
        });
    }

    private void signInRequest(final String email, final String password) {

        // A new ApiClient is built on each sign-in attempt.
        ApiClient client = new ApiClient(getApplicationContext());
        ApiInterface apiService = client.getApiService();
        Call<PostSignInResponse> call = apiService.postSignIn(new UserSignInModel(new UserModel(email, password)));
        showProgressDialog();

        call.enqueue(new Callback<PostSignInResponse>() {
            @Override
            public void onResponse(Call<PostSignInResponse> call, Response<PostSignInResponse> response) {

                if (response.code() != 200) {

                    // A 401 shows the localized sign-in error. Any other non-200 status shows the
                    // HTTP reason phrase from response.message().
                    if (response.code() == 401) {
                        hideProgressDialog();
                        displayDialog(getString(R.string.dialog_title_error),
                                getString(R.string.sign_in_error));
                        return;
                    }

                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error), response.message());
                    return;
                }

                UserData data = response.body().getData();

                // A 200 reply without user data is treated as a failed sign-in.
                if (data == null) {
                    hideProgressDialog();
                    displayDialog(getString(R.string.dialog_title_error),
                            getString(R.string.sign_in_error));
                    return;
                }

                // The token is taken from the response header, not from the body. If the header is
                // absent, get returns null and null is stored.
                String authToken = response.headers().get("Authorization");
                Preferences preferences = new Preferences(getApplicationContext());
                preferences.setAuthToken(authToken);
                preferences.setUserEmail(email);
                preferences.setUserPassword(password);
                // The stored name is the first and last name joined by one space, for example
                // "First Last".
                preferences.setUserNames(data.getFirstName() + " " + data.getLastName());
                // The market id is stored as a string.
                preferences.setUserMarket(data.getMarket().getId().toString());
                preferences.setMarketName(data.getMarket().getName());
                preferences.setMarketAddress(data.getMarket().getAddress());

                // The broadcast is sent after all preferences are written, so receivers that read
                // Preferences see the new session.
                Intent signInIntent = new Intent(Constants.INTENT_SIGNED_IN);
                sendBroadcast(signInIntent);

                hideProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.sign_in_ok), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Call<PostSignInResponse> call, Throwable t) {
                hideProgressDialog();
                // A network failure shows the throwable's own message.
                displayDialog(getString(R.string.dialog_title_error), t.getMessage());
            }
        });
    }

    /**
     * OK only dismisses the dialog; the user stays on the sign-in screen to retry.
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
