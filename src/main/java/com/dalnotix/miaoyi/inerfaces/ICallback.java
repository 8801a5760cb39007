/*
 * Receives the outcome of an operation as a parsed bean, an error or a message.
 */
package com.dalnotix.miaoyi.inerfaces;

import com.dalnotix.miaoyi.boodpressbean.IBean;
import com.dalnotix.miaoyi.boodpressbean.Msg;

public interface ICallback {
	public void onReceive(IBean bean);
	public void onError(Error error);
	public void onMessage(Msg msg);
}
