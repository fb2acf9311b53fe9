/*
 * Shows the installed version of this app on the about screen by formatting its version name into
 * the about_version_text resource. Calligraphy fonts are applied by wrapping the base context.
 */
package com.melvarel.windyanemometer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the app's name and the installed version.
 */
public class AboutActivity extends Activity {

    /* CALIGRAPHY START */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /* CALIGRAPHY END */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView verzija = (TextView) findViewById(R.id.about_version);
        try {
            // The version name comes from the package info of this app's own package. If that
            // lookup fails, the stack trace is printed and the text view keeps its layout text.
            verzija.setText(getString(R.string.about_version_text, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
