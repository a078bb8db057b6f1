/*
 * Handles sign-in. The login button requires a non-empty name and then a non-empty password before
 * LogonMember shows a progress dialog and sends both values as JSON from a worker thread. That
 * thread reduces the server reply to a MsgResult, holding either SysConfig.MsgId.MsgOK or an error
 * text plus a UserView, and posts it to mHandler. On the main thread the handler either puts the
 * error text into the still-open progress dialog or records the user and opens
 * TicketSearchActivity. mProgress is created in LogonMember and used by the handler, so a LOGIN
 * message assumes LogonMember ran first.
 */
package com.braranex.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private ProgressDialog mProgress;
	private Button btnLogin;
	private Button btnReg;
	private EditText txtUName,txtUPass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initializview();
	}
	
	private void initializview()
	{
		// CurMenuID is set before initializfoot and ChangeTheme run, and ChangeTheme is passed it.
		CurMenuID=R.id.fmenu_Reg;
		initializfoot();
		ChangeTheme(CurMenuID);

		txtUName=(EditText) this.findViewById(R.id.txtUName);
		txtUPass=(EditText) this.findViewById(R.id.txtUPass);
		btnLogin=(Button)this.findViewById(R.id.btnLogin);
		btnReg=(Button)this.findViewById(R.id.btnReg_Log);
		
		OnClickListener onLogonClick=new OnClickListener() {
			public void onClick(View v) {
				// The name is checked first, so the password prompt only appears once a name is
				// filled in. Only an exact empty string fails, so whitespace passes both checks.
				if (txtUName.getText().toString().equals("")){
					Toast.makeText(context, "请填写登录名称", Toast.LENGTH_SHORT).show();
					txtUName.requestFocus();
				}else if (txtUPass.getText().toString().equals("")){
					Toast.makeText(context, "请填写登录密码", Toast.LENGTH_SHORT).show();
					txtUPass.requestFocus();
				}else{
					LogonMember();
				}
			}
		};
		btnLogin.setOnClickListener(onLogonClick);
		btnReg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Finishing before starting RegActivity means Back from registration does not
				// return to this screen.
				finish();
				Intent intent = new Intent(context, RegActivity.class);
		    	startActivity(intent);						
			}
			
		});
	}
	private void LogonMember(){

		mProgress = BaseHelper.showProgress(context, null, "正在登录",true);

		// The request runs off the main thread, and its result reaches the UI only through
		// mHandler.
		new Thread(){
			public void run(){

				JSONObject jMember=new JSONObject();
				UserView uv = new UserView();
				try
				{
					jMember.put("Username",txtUName.getText().toString());
					jMember.put("Password", txtUPass.getText().toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				NetRequestHelper requestHelper = new NetRequestHelper(context);
				// reMsg starts as the success marker and is only replaced by the failure branches
				// below. The handler treats anything other than MsgOK as an error to display.
				String reMsg=SysConfig.MsgId.MsgOK;
				try
				{    
					JSONObject jResult= requestHelper.sendRequest(jMember,"http://ticket.example:88/ajax/wireHandler.ashx?action=Logon");
					if (jResult == null)
					{
						reMsg = "连接服务器失败！";
					}
					else if(jResult.getString("Result").equalsIgnoreCase("Error"))
					{
						// The server's own Message text becomes the error shown to the user.
						reMsg  = jResult.getString("Message");
					}
					else if (jResult.getString("Result").equalsIgnoreCase("OK"))
					{
						// On OK, Message is an object whose keys fill the UserView. A missing key
						// throws JSONException, which the catch below turns into the generic
						// failure text.
						JSONObject jsonResult=jResult.getJSONObject("Message");
						if (jsonResult == null)
						{
							reMsg ="登录失败，请返回重试";
							
						}
						else
						{
							uv.setLinkName(jsonResult.getString("Name"));
							uv.setAddress(jsonResult.getString("Address"));
							uv.setLinkName(jsonResult.getString("Name"));
							uv.setIdCard(jsonResult.getString("CardId"));
							uv.setUsrName(jsonResult.getString("Username"));
							uv.setPhone(jsonResult.getString("Handset"));
							uv.setUsrId(jsonResult.getInt("UserId"));
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					// Any JSON problem, including a reply without Result, ends here as a failed
					// login.
					reMsg ="登录失败，请返回重试";
				}
				MsgResult msgrel=new MsgResult();
				msgrel.MsgTitle=reMsg;
				msgrel.MsgObj=uv;
				Message msg = new Message();
				// LOGIN is the only case mHandler acts on.
				msg.what = SysConfig.MsgId.LOGIN;
				msg.obj = msgrel;
				mHandler.sendMessage(msg);
				
			}
			
		}.start();
	}
	/**
	 * The handler is created during construction on the main thread, so handleMessage can touch
	 * views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SysConfig.MsgId.LOGIN: {
					MsgResult cacheMsg = (MsgResult) msg.obj;
					if (!cacheMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)) {
						// On failure the dialog stays open and only its text changes.
						mProgress.setMessage(cacheMsg.MsgTitle);
					} else {
						mProgress.dismiss();
						// The user is stored before this screen finishes, so TicketSearchActivity
						// starts logged in.
						usrMange.LogonUsr((UserView)cacheMsg.MsgObj);
						finish();
						Intent intLogin = new Intent(context, TicketSearchActivity.class);
						startActivity(intLogin);
					}
				}
					break;
		
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
