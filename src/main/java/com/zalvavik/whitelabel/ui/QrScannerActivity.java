/*
 * Shows a single line of text built in code and sets the result to RESULT_CANCELED as soon as it
 * is created, so a caller that started it for a result gets a cancelled result when it closes.
 * generateParameterBundle puts the mode int under qr.mode.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * Stand-in for the QR code scanner: scanning needs a camera, which this host lacks. The screen
 * says so, and leaving it returns no result.
 */
public class QrScannerActivity extends GTActivity {
    private static final String KEY_MODE = "qr.mode";

    public static Bundle generateParameterBundle(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MODE, mode);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(R.id.txtQrScanner);
        text.setText(R.string.txt_qr_scanner);
        setContentView(text);
        setResult(Activity.RESULT_CANCELED);
    }
}
