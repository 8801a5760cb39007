package com.dalnotix.miaoyi.base;

import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureShowQquipmentActivity;

/**
 * Base of the LT pop-up screens; the same base activity as BaseActivity.
 */
public abstract class BaseLTActivity extends BloodPressureShowQquipmentActivity {
}
