/*
 * Handles the app's self-update and local site sync. chkUpdate posts device and login details
 * through the shared NetRequestHelper and returns the server's JSON reply. downUpdateFile saves a
 * package to a fixed cache file and keeps it only if its package name matches this app.
 * showInstallConfirmDialog then hands that path to the system installer. updateSite applies the
 * added and removed site rows it is given to the local database.
 */
package com.braranex.ticket;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

	Context context = null;
	NetRequestHelper requestHelper = null;
	
	public UpdateHelper(Context context){
		this.context = context;
		// One request helper is created per UpdateHelper, and chkUpdate and downUpdateFile both
		// use it.
		requestHelper = new NetRequestHelper(this.context);
	}

	//获取本地版本信息
	public String getAppVersionName(){
		// Falls back to an empty string when the package lookup fails or the version name is null
		// or empty, so callers never receive null.
		String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if(versionName==null||versionName.length()<=0){
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
	}
	
	//更新站点数据
	public boolean updateSite(JSONArray jsonSite){
		// Nothing to apply counts as success, and the database is never opened.
		if (jsonSite == null || jsonSite.length() == 0){
			return true;
		}
		
		boolean result = false;
		DBHelper dbhlper = new DBHelper(this.context);
		dbhlper.open(true);

		try {
			for (int i=0; i < jsonSite.length(); i++){
				// Each record's ut field picks the action: New inserts mc as SName and py as
				// PYCode, Del removes rows matching both values, and any other value is skipped;
				// e.g. {ut:"New", mc:"A", py:"a"} adds one row.
				if ("New".equals(jsonSite.getJSONObject(i).getString("ut"))){
					ContentValues cValues = new ContentValues();
					cValues.put("SName", jsonSite.getJSONObject(i).getString("mc"));
					cValues.put("PYCode", jsonSite.getJSONObject(i).getString("py"));
					
					dbhlper.insert(cValues);
				}else if ("Del".equals(jsonSite.getJSONObject(i).getString("ut"))){
					dbhlper.delete("PYCode=? AND SName=?", 
							new String[]{ jsonSite.getJSONObject(i).getString("py"), 
							jsonSite.getJSONObject(i).getString("mc") });
				}
			}
			// Reached only when every record parsed; a missing field throws JSONException, stops
			// the loop at that record and makes the result false.
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}finally{
			// The database is closed on both the success and failure paths.
			dbhlper.close();
		}
		
		return result;
	}
	
	//检测更新
	public JSONObject chkUpdate(){
		UserManager usrManage = new UserManager(this.context); 
		JSONObject jMember = new JSONObject();
		try {
			jMember.put("model", android.os.Build.MODEL);
			jMember.put("release", android.os.Build.VERSION.RELEASE);
			jMember.put("sdk", android.os.Build.VERSION.SDK);
			jMember.put("vurl", "chkUpdate");
			// A logged-out user is sent as id 0.
			if (usrManage.isLogon()==true)
				jMember.put("usrid", usrManage.getUsrId());
			else
				jMember.put("usrid", 0);
		} catch (JSONException e) {
			// A failed put is only logged; the request is still sent with whatever fields were
			// added.
			e.printStackTrace();
		}
		JSONObject jResult = this.requestHelper.sendRequest(jMember, "http://ticket.example:88/ajax/wirechkApp.ashx");
		
		return jResult;
	}
	
	//下载更新文件
	public String downUpdateFile(String strurl){
		File cacheDir = this.context.getCacheDir();
		// The file name is fixed, so each download replaces the previous package in the app's
		// cache.
		String cachePath = cacheDir.getAbsolutePath() + "/tempticket.apk";
		
		// An empty path tells the caller the download failed or the file is not this app's
		// package; short-circuit evaluation runs the package check only after a successful
		// download.
		if (requestHelper.downloadNetFile(strurl, cachePath) == false || !isOwnPackageArchive(cachePath))
			cachePath = "";
		
		return cachePath;
	}
	
	//确认下载文件为本应用的安装包
	private boolean isOwnPackageArchive(String archivePath){
		// getPackageArchiveInfo returns null for a file that cannot be parsed as a package, which
		// also counts as a mismatch.
		PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(archivePath, 0);
		if (archiveInfo != null && context.getPackageName().equals(archiveInfo.packageName))
			return true;
		// A rejected file is deleted so it cannot be installed later.
		new File(archivePath).delete();
		return false;
	}
	
	//显示更新提醒窗口
	public void showInstallConfirmDialog(final Context context,final String cachePath){ 
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context); 
		tDialog.setIcon(R.drawable.info); 
		tDialog.setTitle("更新提示"); 
		tDialog.setMessage("为了使您更方便顺利的订票，请安装最新版本！\n点击确定，立即安装。");
		tDialog.setPositiveButton(R.string.Ensure, new android.content.DialogInterface.OnClickListener(){ 
		@Override 
		public void onClick(DialogInterface dialog, int which) {
			BaseHelper.chmod("644", cachePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
 	        // NEW_TASK lets startActivity work even when the given context is not an Activity.
 	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	        Uri uri = Uri.parse("file://" + cachePath);
 	        // Android 7.0 起不再交出 file:// 地址：由 FileProvider 授权安装程序读取缓存中的安装包
 	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
 	        	// The authority has to match a FileProvider declared as package name plus
 	        	// .fileprovider; the read grant lets the installer open the content URI.
 	        	uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(cachePath));
 	        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
 	        }
 	        intent.setDataAndType(uri, "application/vnd.android.package-archive");
 	        context.startActivity(intent);
 			} 
		}); 
		// Cancel only dismisses the dialog; the downloaded file stays in the cache.
		tDialog.setNegativeButton(context.getResources().getString(R.string.Cancel), new android.content.DialogInterface.OnClickListener(){
	    @Override 
		    public void onClick(DialogInterface dialog, int which) {
		    } 
		}); 
		tDialog.show();
	}
}
