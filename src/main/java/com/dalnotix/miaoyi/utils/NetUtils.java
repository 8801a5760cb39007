/*
 * Declares only a private Context field and no methods.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;

public class NetUtils {
	private Context context;

}
