/*
 * Checks that a fresh start, before any sign-in, shows the signed-out layout with its sign-in
 * button, hides the signed-in layout and titles the screen plain "Cajero".
 */
package com.pririlia.marketcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityStartTest extends AppTestCase {

    @Test
    public void startsSignedOutWithTheSignInButton() {
        assertTrue(visible(main, R.id.layoutLoggedOut));
        assertTrue(visible(main, R.id.btSignIn));
        assertFalse(visible(main, R.id.layoutLoggedIn));
        assertEquals("Cajero", main.getTitle().toString());
    }
}
