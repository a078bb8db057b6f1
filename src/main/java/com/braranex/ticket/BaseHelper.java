/*
 * Static helpers that activities call for progress and alert dialogs, debug-only logging and
 * changing a file's mode through a chmod process; none of them keeps state.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

/*
 * 功能描述：对话框、日志与文件权限等通用操作
 */
public class BaseHelper {

	// 进度框可按返回键关闭，以便显示在其中的错误信息不会挡住界面
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return showProgress(context, title, message, indeterminate, true);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/**
	 * Behaves exactly as the five-argument showProgress.
	 */
	public static ProgressDialog showProgress_Order(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return showProgress(context, title, message, indeterminate, cancelable);
	}

	/**
	 * The Ensure button gets a null listener, so pressing it only closes the dialog.
	 */
	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.Ensure, null).show();
	}

	/**
	 * Writes only when BuildConfig.DEBUG is true; String.valueOf logs a null info as the text
	 * null.
	 */
	public static void log(String tag, String info) {
		if (BuildConfig.DEBUG)
			Log.i(tag, String.valueOf(info));
	}

	// 修改文件权限，例如让安装程序读取下载的安装包
	public static void chmod(String permission, String path) {
		try {
			// waitFor blocks the caller until chmod exits; the exit status is not read, and an I/O
			// error or interrupt is only printed.
			Runtime.getRuntime().exec(new String[] { "chmod", permission, path }).waitFor();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
