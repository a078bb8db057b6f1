/*
 * Registers a new account. A click on the register button runs a chain of field checks on the UI
 * thread, and only when every check passes does RegMember build a JSON member record on a worker
 * thread and post it to the registration URL. The worker packs the outcome into a MsgResult and
 * sends it to mHandler, which runs on the thread that built the activity. There, a title equal to
 * MsgOK logs the user in and moves on to ticket search, while any other text is shown in the
 * progress dialog, which stays open.
 */
package com.braranex.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity
{
    private EditText txtRegname;
    private EditText txtRegpass;
    private EditText txtRegpass_re;
    private EditText txtRegidcard;
    private EditText txtRegphone;
    private EditText txtReglinkname;
    private EditText txtRegemail;
    private EditText txtRegaddress;
    private Button btnReg;
    private ProgressDialog mProgress;
    private ImageView btn_iv_Return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initializview();
    }
    
    private void initializview(){
    	initializfoot();
    	btn_iv_Return=(ImageView)findViewById(R.id.btn_iv_Return);
		if(btn_iv_Return!=null){
			btn_iv_Return.setVisibility(View.VISIBLE);
	 		// Finishes this screen before opening the login screen, so this screen is not left on
	 		// the back stack underneath login.
	 		btn_iv_Return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    RegActivity.this.finish();
					Intent intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
				}
			});
		}
        txtRegname=(EditText)findViewById(R.id.txtRegname);
        txtRegpass=(EditText)findViewById(R.id.txtRegpass);
        txtRegpass_re=(EditText)findViewById(R.id.txtRegpass_re);
        txtRegidcard=(EditText)findViewById(R.id.txtRegidcard);
        txtRegphone=(EditText)findViewById(R.id.txtRegtelphone);
        txtReglinkname=(EditText)findViewById(R.id.txtReglinkname);
        txtRegemail=(EditText)findViewById(R.id.txtRegemail);
        txtRegaddress=(EditText)findViewById(R.id.txtRegaddress);
        btnReg=(Button)findViewById(R.id.btnReg);
        
        View.OnClickListener onRegClick=new View.OnClickListener(){
			@Override
			public void onClick(View v)
            {
				// Checks run in this order and stop at the first failure, which shows a toast and
				// focuses that field. For example, an empty password combined with a bad ID number
				// reports only the password. The confirmation match is tested after both ID
				// checks, so a password mismatch is reported only once the ID number validates.
				if(txtRegname.getText().toString().equals(""))
				{
					Toast.makeText(context, "请填写登录名称", Toast.LENGTH_SHORT).show();
					txtRegname.requestFocus();
				}
				else if(txtRegpass.getText().toString().equals(""))
				{
					Toast.makeText(context, "请填写登录密码", Toast.LENGTH_SHORT).show();
					txtRegpass.requestFocus();
				}

                else if(txtRegidcard.getText().toString().equals(""))
                {
                    Toast.makeText(context, "请填写身份证号", Toast.LENGTH_SHORT).show();
                    txtRegidcard.requestFocus();
                }
                else if(!CommonHelper.personIdValidation(txtRegidcard.getText().toString()))
                {
                    Toast.makeText(context, "请正确填写身份证号，以免影响取票", Toast.LENGTH_SHORT).show();
                    txtRegidcard.requestFocus();
                }
                else if(!txtRegpass_re.getText().toString().equals(txtRegpass.getText().toString()))
                {
                    Toast.makeText(context, "两次输入密码必须一致", Toast.LENGTH_SHORT).show();
                    txtRegpass_re.requestFocus();
                }
				else if(txtRegphone.getText().toString().equals(""))
				{
					Toast.makeText(context, "请填写联系电话", Toast.LENGTH_SHORT).show();
					txtRegphone.requestFocus();
				}
				else if(txtReglinkname.getText().toString().equals(""))
				{
					Toast.makeText(context, "请填写您的姓名", Toast.LENGTH_SHORT).show();
					txtReglinkname.requestFocus();
				}
              
				else if(txtRegemail.getText().toString().equals(""))
				{
					Toast.makeText(context, "请填写Email", Toast.LENGTH_SHORT).show();
					txtRegemail.requestFocus();
				}
				else if(txtRegaddress.getText().toString().equals(""))
				{
					Toast.makeText(context, "请填写联系地址", Toast.LENGTH_SHORT).show();
					txtRegaddress.requestFocus();
				}
				else
				{
			    	RegMember();
				}
			}
        };
        btnReg.setOnClickListener(onRegClick);
    }
    
    /**
     * Shows a progress dialog, then does the request off the UI thread. The dialog is left for
     * mHandler to dismiss or relabel.
     */
    private void RegMember() 
    {
    	mProgress = BaseHelper.showProgress(context, null, "正在提交注册信息", true);
        new Thread() {
            public void run() {  
            	JSONObject jMember=new JSONObject(); 
            	UserView uv=new UserView();
            	try {
					jMember.put("Username", txtRegname.getText().toString());
					jMember.put("Password",txtRegpass.getText().toString());
					jMember.put("Name", txtReglinkname.getText().toString());
                    jMember.put("CardId", txtRegidcard.getText().toString());
					jMember.put("Telphone", txtRegphone.getText().toString());
					// The single phone field is sent under both Telphone and Handset. UserId is
					// sent as 0 for every registration.
					jMember.put("Handset", txtRegphone.getText().toString());
					jMember.put("Email", txtRegemail.getText().toString());
					jMember.put("Address", txtRegaddress.getText().toString());
                    jMember.put("UserId", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	NetRequestHelper requestHelper=new NetRequestHelper(context);
            	// reMsg starts as MsgOK and is overwritten by each failure branch. A Result other
            	// than Error or OK leaves it as MsgOK with the UserView unfilled.
            	String reMsg=SysConfig.MsgId.MsgOK;
            	try{
            		JSONObject jResult=requestHelper.sendRequest(jMember, 
            				SysConfig.RegSvrUrl);
            		if(jResult==null){
            			reMsg="连接服务器失败！";
            		}else{
	            		// When Result is Error, Message carries the server's text. When Result is
	            		// OK, Message carries the new user id as a string, and "0" means no
	            		// account was created.
	            		if(jResult.getString("Result").equalsIgnoreCase("Error")){    			
	            			reMsg=jResult.getString("Message");
		            	}else if(jResult.getString("Result").equalsIgnoreCase("OK")){
		            		String jsonID= jResult.getString("Message");
		            		if(jsonID.equals("0")){
		            			reMsg="注册失败，请返回重试";
		            		}else{
			            		uv.setLinkName(jMember.getString("Name"));
								uv.setAddress(jMember.getString("Address"));
								uv.setLinkName(jMember.getString("Name"));
                                uv.setIdCard(jMember.getString("CardId"));
								uv.setUsrName(jMember.getString("Username"));
								uv.setPhone(jMember.getString("Handset"));
								// A non-numeric id such as "12a" throws NumberFormatException,
								// which the catch below turns into the generic failure text.
								uv.setUsrId(Integer.valueOf(jsonID));
		            		}
		            	}		            	
            		}
            	
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					reMsg="注册失败，请返回重试";
				}
				
				// The message is posted after every branch above, including the caught exceptions,
				// so the handler receives a title on each of those paths.
				MsgResult msgrel=new MsgResult();
				msgrel.MsgTitle=reMsg;
				msgrel.MsgObj=uv;
  
				Message msg=new Message();
		    	msg.what=SysConfig.MsgId.REG;
		    	msg.obj=msgrel;
		    	mHandler.sendMessage(msg);
            } 
        }.start();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs where the dialog and views may be touched.
     */
    private Handler mHandler = new Handler(){ 
        @Override 
        public void handleMessage(Message msg) { 
        	try{
        		switch(msg.what){
	        		case SysConfig.MsgId.REG:
	        			MsgResult cacheMsg=(MsgResult)msg.obj;
	            		// A failure replaces the progress dialog's text with the error and leaves
	            		// the dialog showing. Only MsgOK dismisses it.
	            		if(!cacheMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK))
	            		{
	            			mProgress.setMessage(cacheMsg.MsgTitle);
	            		}else{	
	            			mProgress.dismiss();
	            			// The UserView carries the submitted name, address, ID number, user
	            			// name and phone, plus the id parsed from the server reply.
	            			usrMange.LogonUsr((UserView)cacheMsg.MsgObj);
	            			RegActivity.this.finish();
	            			Intent intLogin=new Intent(context, TicketSearchActivity.class);
	            			startActivity(intLogin);
	            		}
	            		break;
        		}
				super.handleMessage(msg); 
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
        } 
    }; 
}
