/*
 * Sets up the blood-pressure screen. initView looks up the toolbar, the Bluetooth and device
 * images, the state text and the action button from activity_blood_pressure, and initCtrl makes
 * the toolbar the action bar with a back icon that closes the screen. A menu listener, built the
 * same way as in InformActivity, returns to MainActivity for the user_youshangjiao item.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.miaoyi.MyApplication;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.MainActivity;

public class BloodPressureActivity extends AppCompatActivity {
	private Toolbar toolbar;
	public static final int REQUEST_ENABLE_BT = 2;
	public static final int REQUEST_CONNECT_DEVICE = 1;
	public BluetoothAdapter mBluetoothAdapter;
	protected MyApplication mApplication;
	private TextView bluetooth_state_txt;
	private ImageView device_img;
	private ImageView bluetooth_img;
	private Button operate_btn;
	String state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure);
		initView();

		initCtrl();
	}

	/**
	 * setSupportActionBar has to come before getSupportActionBar, which gives null until an action
	 * bar is set.
	 */
	private void initCtrl() {
		toolbar.setNavigationIcon(R.mipmap.left_m);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Must run after setContentView, because the views are looked up in the
	 * activity_blood_pressure layout.
	 */
	private void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_bloodpressure);
		bluetooth_img = (ImageView) findViewById(R.id.bluetooth_img);
		operate_btn = (Button) findViewById(R.id.operate_btn);
		device_img = (ImageView) findViewById(R.id.device_img);
		bluetooth_state_txt = (TextView) findViewById(R.id.bluetooth_state_txt);
	}


	/**
	 * Brings back an existing MainActivity with SINGLE_TOP and CLEAR_TOP; it returns true for
	 * every item, so each click counts as handled.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.user_youshangjiao:
					Intent intent = new Intent();
					intent.setClass(BloodPressureActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				default:
					break;
			}
			return true;
		}

	};

}
