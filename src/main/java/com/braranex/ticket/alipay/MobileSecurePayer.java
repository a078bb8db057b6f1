/*
 * pay returns true at once, before payment ends. The order goes to AlixPay.pay on a new thread,
 * and the result string arrives later as the obj of a message with code what, handled on the
 * handler's own thread.
 */
package com.braranex.ticket.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlixPay;

/*
 * 功能描述：把签名后的订单交给支付宝，在后台线程等待结果，并以 what 发给 handler
 */
public class MobileSecurePayer {

	public boolean pay(final String strOrderInfo, final Handler callback, final int what, final Activity activity) {
		new Thread() {
			public void run() {
				String result = AlixPay.pay(activity, strOrderInfo);
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
