/*
 * Drives the prize screens against the in-memory cashier API server: listing prizes and requested
 * items a page at a time, opening a prize, requesting it and delivering requested items. Most
 * tests first find customer 12345678 on the main screen, then walk from screen to screen through
 * started activities. The helpers below wait for server replies to reach RecyclerViews and views
 * before anything is asserted. The texts checked are what the screens make of the server's
 * replies, which are built from its seed data.
 */
package com.pririlia.marketcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PrizeJobsTest extends AppTestCase {

    // prize 1's description in stubs/seed.json: '%' and '#' reach the page as they are
    private static final String DESCRIPTION = "<p>Bolsa de tela <b>reutilizable</b> para sus compras, 100% algodón, modelo #2.</p>";

    /**
     * Reads the HTML the screen last handed to its WebView through loadDataWithBaseURL, so a test
     * can compare the server's description with exactly what the page received.
     */
    private static String description(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wvBody)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Waits for at least 20 rows, the server's default page size, and for row 0 to have a laid-out
     * view holder. findViewHolderForAdapterPosition gives null before layout, and rowText would
     * then fail.
     */
    private static RecyclerView list(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter().getItemCount() >= 20 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    // scrolls to the end of the first page: the second one comes, and the list stays on screen
    private static void pageToTheEnd(Activity activity, RecyclerView list) throws InterruptedException {
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.viewSwitcher)).getDisplayedChild());
    }

    /**
     * Opens the prize list from the main screen and taps the row at position. The test waits for
     * the started intent to appear before next() takes it, then for the title to be filled, so
     * later assertions see the loaded prize.
     */
    private PrizeDetailsActivity openPrize(int position) throws InterruptedException {
        click(main, R.id.btCustomerTakePrize);
        PrizesActivity prizes = next(main, PrizesActivity.class);
        list(prizes, R.id.rvCategories).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> shadowOf(prizes).peekNextStartedActivity() != null);
        PrizeDetailsActivity details = next(prizes, PrizeDetailsActivity.class);
        waitUntil(() -> !text(details, R.id.tvTitle).isEmpty());
        return details;
    }

    /**
     * Requesting takes two taps: accept, then frmOk inside the confirmation dialog, which is found
     * by its text.
     */
    private void request(PrizeDetailsActivity details) throws InterruptedException {
        click(details, R.id.btAccept);
        dialogSaying("¿Confirma la solicitud de este premio? Se descontarán los puntos del cliente.")
                .findViewById(R.id.frmOk).performClick();
    }

    @Test
    public void prizesListAndPaging() throws Exception {
        findCustomer("12345678");
        click(main, R.id.btCustomerTakePrize);
        PrizesActivity prizes = next(main, PrizesActivity.class);
        RecyclerView list = list(prizes, R.id.rvCategories);
        // The server sorts prizes by id before paging, so row 0 is prize 1 and row 2 is prize 3.
        assertEquals("Bolsa ecológica", rowText(list, 0, R.id.tvName));
        assertEquals("100 puntos", rowText(list, 0, R.id.tvPoints));
        assertEquals("50 disponibles", rowText(list, 0, R.id.tvStock));
        // The server sends unlimited_stock as true only when a prize's stock is null, the case
        // this row's text stands for.
        assertEquals("Existencias ilimitadas", rowText(list, 2, R.id.tvStock));
        pageToTheEnd(prizes, list);

        // opened with no customer or no prize: the screens close and ask the server nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(Robolectric.buildActivity(PrizesActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PrizeDetailsActivity.class).setup().get().isFinishing());
        // Idling the main looper runs anything posted during setup, so a dialog raised by a
        // started request would already be counted before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void requestAPrize() throws Exception {
        findCustomer("12345678");
        PrizeDetailsActivity details = openPrize(0);
        assertEquals("Bolsa ecológica", text(details, R.id.tvTitle));
        assertEquals("100 puntos", text(details, R.id.tvPoints));
        assertEquals("50 disponibles", text(details, R.id.tvStock));
        assertEquals(DESCRIPTION, description(details));
        // The server accepts this request because it refuses only when points fall short or stock
        // is too low. It replies with the new item's id, numbered as the list size plus one.
        request(details);
        waitUntil(details::isFinishing);
        RequestedItemDetailsActivity item = next(details, RequestedItemDetailsActivity.class);
        waitUntil(() -> text(item, R.id.tvTitle).equals("Bolsa ecológica"));
        // The server takes a missing quantity as 1, so the item's points are 100 × 1. With no
        // delivered_at yet, the item shows "Todavía no" and its deliver button stays enabled.
        assertEquals("100 puntos", text(item, R.id.tvPoints));
        assertEquals("Todavía no", text(item, R.id.tvDeliveredAt));
        assertEquals(DESCRIPTION, description(item));
        assertTrue(item.findViewById(R.id.btAccept).isEnabled());
    }

    @Test
    public void requestRefusedByTheServer() throws Exception {
        findCustomer("12345678");
        // prize 4 has no stock left
        PrizeDetailsActivity details = openPrize(3);
        // The server checks points before stock, so getting the stock refusal also shows the
        // customer has enough points for prize 4.
        request(details);
        dialogSaying("Premio sin existencias");
        assertFalse(details.isFinishing());
    }

    @Test
    public void requestedItemsListAndPaging() throws Exception {
        findCustomer("12345678");
        click(main, R.id.btCustomerRequestedItems);
        RequestedItemsActivity items = next(main, RequestedItemsActivity.class);
        RecyclerView list = list(items, R.id.rvItems);
        // The server lists only this customer's requested items, in the order they were stored, 20
        // per page.
        assertEquals("Taza del mercado", rowText(list, 0, R.id.tvTitle));
        assertEquals("150 puntos", rowText(list, 0, R.id.tvPoints));
        assertEquals("Todavía no", rowText(list, 1, R.id.tvDeliveredAt));
        // The price is the prize's amount times the quantity, which the server rounds to two
        // decimals, giving "$0.00" for this row.
        assertEquals("$0.00", rowText(list, 0, R.id.tvPrice));
        pageToTheEnd(items, list);
    }

    @Test
    public void deliverARequestedItem() throws Exception {
        RequestedItemDetailsActivity delivered = deliverRequestedItem(1);
        // The server fills delivered_from with the cashier's market and delivered_by with the
        // signed-in user's first and last name when it records the withdrawal. Once an item is
        // delivered, its button goes disabled.
        assertEquals("Mercado Central", text(delivered, R.id.tvDeliveredFrom));
        assertEquals("Ana Martínez", text(delivered, R.id.tvDeliveredBy));
        assertFalse(delivered.findViewById(R.id.btAccept).isEnabled());
    }

    @Test
    public void deliveringTwiceFails() throws Exception {
        findCustomer("12345678");
        click(main, R.id.btCustomerRequestedItems);
        RequestedItemsActivity items = next(main, RequestedItemsActivity.class);
        // the same item opened twice, before either screen delivers it
        RequestedItemDetailsActivity first = openRequestedItem(items, 1);
        RequestedItemDetailsActivity second = openRequestedItem(items, 1);
        // The first withdraw records the delivery. The second finds delivered_at already set, and
        // the server answers it with status code 0 but data false, which the screen turns into its
        // failure text.
        deliver(first, "Entrega registrada: puede dar el artículo al cliente");
        deliver(second, "No se pudo registrar la entrega del artículo");
    }
}
