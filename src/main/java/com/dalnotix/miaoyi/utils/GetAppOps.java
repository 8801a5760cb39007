/*
 * Queries AppOpsManager.checkOp(int, int, String) through reflection, passing op code 24, the
 * calling uid and this package name. Returns true only when the result equals MODE_ALLOWED. A
 * missing service, a missing method or any exception yields false.
 */
package com.dalnotix.miaoyi.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public class GetAppOps {

	public static boolean getAppOps(Context mContext) {

		boolean permisstion=false;

		try {
			Object object = mContext.getSystemService(Context.APP_OPS_SERVICE);  // 获得对象
			if (object == null){  return false;}
			Class localClass = object.getClass();
			Class[] arrayOfClass = new Class[3];
			arrayOfClass[0] = Integer.TYPE;
			arrayOfClass[1] = Integer.TYPE;
			arrayOfClass[2] = String.class;
			Method method = localClass.getMethod("checkOp", arrayOfClass);
			if (method == null) {
				return false;
			}
			Object[] arrayOfObject1 = new Object[3];
			arrayOfObject1[0] = 24;
			arrayOfObject1[1] = Binder.getCallingUid();
			arrayOfObject1[2] = mContext.getPackageName();
			int m = (Integer) method.invoke(object, arrayOfObject1);
			permisstion=m == AppOpsManager.MODE_ALLOWED;
		} catch (Exception ex) {

		}
		return permisstion;
	}

}
