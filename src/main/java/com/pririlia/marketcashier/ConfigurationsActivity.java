/*
 * Lets the user edit the stored API host. The screen loads the current host from Preferences into
 * a text field. Accept writes the edited text back, broadcasts INTENT_CONFIG_UPDATED so listening
 * components can react to the change, and closes the screen. Cancel and the action-bar home arrow
 * close it without saving.
 */
package com.pririlia.marketcashier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.beardedhen.androidbootstrap.BootstrapButton;

import helpers.Constants;

import preferences.Preferences;

public class ConfigurationsActivity extends AppCompatActivity {

    private Preferences preferences;

    private EditText etHost;

    private BootstrapButton btAccept;
    private BootstrapButton btCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurations);
        initializeControls();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in initializeControls only closes this screen; it does not navigate
        // to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeControls(){
        setTitle(getString(R.string.title_activity_configurations));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Preferences is built on the application context, so the stored host outlives this
        // activity.
        preferences = new Preferences(getApplicationContext());

        btAccept = (BootstrapButton) findViewById(R.id.btAccept);
        btCancel = (BootstrapButton) findViewById(R.id.btCancel);
        etHost = (EditText) findViewById(R.id.etHost);

        //load host
        etHost.setText(preferences.getHost());

        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved exactly as typed, with no trimming or validation, so an empty
                // field stores an empty host.
                String hostName = etHost.getText().toString();

                preferences.setHost(hostName);

                //send broadcast to inform the configuration has been changed
                sendBroadcast(new Intent(Constants.INTENT_CONFIG_UPDATED));

                // Closing the screen comes after the broadcast, so the new host is already saved
                // when listeners are told.
                finish();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
