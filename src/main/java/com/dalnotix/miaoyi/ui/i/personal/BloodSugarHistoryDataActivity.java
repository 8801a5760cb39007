/*
 * A menu screen for choosing a blood sugar history range: day, week, month or year. Each of the
 * four rows starts BloodHistoryDataShowActivity1 with a "title" extra that names the chosen range.
 * The toolbar back arrow closes the screen. onCreate looks up the views first, then sets up the
 * toolbar, then attaches the row listeners, because the later steps use the fields the lookup
 * fills.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;

public class BloodSugarHistoryDataActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout ll_day_select;
    private LinearLayout ll_week_select;
    private LinearLayout ll_month_select;
    private LinearLayout ll_year_select;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_month;
    private TextView tv_year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar_history_data);
        // initView must run before initCtrl and the setOnClickListener calls. If it did not,
        // toolbar and the row fields would still be null.
        initView();
        initCtrl();

        // The activity itself handles clicks on all four rows, and onClick tells them apart by
        // view id.
        ll_day_select.setOnClickListener(this);
        ll_week_select.setOnClickListener(this);
        ll_month_select.setOnClickListener(this);
        ll_year_select.setOnClickListener(this);
    }


    /**
     * Fills the fields from activity_blood_sugar_history_data. If an id is missing from that
     * layout, findViewById returns null and the later setup calls throw.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar_history_data);
        ll_day_select = findViewById(R.id.ll_day_select);
        ll_week_select = findViewById(R.id.ll_week_select);
        ll_month_select = findViewById(R.id.ll_month_select);
        ll_year_select = findViewById(R.id.ll_year_select);
        tv_day = findViewById(R.id.tv_day);
        tv_week = findViewById(R.id.tv_week);
        tv_month = findViewById(R.id.tv_month);
        tv_year = findViewById(R.id.tv_year);
    }

    private void initCtrl() {
        // The navigation arrow simply calls finish, which returns to whichever screen started this
        // one.
        toolbar.setNavigationIcon(R.mipmap.left_m);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any id other than the four rows falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.ll_day_select:
                Intent intent = new Intent(BloodSugarHistoryDataActivity.this, BloodHistoryDataShowActivity1.class);
                // The title text is the only extra sent, so the target screen learns the range
                // from this string alone.
                intent.putExtra("title", "当天血糖");
                startActivity(intent);
                break;
            case R.id.ll_week_select:
                Intent intent1 = new Intent(BloodSugarHistoryDataActivity.this, BloodHistoryDataShowActivity1.class);
                intent1.putExtra("title", "一周血糖");
                startActivity(intent1);
                break;
            case R.id.ll_month_select:
                Intent intent2 = new Intent(BloodSugarHistoryDataActivity.this, BloodHistoryDataShowActivity1.class);
                intent2.putExtra("title", "一月血糖");
                startActivity(intent2);
                break;
            case R.id.ll_year_select:
                // Same as the other cases, written as one chained expression, because putExtra
                // returns the Intent it was called on.
                startActivity(new Intent(BloodSugarHistoryDataActivity.this, BloodHistoryDataShowActivity1.class).putExtra("title", "一年血糖"));
                break;
        }
    }
}
