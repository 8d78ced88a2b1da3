/*
 * Covers the cashier's session against the in-memory API server: signing in and its errors, and
 * signing out from the drawer or after the server rejects the token. It also checks that a
 * sign-out broadcast from another package is ignored, and covers the drawer actions for server
 * settings, market choice and support mail. Drawer items are fired straight through the
 * NavigationView menu. State is read back from the screens and from the stored preferences: token,
 * host and market.
 */
package com.pririlia.marketcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cashierapi.CashierApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SessionJobsTest extends AppTestCase {

    /**
     * Runs the action of the drawer menu item with this id, as a tap on it would, without opening
     * the drawer.
     */
    private void drawer(int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void signInShowsTheCashierAndTheMarket() throws Exception {
        signIn();
        assertFalse(visible(main, R.id.layoutLoggedOut));
        assertEquals("Cajero: Ana Martínez", main.getTitle().toString());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Mercado Central", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvNavHeaderTitle)).getText().toString());
        assertEquals("Avenida Ejemplo 100, Ciudad Ficticia", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvNavHeaderSubtitle)).getText().toString());
        // The token comes from the Authorization header of the server's sign-in reply. The stored
        // market is the user's own market, here 1, whose name and address fill the drawer header.
        assertFalse(preferences.getAuthToken().isEmpty());
        assertEquals("1", preferences.getUserMarket());
    }

    @Test
    public void signInErrors() throws Exception {
        click(main, R.id.btSignIn);
        SignInActivity signIn = next(main, SignInActivity.class);
        // a second tap on the password field keeps the screen open
        click(signIn, R.id.etUserPassword);
        assertFalse(signIn.isFinishing());
        type(signIn, R.id.etUserEmail, "cajero@mercado.example");
        // The server would answer a missing password with "Correo o contraseña incorrectos", so
        // this different text comes from the screen's own check before any request.
        click(signIn, R.id.btSignIn);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Escriba su correo electrónico y su contraseña", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();

        // A wrong password does reach the server, whose 401 reply text is shown, and no token is
        // stored.
        type(signIn, R.id.etUserPassword, "otra");
        click(signIn, R.id.btSignIn);
        dialogSaying("Correo o contraseña incorrectos");
        assertFalse(signIn.isFinishing());
        assertTrue(preferences.getAuthToken().isEmpty());
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        signIn();
        drawer(R.id.nav_sign_out);
        assertTrue(visible(main, R.id.layoutLoggedOut));
        assertFalse(visible(main, R.id.layoutLoggedIn));
        assertTrue(preferences.getAuthToken().isEmpty());
        assertEquals("Cajero", main.getTitle().toString());
    }

    @Test
    public void otherAppsCannotSignTheCashierOut() throws Exception {
        signIn();
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.otra";
        shadowOf(main.getPackageManager()).installPackage(otherApp);
        // The broadcast carries the app's signed-out action but is sent from another package's
        // context. Idling the main looper delivers it before the session is checked.
        main.createPackageContext(otherApp.packageName, 0).sendBroadcast(new Intent("com.pririlia.marketcashier.INTENT_SIGNED_OUT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, R.id.layoutLoggedIn));
        assertFalse(preferences.getAuthToken().isEmpty());
    }

    @Test
    public void signInOnADeviceWithNoId() throws Exception {
        // the phone permission is granted, but the device has no id to give
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        signIn();
        assertEquals("Cajero: Ana Martínez", main.getTitle().toString());
    }

    @Test
    public void aRejectedTokenSignsOut() throws Exception {
        signIn();
        // The server never issued this token, so it is not in the server's token map. The search
        // then gets HTTP 401, and the test waits for the app to sign out and clear the token.
        preferences.setAuthToken("caducado");
        press(main, "12345678");
        click(main, R.id.btSearch);
        waitUntil(() -> visible(main, R.id.layoutLoggedOut));
        assertTrue(preferences.getAuthToken().isEmpty());
    }

    @Test
    public void serverSettingsPointTheAppAtTheNewHost() throws Exception {
        String oldHost = preferences.getHost();
        drawer(R.id.nav_settings);
        ConfigurationsActivity settings = next(main, ConfigurationsActivity.class);
        assertEquals(oldHost, text(settings, R.id.etHost));
        // Port 1 on the loopback address is typed only to be cancelled, and the stored host must
        // stay as it was.
        type(settings, R.id.etHost, "http://127.0.0.1:1");
        click(settings, R.id.btCancel);
        assertEquals(oldHost, preferences.getHost());

        // Port 0 lets the system pick a free port, and getPort reads back the one actually bound.
        CashierApiServer other = CashierApiServer.start(0);
        drawer(R.id.nav_settings);
        settings = next(main, ConfigurationsActivity.class);
        type(settings, R.id.etHost, "http://127.0.0.1:" + other.getPort());
        click(settings, R.id.btAccept);
        api.stop();
        // The first server is stopped and api now names the new one, so later helpers and the
        // checks talk to it.
        api = other;
        // the old server is gone: the search only succeeds through the rebuilt client
        findCustomer("12345678");
        assertEquals("Carlos Hernández", text(main, R.id.blCustomerName));
    }

    @Test
    public void chooseMarket() throws Exception {
        signIn();
        drawer(R.id.nav_markets);
        MarketsSelectorActivity selector = next(main, MarketsSelectorActivity.class);
        ListView list = selector.findViewById(R.id.lvMarkets);
        // GET markets returns every market without paging, here 2. A row reads as the name
        // followed by the address in parentheses.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Mercado del Norte - (Calle Inventada 25, Villa Ejemplo)", row.getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals("2", preferences.getUserMarket());
        assertTrue(selector.isFinishing());
        // later calls name the chosen market: a delivery is registered there
        assertEquals("Mercado del Norte", text(deliverRequestedItem(1), R.id.tvDeliveredFrom));
    }

    @Test
    public void contactSupportByMail() {
        drawer(R.id.nav_contact_email);
        // Support mail goes through a chooser wrapping an ACTION_SENDTO intent with a mailto
        // address, so the chooser offers apps that handle mailto.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Soporte de la aplicación de cajero", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
