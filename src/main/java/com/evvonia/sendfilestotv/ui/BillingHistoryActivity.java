/*
 * Billing history screen: it applies the app's window fitting, inflates its layout and puts a
 * "loading..." placeholder in the history text view.
 */
package com.evvonia.sendfilestotv.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;

public class BillingHistoryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication.setWindowFit(getWindow());
        setContentView(R.layout.activity_billing_history);
        TextView history = findViewById(R.id.history);
        history.setText("loading...");
    }
}
