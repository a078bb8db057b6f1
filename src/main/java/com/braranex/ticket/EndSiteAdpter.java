/*
 * Adapter over the list passed in, which is stored, not copied. It shows each site name in a
 * one-line row and lets SideBar find where a letter's sites begin.
 */
package com.braranex.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/*
 * 功能描述：到达站列表适配器，可按首字母查找位置
 */
public class EndSiteAdpter extends BaseAdapter {

	private List<SiteBarItem> m_siteList = null;
	private Context context = null;

	public EndSiteAdpter(Context c, List<SiteBarItem> list) {
		this.m_siteList = list;
		this.context = c;
	}

	@Override
	public int getCount() {
		return m_siteList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_siteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 首字母为 section 的第一个站点的位置，没有时为 -1
	public int getPositionForSection(char section) {
		for (int i = 0; i < m_siteList.size(); i++) {
			// Returns the first item whose letter matches. That is the start of the letter's group
			// only when the list is ordered by letter. Each item's letter must be non-empty for
			// charAt(0).
			if (m_siteList.get(i).getLetter().charAt(0) == section)
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. The root of simple_list_item_1 is a TextView, which the cast
		// below relies on.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(m_siteList.get(position).getSiteName());
		return convertView;
	}
}
