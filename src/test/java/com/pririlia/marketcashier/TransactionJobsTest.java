/*
 * Exercises the four transaction screens opened for a found customer: sale, credit note, debit of
 * credit and debit of points. It also covers the amount keypad and a refusal that only the server
 * can make. Each screen is keyed, accepted, and checked by its dialog text and by the points or
 * credit the main screen shows after its next search. Customer 12345678 starts with 1500 points
 * and $50.00 of credit, the figures the debit screens display.
 */
package com.pririlia.marketcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TransactionJobsTest extends AppTestCase {

    /**
     * Every screen is opened for customer 12345678 and must show that customer's name and a title
     * naming the kind of transaction.
     */
    private TransactionNewActivity open(int button, String title) throws InterruptedException {
        findCustomer("12345678");
        click(main, button);
        TransactionNewActivity screen = next(main, TransactionNewActivity.class);
        assertEquals(title, screen.getTitle().toString());
        assertEquals("Carlos Hernández", text(screen, R.id.tvCustomerName));
        return screen;
    }

    // keys the amount, accepts, closes the success dialog and waits for MainActivity's new search
    private void register(TransactionNewActivity screen, String amount, String answer, int field, String after)
            throws InterruptedException {
        press(screen, amount);
        type(screen, R.id.etDescription, "Compra de prueba");
        click(screen, R.id.btAccept);
        dialogSaying(answer).findViewById(R.id.frmOk).performClick();
        assertTrue(screen.isFinishing());
        waitUntil(() -> text(main, field).equals(after));
    }

    @Test
    public void sale() throws Exception {
        TransactionNewActivity screen = open(R.id.btNewTransaction, "Venta");
        assertFalse(visible(screen, R.id.tvNotification));
        // A sale earns floor(25.5) = 25 points on the server, so the main screen goes from 1500 to
        // 1525.
        register(screen, "25.5", "Se acreditaron 25 puntos", R.id.tvPoints, "1525");
    }

    @Test
    public void creditNote() throws Exception {
        TransactionNewActivity screen = open(R.id.btNewCreditNote, "Nota de crédito");
        // A credit note adds 10 to the $50.00 balance, giving $60.0 on the main screen.
        register(screen, "10", "Se acreditaron 10.0 dólares", R.id.tvCredit, "$60.0");
    }

    @Test
    public void debitOfCredit() throws Exception {
        TransactionNewActivity screen = open(R.id.btNewDebit, "Débito de crédito");
        assertEquals("Crédito disponible: $50.00", text(screen, R.id.tvNotification));
        press(screen, "60");
        click(screen, R.id.btAccept);
        // This text differs from the server's "Crédito insuficiente" seen in
        // serverStatusErrorIsShown, so 60 against a $50.00 credit is refused by the screen itself.
        dialogSaying("El cliente no tiene crédito suficiente");
        // A long press on delete clears the amount before the valid one is keyed.
        screen.findViewById(R.id.btDelete).performLongClick();
        // $50 − $20 leaves $30.0.
        register(screen, "20", "Se debitaron 20.0 dólares", R.id.tvCredit, "$30.0");
    }

    @Test
    public void debitOfPoints() throws Exception {
        TransactionNewActivity screen = open(R.id.btNewDebitPoints, "Débito de puntos");
        assertEquals("Puntos disponibles: 1500", text(screen, R.id.tvNotification));
        press(screen, "1501");
        click(screen, R.id.btAccept);
        // This is not the server's "Puntos insuficientes" text, so 1501 against 1500 points is
        // refused on the screen.
        dialogSaying("El cliente no tiene puntos suficientes");
        screen.findViewById(R.id.btDelete).performLongClick();
        // 1500 − 100 leaves 1400 points.
        register(screen, "100", "Se debitaron 100 puntos", R.id.tvPoints, "1400");
    }

    @Test
    public void amountKeypadRules() throws Exception {
        TransactionNewActivity screen = open(R.id.btNewTransaction, "Venta");
        // Accepting with nothing keyed is refused as an invalid amount.
        click(screen, R.id.btAccept);
        dialogSaying("Monto inválido");
        press(screen, "0");
        assertEquals("0", text(screen, R.id.tvAmount));
        press(screen, ".5");
        assertEquals("0.5", text(screen, R.id.tvAmount));
        click(screen, R.id.btDelete);
        click(screen, R.id.btDelete);
        click(screen, R.id.btDelete);
        // Three deletes from "0.5" end at "0", not at an empty amount.
        assertEquals("0", text(screen, R.id.tvAmount));
        // Keying a second decimal point still leads to an invalid amount on accept.
        press(screen, "1.2.3");
        click(screen, R.id.btAccept);
        dialogSaying("Monto inválido");
        screen.findViewById(R.id.btDelete).performLongClick();
        assertEquals("0", text(screen, R.id.tvAmount));
        // A trailing point with no digit after it is refused too.
        press(screen, "0.");
        click(screen, R.id.btAccept);
        dialogSaying("Monto inválido");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverStatusErrorIsShown() throws Exception {
        findCustomer("12345678");
        click(main, R.id.btNewDebit);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // two debit screens opened with the same credit: the second one's debit is refused by the server
        TransactionNewActivity first = Robolectric.buildActivity(TransactionNewActivity.class, intent).setup().get();
        TransactionNewActivity second = Robolectric.buildActivity(TransactionNewActivity.class, intent).setup().get();
        // The first debit takes $40 of $50, leaving $10.0. The second screen was built from the
        // same intent, so its own check still sees $50.00 and lets 40 through. The server, with
        // $10 left, then answers "Crédito insuficiente".
        register(first, "40", "Se debitaron 40.0 dólares", R.id.tvCredit, "$10.0");
        press(second, "40");
        click(second, R.id.btAccept);
        dialogSaying("Crédito insuficiente");
        assertFalse(second.isFinishing());
    }
}
