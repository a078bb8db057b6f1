/*
 * Sends JSON or text requests through a new NetworkManager per call and parses the reply into a
 * JSONObject, returning null on any failure. The JSONObject overloads send an empty string for
 * null, and the two-argument forms DES-encrypt and hex-encode by default. The one-argument form
 * posts plain text to a fixed payment endpoint, and downloadNetFile delegates a file download.
 */
package com.braranex.ticket;

import android.content.Context;

import org.json.JSONObject;

public class NetRequestHelper {
	Context mContext;
	static final  String TAG = "NetRequestHelper";
	public  NetRequestHelper(Context context){
		this.mContext = context; 
	}
	//接口请求
	public JSONObject sendRequest(JSONObject jobject,String strurl){
		return sendRequest(jobject==null?"":jobject.toString(),strurl);
	}
	public JSONObject sendRequest(JSONObject jobject,String strurl,boolean bDes){
		return sendRequest(jobject==null?"":jobject.toString(),strurl,bDes);
	}
	public JSONObject sendRequest(String content,String strurl){
		return sendRequest(content, strurl, true);
	}
	/**
	 * If encryption throws, the trace is printed and the plain content is sent instead. A failed
	 * send or an unparseable reply yields null, which callers treat as a connection failure.
	 */
	public JSONObject sendRequest(String content,String strurl,boolean bDes){
		JSONObject jsonResponse = null;
		NetworkManager nM = new NetworkManager(this.mContext);
		if(bDes)
		{
			try {
				content = DESEncrypt.toHexString(DESEncrypt.encrypt(content,"PLACEHLD"));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		try {  
		      String response;
		      synchronized(nM){ 
		    	  response = nM.SendAndWaitResponse(content, strurl); 
		      }
		      BaseHelper.log(TAG,response);
		      jsonResponse = new JSONObject(response);  

		} catch (Exception e) {
		      e.printStackTrace();
		}
	    if (jsonResponse != null) {
	    	BaseHelper.log(TAG,jsonResponse.toString());
		  }
		  return jsonResponse;  
	}
	//支付宝支付接口请求
	public JSONObject sendRequest(String content){
		JSONObject jsonResponse = null;
		NetworkManager nM = new NetworkManager(this.mContext);
		try {  
		      String response;
		      synchronized(nM){ 
		    	  response = nM.SendAndWaitResponse(content, "https://msp.alipay.com/x.htm"); 
		      }
		      jsonResponse = new JSONObject(response);  

		} catch (Exception e) {
		      e.printStackTrace();
		}
	    if (jsonResponse != null) {
	    	BaseHelper.log(TAG,jsonResponse.toString());
		  }
		  return jsonResponse;  
	}
	//下载外部资源
	public boolean downloadNetFile(String urlname,String filename)
	{
		boolean brel = false;
		NetworkManager nM = new NetworkManager(this.mContext);
		brel = nM.urlDownloadToFile(mContext, urlname, filename);
		return brel;
	}
}
