/*
 * Empty subclass of the ZXing capture screen, passed to the scanner by the customer form.
 */
package com.pririlia.marketcashier;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
