/*
 * Takes the items before the layout id and swaps their order for ArrayAdapter. The layout's root
 * must be a TextView.
 */
package com.braranex.ticket;

import android.content.Context;
import android.widget.ArrayAdapter;

/*
 * 功能描述：下拉列表适配器，以给定的条目布局显示字符串数组
 */
public class spinnerAdpter extends ArrayAdapter<String> {

	public spinnerAdpter(Context context, String[] items, int resource) {
		super(context, resource, items);
	}
}
