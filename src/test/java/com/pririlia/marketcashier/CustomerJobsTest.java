/*
 * Drives the cashier's customer work end to end, through MainActivity and the screens it starts.
 * It covers keypad and scanned searches, the not-found path into the create form, customer
 * details, and the email and password-reset dialogs. Each test signs in first, either directly or
 * through findCustomer. It then checks views, dialog messages and started activities against the
 * replies of the API stub set up in AppTestCase. In that stub, customer 12345678 is Carlos
 * Hernández and 87654321 is María Pérez, while 11112222 and 55556666 start unregistered.
 */
package com.pririlia.marketcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.client.android.Intents;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CustomerJobsTest extends AppTestCase {

    // identity-card barcodes: up to 9 fields, and the older layout with more
    private static final String CARD = "SV@PEREZ@MARIA@F@87654321@X@1990-05-01";
    /**
     * CARD splits into 7 fields on '@' and OLD_CARD into 10. scanCustomerCodes and createCustomer
     * show which values each one puts on the form.
     */
    private static final String OLD_CARD = "SV@11112222@X@Y@LOPEZ@JUAN@Z@1985-02-03@M@W";

    /**
     * Returns the resource id the view's background drawable was built from, read through
     * Robolectric's drawable shadow. This is how the tests tell round_button_red from
     * round_button.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String customerJwt(String key, String dui) {
        // jjwt's signWith(SignatureAlgorithm, String) expects a Base64-encoded secret. The key is
        // encoded first so that its UTF-8 bytes become the HMAC key.
        String base64Key = Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
        return Jwts.builder().claim("type", "Customer").claim("identifier", dui)
                .signWith(SignatureAlgorithm.HS256, base64Key).compact();
    }

    // taps a QR icon and hands the code back as the capture screen does
    private static void scan(Activity activity, int qrIcon, String contents) {
        click(activity, qrIcon);
        // The scanner is started for a result. The assertion pins it to
        // AnyOrientationCaptureActivity before a reply is faked.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnyOrientationCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Returns RESULT_OK with the contents under ZXing's Intents.Scan.RESULT extra, the key a
        // capture screen puts its text in.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    /**
     * Opens the create form: searches a DUI the stub does not know, waits for the not-found card,
     * then taps Create. Returns the form activity that this starts.
     */
    private CustomerCreateActivity openCreateForm(String dui) throws InterruptedException {
        press(main, dui);
        click(main, R.id.btSearch);
        waitUntil(() -> visible(main, R.id.cvResultNotFound));
        click(main, R.id.btCreateCustomer);
        return next(main, CustomerCreateActivity.class);
    }

    @Test
    public void keypadSearch() throws Exception {
        signIn();
        click(main, R.id.btSearch);
        dialogSaying("Escriba el DUI del cliente");
        press(main, "123");
        // With fewer than 8 digits the search button keeps its red background.
        assertEquals(R.drawable.round_button_red, background(main, R.id.btSearch));
        click(main, R.id.btSearch);
        // Tapping Search with only 3 digits shows the length message.
        dialogSaying("El DUI debe tener 8 dígitos");
        press(main, "456789");
        // 123 plus 456789 fills all 8 digits, and the button goes back to round_button.
        assertEquals("12345678", text(main, R.id.etDui));
        assertEquals(R.drawable.round_button, background(main, R.id.btSearch));
        // A tap on Delete drops only the last digit, going from 8 to 7, and the red background
        // returns. A long press then clears the field.
        click(main, R.id.btDelete);
        assertEquals("1234567", text(main, R.id.etDui));
        assertEquals(R.drawable.round_button_red, background(main, R.id.btSearch));
        main.findViewById(R.id.btDelete).performLongClick();
        assertEquals("", text(main, R.id.etDui));

        press(main, "12345678");
        click(main, R.id.btSearch);
        waitUntil(() -> visible(main, R.id.cvCustomerActions));
        assertEquals("Carlos Hernández", text(main, R.id.blCustomerName));
        assertEquals("1500", text(main, R.id.tvPoints));
        // The search card shows credit as $50.0, while CustomerInfoActivity shows $50.00 in
        // customerInformation.
        assertEquals("$50.0", text(main, R.id.tvCredit));
        assertFalse(visible(main, R.id.cvSearch));
        // Cancel swaps the actions card back for the search card and empties the DUI.
        click(main, R.id.btCancelOperation);
        assertTrue(visible(main, R.id.cvSearch));
        assertFalse(visible(main, R.id.cvCustomerActions));
        assertEquals("", text(main, R.id.etDui));
    }

    @Test
    public void unknownCustomerAndBack() throws Exception {
        signIn();
        press(main, "11112222");
        click(main, R.id.btSearch);
        waitUntil(() -> visible(main, R.id.cvResultNotFound));
        // The first back leaves the not-found card for the search card. A second back, with
        // nothing open, asks to close the app, and OK finishes MainActivity.
        main.onBackPressed();
        assertTrue(visible(main, R.id.cvSearch));
        assertFalse(visible(main, R.id.cvResultNotFound));
        main.onBackPressed();
        Dialog close = dialogSaying("¿Desea cerrar la aplicación?");
        close.findViewById(R.id.frmOk).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanCustomerCodes() throws Exception {
        signIn();
        // A token signed with the app's jwt_key resource is accepted and its identifier is
        // searched.
        scan(main, R.id.ivCustomerQr, customerJwt(main.getString(R.string.jwt_key), "12345678"));
        waitUntil(() -> visible(main, R.id.cvCustomerActions));
        assertEquals("Carlos Hernández", text(main, R.id.blCustomerName));
        click(main, R.id.btCancelOperation);

        // a DUI that begins with 0 is searched as it was signed
        scan(main, R.id.ivCustomerQr, customerJwt(main.getString(R.string.jwt_key), "01234567"));
        waitUntil(() -> visible(main, R.id.cvResultNotFound));
        assertEquals("01234567", text(main, R.id.etDui));
        main.onBackPressed();

        // A 7-field card is searched by its DUI, 87654321, and finds María Pérez.
        scan(main, R.id.ivCustomerQr, CARD);
        waitUntil(() -> visible(main, R.id.cvCustomerActions));
        assertEquals("María Pérez", text(main, R.id.blCustomerName));
        click(main, R.id.btCancelOperation);

        // the older card layout, of a customer not registered yet: the form gets the scanned data
        scan(main, R.id.ivCustomerQr, OLD_CARD);
        waitUntil(() -> visible(main, R.id.cvResultNotFound));
        click(main, R.id.btCreateCustomer);
        CustomerCreateActivity form = next(main, CustomerCreateActivity.class);
        assertEquals("11112222", text(form, R.id.etDui));
        assertEquals("JUAN", text(form, R.id.etFirstName));
        assertEquals("LOPEZ", text(form, R.id.etLastName));
        assertEquals("1985-02-03", text(form, R.id.etBirthDate));
        // The gender spinner lands on position 2 for this card. CARD gives position 1 in
        // createCustomer.
        assertEquals(2, ((Spinner) form.findViewById(R.id.spGender)).getSelectedItemPosition());
    }

    @Test
    public void unreadableScans() throws Exception {
        signIn();
        // Same claims as an accepted token, but signed with a key other than jwt_key, so the code
        // is rejected.
        scan(main, R.id.ivCustomerQr, customerJwt("otra-clave-cualquiera", "12345678"));
        dialogSaying("No se pudo leer el código escaneado");
        // A card string with only 3 fields is rejected the same way, and the search card stays in
        // place.
        scan(main, R.id.ivCustomerQr, "SV@12345678@X");
        dialogSaying("No se pudo leer el código escaneado");
        assertTrue(visible(main, R.id.cvSearch));
    }

    @Test
    public void createCustomer() throws Exception {
        signIn();
        CustomerCreateActivity form = openCreateForm("55556666");
        assertEquals("55556666", text(form, R.id.etDui));
        click(form, R.id.btAccept);
        // Validation reports through EditText.setError, so the message is read back with getError.
        assertEquals("Escriba los nombres del cliente", ((EditText) form.findViewById(R.id.etFirstName)).getError().toString());
        type(form, R.id.etFirstName, "Rosa");
        click(form, R.id.btAccept);
        assertEquals("Escriba los apellidos del cliente", ((EditText) form.findViewById(R.id.etLastName)).getError().toString());
        // With both names filled, the 7-digit DUI is what fails, with the same length message as
        // the keypad.
        type(form, R.id.etDui, "5555666");
        type(form, R.id.etLastName, "Gómez");
        click(form, R.id.btAccept);
        assertEquals("El DUI debe tener 8 dígitos", ((EditText) form.findViewById(R.id.etDui)).getError().toString());

        // a scan inside the form fills it
        scan(form, R.id.ivQr, CARD);
        // Scanning inside the form overwrites the typed DUI and first name and sets the gender
        // spinner to position 1.
        assertEquals("87654321", text(form, R.id.etDui));
        assertEquals("MARIA", text(form, R.id.etFirstName));
        assertEquals(1, ((Spinner) form.findViewById(R.id.spGender)).getSelectedItemPosition());
        click(form, R.id.btAccept);
        // 87654321 already belongs to María Pérez, so the stub's refusal text is shown after the
        // app's own error line.
        dialogSaying("Algo salió mal:\nEl DUI ya está registrado");

        type(form, R.id.etDui, "55556666");
        type(form, R.id.etFirstName, "Rosa");
        type(form, R.id.etLastName, "Gómez");
        ((Spinner) form.findViewById(R.id.spGender)).setSelection(3);
        click(form, R.id.btAccept);
        // With all fields valid and gender at position 3, the stub creates customer 3. OK closes
        // the form, and MainActivity then shows the new customer's actions.
        dialogSaying("Cliente creado con el número 3").findViewById(R.id.frmOk).performClick();
        assertTrue(form.isFinishing());
        waitUntil(() -> visible(main, R.id.cvCustomerActions));
        assertEquals("Rosa Gómez", text(main, R.id.blCustomerName));
    }

    @Test
    public void customerInformation() throws Exception {
        findCustomer("12345678");
        click(main, R.id.btCustomerInfo);
        CustomerInfoActivity info = next(main, CustomerInfoActivity.class);
        waitUntil(() -> text(info, R.id.tvDui).equals("12345678"));
        assertEquals("Carlos Hernández", text(info, R.id.tvNames));
        assertEquals("$50.00", text(info, R.id.tvCredit));
        assertEquals("1500", text(info, R.id.tvPoints));
        // Carlos has level Plata, shown with the level_silver drawable, and a points expiration
        // row.
        assertEquals("Plata", text(info, R.id.tvCustomerLevel));
        assertEquals(R.drawable.level_silver, shadowOf(((ImageView) info.findViewById(R.id.ivCustomerLevel)).getDrawable()).getCreatedFromResId());
        assertTrue(visible(info, R.id.layoutPointsExpiration));
        assertEquals("2027-11-28", text(info, R.id.tvExpirationDate));

        // a customer with no points: first level, no expiration row
        click(main, R.id.btCancelOperation);
        press(main, "87654321");
        click(main, R.id.btSearch);
        waitUntil(() -> visible(main, R.id.cvCustomerActions));
        click(main, R.id.btCustomerInfo);
        CustomerInfoActivity other = next(main, CustomerInfoActivity.class);
        waitUntil(() -> text(other, R.id.tvDui).equals("87654321"));
        assertEquals("Bronce", text(other, R.id.tvCustomerLevel));
        assertFalse(visible(other, R.id.layoutPointsExpiration));

        // opened with no customer: the screen closes and asks the server nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Built with no intent extras, CustomerInfoActivity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(CustomerInfoActivity.class).setup().get().isFinishing());
        // Idling the main looper runs anything posted during setup, so any dialog it would raise
        // is shown before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Taps reset-password, confirms the question dialog with OK, then waits for the given reply
     * message.
     */
    private void confirmPasswordReset(String answer) throws InterruptedException {
        click(main, R.id.btCustomerResetPassword);
        dialogSaying("¿Enviar al cliente un correo para restablecer su contraseña?").findViewById(R.id.frmOk).performClick();
        dialogSaying(answer);
    }

    /**
     * Opens the email dialog, types into its etEmail field, confirms, then waits for the given
     * message.
     */
    private void setEmail(String email, String answer) throws InterruptedException {
        click(main, R.id.btCustomerSetEmail);
        Dialog input = dialogSaying("Escriba el correo electrónico del cliente");
        ((EditText) input.findViewById(R.id.etEmail)).setText(email);
        input.findViewById(R.id.frmOk).performClick();
        dialogSaying(answer);
    }

    @Test
    public void passwordResetAndEmail() throws Exception {
        findCustomer("87654321");
        // María has no email yet, so the reset is refused with that message.
        confirmPasswordReset("El cliente no tiene correo electrónico");
        // An address without @ is not saved. A valid one is saved, and the reset then succeeds.
        setEmail("sin-arroba", "No se pudo guardar el correo del cliente");
        setEmail("maria@correo.example", "Se guardó el correo del cliente");
        confirmPasswordReset("Se envió al cliente el correo para restablecer su contraseña");
    }
}
