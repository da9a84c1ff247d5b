/*
 * Reads the asset policy.txt line by line into a StringBuilder and puts the result into a
 * TextView, despite the webView id. The home arrow in the action bar closes the activity.
 */
package com.briratix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the terms and conditions text read from the bundled assets.
 */

public class WerbViewActivity extends AppCompatActivity {

    /**
     * Each activity instance starts with an empty builder, so a recreated screen does not repeat
     * the text.
     */
    private StringBuilder text = new StringBuilder();

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle("Terms and Conditions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView webView = findViewById(R.id.webView);

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new InputStreamReader(getAssets().open("policy.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                text.append(mLine );
                // readLine drops line terminators, so one newline is added back after every line,
                // the last one included.
                text.append('\n');
            }
        } catch (IOException e) {
            // After a read error, the lines read so far are still shown, because setText runs
            // after the finally block.
            Toast.makeText(getApplicationContext(),"Error reading file!",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        webView.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Calling super still passes every item, home included, on to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
