/*
 * Shows the activity_update_version layout and has no behaviour of its own beyond that.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalnotix.miaoyi.R;

public class UpdateVersionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);
    }
}
