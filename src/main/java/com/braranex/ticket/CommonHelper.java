/*
 * Stateless helpers: hiding the soft keyboard for the focused view, checking an ID number of 15 or
 * 18 characters, parsing an int with a fallback, and naming a date's weekday in Chinese.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * 功能描述：通用工具方法
 */
public class CommonHelper {
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	// ISO 7064 MOD 11-2 校验码，以加权和除以 11 的余数为下标
	private static final String CHECK_CODES = "10X98765432";

	// 隐藏软键盘
	public static void HideIMMWithFinish(Context context, Activity activity) {
		// With nothing focused there is no window token, so the keyboard is left as it is.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// 身份证号校验：15 位数字，或 18 位且出生日期真实、末位校验码正确（可为 X）
	public static boolean personIdValidation(String idCard) {
		if (idCard.matches("\\d{15}"))
			return true;
		if (!idCard.matches("\\d{17}[\\dXx]"))
			return false;
		SimpleDateFormat datefmt = new SimpleDateFormat("yyyyMMdd");
		datefmt.setLenient(false);
		try {
			// Characters 6 to 13 hold the birth date. Non-lenient parsing rejects dates such as
			// 19900230, and a date later than now is refused.
			if (datefmt.parse(idCard.substring(6, 14)).after(new Date()))
				return false;
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Digit i has weight 2^(17-i) mod 11, so the first digit weighs 7, index 7 weighs 1
			// and index 16 weighs 2.
			sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		// A remainder of 2 maps to X. The last character is upper-cased, so x is accepted too.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}

	public static int strToInt(String str, int defValue) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static String getWeekStr(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEKDAYS from its
		// Sunday entry.
		return WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
