package com.pririlia.marketcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cashierapi.CashierApiServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import preferences.Preferences;

/**
 * Runs the app from its launcher activity against the cashier API replacement (stubs/), started
 * on a free port of this machine for each test; the host preference points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected CashierApiServer api;
    protected Preferences preferences;
    protected MainActivity main;
    private int dialogsSeen = 0;

    @Before
    public void startApi() throws Exception {
        api = CashierApiServer.start(0);
        preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setHost("http://127.0.0.1:" + api.getPort());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    // the activity that `from` started, built as the system would build it
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // runs the main looper until the condition holds (replies arrive on OkHttp's threads)
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 100 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // waits for a FlexibleDialog with this message, shown after the last one found, and returns it
    protected Dialog dialogSaying(String message) throws InterruptedException {
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = dialogsSeen; i < shown.size(); i++) {
                TextView tvMessage = shown.get(i).findViewById(R.id.tvMessage);
                if (shown.get(i).isShowing() && tvMessage != null && message.equals(tvMessage.getText().toString())) {
                    dialogsSeen = i + 1;
                    return true;
                }
            }
            return false;
        });
        return ShadowDialog.getShownDialogs().get(dialogsSeen - 1);
    }

    // types on a keypad screen (MainActivity's DUI keys or TransactionNewActivity's amount keys)
    protected static void press(Activity activity, String keys) {
        int[] digits = {R.id.btZero, R.id.btOne, R.id.btTwo, R.id.btThree, R.id.btFour,
                R.id.btFive, R.id.btSix, R.id.btSeven, R.id.btEight, R.id.btNine};
        for (char key : keys.toCharArray()) {
            click(activity, key == '.' ? R.id.btDot : digits[key - '0']);
        }
    }

    // signs in if needed, then finds a customer by DUI with the keypad and waits for the actions card
    protected void findCustomer(String dui) throws InterruptedException {
        if (preferences.getAuthToken().isEmpty()) {
            signIn();
        }
        press(main, dui);
        click(main, R.id.btSearch);
        waitUntil(() -> visible(main, R.id.cvCustomerActions));
    }

    // confirms Deliver on a requested item's details and waits for the answer
    protected void deliver(RequestedItemDetailsActivity details, String answer) throws InterruptedException {
        click(details, R.id.btAccept);
        dialogSaying("¿Confirma la entrega del artículo al cliente?").findViewById(R.id.frmOk).performClick();
        dialogSaying(answer);
    }

    // opens the requested item in this row of the list
    protected RequestedItemDetailsActivity openRequestedItem(RequestedItemsActivity items, int row)
            throws InterruptedException {
        RecyclerView list = items.findViewById(R.id.rvItems);
        waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
        RequestedItemDetailsActivity details = next(items, RequestedItemDetailsActivity.class);
        waitUntil(() -> !text(details, R.id.tvTitle).isEmpty());
        return details;
    }

    // delivers customer 12345678's requested item in this row of the list, then opens it again
    protected RequestedItemDetailsActivity deliverRequestedItem(int row) throws InterruptedException {
        findCustomer("12345678");
        click(main, R.id.btCustomerRequestedItems);
        RequestedItemsActivity items = next(main, RequestedItemsActivity.class);
        deliver(openRequestedItem(items, row), "Entrega registrada: puede dar el artículo al cliente");
        return openRequestedItem(items, row);
    }

    // signs the cashier in from MainActivity's Sign-in button
    protected void signIn() throws InterruptedException {
        click(main, R.id.btSignIn);
        SignInActivity signIn = next(main, SignInActivity.class);
        type(signIn, R.id.etUserEmail, "cajero@mercado.example");
        type(signIn, R.id.etUserPassword, "clave123");
        click(signIn, R.id.btSignIn);
        waitUntil(() -> signIn.isFinishing() && visible(main, R.id.layoutLoggedIn));
    }
}
