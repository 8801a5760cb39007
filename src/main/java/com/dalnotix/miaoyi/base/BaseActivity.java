package com.dalnotix.miaoyi.base;

import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureShowQquipmentActivity;

/**
 * Base of the app's screens. The base activity itself (MyApplication registration, user data
 * restore, getSubscriber, showToast) is usercenter/BloodPressureShowQquipmentActivity.
 */
public abstract class BaseActivity extends BloodPressureShowQquipmentActivity {
}
