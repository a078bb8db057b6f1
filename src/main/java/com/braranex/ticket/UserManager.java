/*
 * Stores the logged-in user's profile in a private SharedPreferences file and reads it back.
 * LogonUsr writes the fields with the user id DES-encrypted and hex-encoded. getUser and getUsrId
 * decrypt that id, and isLogon treats any id above zero as logged in. Logonout wipes the file, so
 * a later getUsrId returns 0.
 */
package com.braranex.ticket;

import android.content.Context;
import android.content.SharedPreferences;

public class UserManager {

	private static final String SPUSERVIEW = "SPUSERVIEW";	// share preference
	private static final String USERNAME = "SP_USERNAME";	// 用户姓名字段
	private static final String LINKNAME = "SP_LINKNAME";	// 联系人字段
	private static final String ADDRESS = "SP_ADDRESS";				// 联系地址字段
	private static final String USERID = "SP_USERID";				// 用户索引号字段
	private static final String PHONE = "SP_PHONE";			// 本地电话号字段
	private static final String IDCARD = "SP_IDCARD";		// 身份证号字段
	private Context context = null;

	public UserManager(Context context) {
		this.context = context;
	}

	public void LogonUsr(UserView uv) {
		// 获取shareference
		SharedPreferences sp = context.getSharedPreferences(SPUSERVIEW, Context.MODE_PRIVATE);
		SharedPreferences.Editor spedit = sp.edit();
		// 参数持久化缓存
		spedit.putString(USERNAME, uv.getUsrName());
		spedit.putString(LINKNAME, uv.getLinkName());
		spedit.putString(PHONE, uv.getPhone());
		spedit.putString(ADDRESS, uv.getAddress());
		spedit.putString(IDCARD, uv.getIdCard());
		try {
			// If encryption throws, no new id is written and any previously stored id is left in
			// place.
			spedit.putString(USERID, DESEncrypt.toHexString(DESEncrypt.encrypt(String.valueOf(uv.getUsrId()), SysConfig.DESKEY)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// commit writes synchronously, so isLogon sees the new user as soon as this returns.
		spedit.commit();
	}
	
	/**
	 * 登录退出
	 */
	public void Logonout() {
		// 获取shareference
		SharedPreferences sp = context.getSharedPreferences(SPUSERVIEW, Context.MODE_PRIVATE);
		SharedPreferences.Editor spedit = sp.edit();
		// clear() already drops every key in this file when committed; the removes below name the
		// same keys.
		spedit.clear();
		spedit.remove(ADDRESS);
		spedit.remove(USERNAME);
		spedit.remove(LINKNAME);
		spedit.remove(PHONE);
		spedit.remove(IDCARD);
		spedit.remove(USERID);
		spedit.commit();
	}

	public UserView getUser() {
		UserView uv = new UserView();
		// 获取shareference
		SharedPreferences sp = context.getSharedPreferences(SPUSERVIEW, Context.MODE_PRIVATE);
		// 参数持久化缓存
		uv.setUsrName(sp.getString(USERNAME, ""));
		uv.setLinkName(sp.getString(LINKNAME, ""));
		uv.setPhone(sp.getString(PHONE, ""));
		uv.setAddress(sp.getString(ADDRESS, ""));
		uv.setIdCard(sp.getString(IDCARD, ""));
		try {
			// An id that decrypts to non-numeric text becomes 0; other decryption failures are
			// only logged.
			uv.setUsrId(Integer.valueOf(DESEncrypt.decrypt(sp.getString(USERID, ""), SysConfig.DESKEY)));
		} catch (NumberFormatException e) {
			uv.setUsrId(0);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return uv;
	}
	
	/**
	 * 检测用户是否已经登录
	 */
	public boolean isLogon(){
		// Reads and decrypts the stored id on every call, as no state is cached in this object.
		return getUsrId() > 0;
	}

	/**
	 * 获取注册用户ID
	 */
	public int getUsrId() {

		int id = 0;
		// 获取shareference
		SharedPreferences sp = context.getSharedPreferences(SPUSERVIEW, Context.MODE_PRIVATE);
		// 参数持久化缓存
		if (!sp.getString(USERID, "").equals("")) {
			try {
				id = Integer.valueOf(DESEncrypt.decrypt(sp.getString(USERID, ""), SysConfig.DESKEY));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return id;
	}
}
