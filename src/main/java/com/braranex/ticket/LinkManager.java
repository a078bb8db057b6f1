/*
 * Keeps one pickup contact in a private SharedPreferences file; each save overwrites it, and reads
 * return it field by field. LinkActivity uses it to fill its form.
 */
package com.braranex.ticket;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 功能描述：联系人管理
 */
public class LinkManager 
{
	private Context context;
	private static final String SPLINKVIEW = "SPLINKVIEW"; //联系人信息
	private static final String LINKNAME = "LK_LINKNAME"; //联系人姓名
	private static final String PHONE = "LK_PHONE"; //电话号码
	private static final String ADDRESS = "LK_ADDRESS"; //联系地址
	private static final String IDCARD = "LK_IDCARD"; //身份证号
	
	public LinkManager(Context context)
	{
		this.context = context;
	}
	
	/*
	 * 功能描述：保存联系人信息
	 */
	public void SaveLink(LinkView uv) 
	{
		SharedPreferences sp = context.getSharedPreferences(SPLINKVIEW, Context.MODE_PRIVATE);
		SharedPreferences.Editor spedit = sp.edit();
		spedit.putString(LINKNAME, uv.getLinkName());
		spedit.putString(PHONE, uv.getPhone());
		spedit.putString(ADDRESS, uv.getAddress());
		spedit.putString(IDCARD, uv.getIdCard());
		// commit writes synchronously, so a later hasLink or getLink sees the new values.
		spedit.commit();
	}
	
	/*
	 * 功能描述：判断是否有联系人信息
	 */
	public boolean hasLink()
	{
		SharedPreferences sp = context.getSharedPreferences(SPLINKVIEW, Context.MODE_PRIVATE);
		// Only the ID card decides; a contact saved with an empty or null ID card counts as
		// absent.
		String idCard = sp.getString(IDCARD, "");
		if(idCard.equals(""))
			return false;
		else 
			return true;
	}
	
	/*
	 * 功能描述：获取联系人信息
	 */
	public LinkView getLink()
	{
		LinkView uv =new LinkView();
		SharedPreferences sp = context.getSharedPreferences(SPLINKVIEW, Context.MODE_PRIVATE);
		// Keys that were never saved read back as empty strings, not null.
		uv.setLinkName(sp.getString(LINKNAME, ""));
		uv.setPhone(sp.getString(PHONE, ""));
		uv.setAddress(sp.getString(ADDRESS, ""));
		uv.setIdCard(sp.getString(IDCARD, ""));
		return uv;
	}
}
