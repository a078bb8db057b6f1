/*
 * Orders sites by their pinyin strings with String.compareTo, which is case-sensitive and compares
 * character codes.
 */
package com.braranex.ticket;

import java.util.Comparator;

/*
 * 功能描述：按拼音排序站点
 */
public class PinyinComparator implements Comparator<SiteBarItem> {

	@Override
	public int compare(SiteBarItem lhs, SiteBarItem rhs) {
		return lhs.getSitePY().compareTo(rhs.getSitePY());
	}
}
