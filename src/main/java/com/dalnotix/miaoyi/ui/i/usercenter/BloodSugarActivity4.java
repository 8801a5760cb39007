/*
 * Shows the step where the user gets the meter ready. The toolbar's back arrow closes the screen.
 * The next button starts BloodSugarActivity6 with tant_type copied from the incoming intent, then
 * closes this screen.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.dalnotix.miaoyi.R;

/**
 * Step after choosing the measurement type: asks the user to get the meter ready, then opens the
 * measuring screen BloodSugarActivity6, passing on the type as "tant_type".
 */
public class BloodSugarActivity4 extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btn_next4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar4);
        toolbar = (Toolbar) findViewById(R.id.toolbar_Blood_Sugar);
        btn_next4 = (Button) findViewById(R.id.btn_next4);
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come after setSupportActionBar, which makes the toolbar the action bar that this
        // call configures.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btn_next4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, BloodSugarActivity6.class);
        // Falls back to 0 when the caller sent no tant_type, and that 0 is then passed on.
        intent.putExtra("tant_type", getIntent().getIntExtra("tant_type", 0));
        startActivity(intent);
        // finish() drops this step from the back stack, so pressing back on the measuring screen
        // skips it.
        finish();
    }
}
