/*
 * Stand-in (billing) for the UnionPay payment plugin's entry. It pays nothing itself: with the
 * plugin's package not installed, startPay answers -1; with it installed, it starts the plugin for a
 * result with the transaction number and answers 0. The plugin's answer (pay_result) comes back only
 * when a test delivers it. installUPPayPlugin opens the plugin's market page.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UPPayAssistEx {
	public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
	public static final int REQUEST_CODE = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(PLUGIN_PACKAGE)
				.putExtra("tn", tn).putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUGIN_PACKAGE))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
