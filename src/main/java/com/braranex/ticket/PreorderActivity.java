/*
 * Collects the pickup person's details and a ticket count for the ticket passed in the launching
 * intent, then submits an order and opens the confirmation screen. The contact fields are
 * prefilled from a saved contact if one exists, otherwise from the current user. On submit the
 * fields are checked, the contact is saved, a progress dialog opens, and a background thread sends
 * the JSON built by FillParams. The thread posts a MsgResult to mHandler, which either moves on
 * with the order number or shows the error inside the same dialog. mProgress is shared by the
 * click handler, mHandler, closeProgress and onDestroy.
 */
package com.braranex.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class PreorderActivity extends BaseActivity 
{
	private ImageView          btn_iv_Return;
	private EditText tvAmount;
	private Button btnSubmit; 
	/**
	 * Read from the intent; its amount is set on submit, then it is forwarded to the confirmation
	 * screen.
	 */
	private Ticket ticket;
	
	private EditText txtGetName;
	private EditText txtGetPhone;
	private EditText txtGetIDCard;
	private EditText txtGetAddress;
	private LinkManager linkMag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preorder);
        initializview();
    }
    
    private void initializview()
    {
    	CurMenuID = 0;
    	initializfoot();      	    	
    	btn_iv_Return=(ImageView)findViewById(R.id.btn_iv_Return);
    	if(btn_iv_Return!=null)
    	{
    		btn_iv_Return.setVisibility(View.VISIBLE);
    		btn_iv_Return.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					PreorderActivity.this.finish();
				}
			});
    	}    	
    	
    	txtGetName = (EditText) findViewById(R.id.txtGetname);
    	txtGetPhone = (EditText) findViewById(R.id.txtGetPhone);
    	txtGetIDCard = (EditText) findViewById(R.id.txtGetIdcard);
    	txtGetAddress = (EditText) findViewById(R.id.txtGetAddress);
    	
    	linkMag = new LinkManager(context);
    	// A saved contact takes precedence over the user profile, so the last submitted details
    	// reappear on the next visit.
    	if(linkMag.hasLink())
    	{
    		LinkView lv = linkMag.getLink();
    		txtGetName.setText(lv.getLinkName());
    		txtGetPhone.setText(lv.getPhone());
    		txtGetIDCard.setText(lv.getIdCard());
    		txtGetAddress.setText(lv.getAddress());
    	}
    	else
    	{
    		UserView uv = usrMange.getUser();
    		txtGetName.setText(uv.getLinkName());
    		txtGetPhone.setText(uv.getPhone());
    		txtGetIDCard.setText(uv.getIdCard());
    		txtGetAddress.setText(uv.getAddress());
    	}
    	
    	tvAmount = (EditText) findViewById(R.id.tvAmount);
    	// Starts at one ticket; the watcher below caps it at 10.
    	tvAmount.setText("1");
    	tvAmount.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				String strVal = s.toString();
				// Empty text is allowed while typing; on submit strToInt falls back to 0, which
				// the 1..10 range check rejects. Typing "12" replaces the text with "10", which
				// fires this watcher again and passes.
				if(strVal.length()!=0)
				{
					if(Integer.valueOf(strVal).intValue()>10)
					{
						Toast.makeText(context,"最多只能购买10张票",Toast.LENGTH_SHORT).show();
						tvAmount.setText("10");
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
    	});
    	
    	btnSubmit = (Button) findViewById(R.id.btnSubmit);
       Intent intPreOrder = getIntent();
    	ticket =intPreOrder.getParcelableExtra(SysConfig.CurChooseTicket);
    	// With no ticket extra, the trip views keep their layout text.
    	if(ticket!=null)
    	{
    	((TextView) findViewById(R.id.tvCarnumber)).setText(ticket.getCarnumber());
    	((TextView) findViewById(R.id.tvCartype)).setText(ticket.getCartype());
    	((TextView) findViewById(R.id.tvPrice)).setText(String.valueOf(ticket.getPrice()));
    	((TextView) findViewById(R.id.tvDate)).setText(ticket.getDate()+" "+ticket.getTime());
    	((TextView) findViewById(R.id.tvStartEnd)).setText(ticket.getStart()+" 到 "+ticket.getDesplace());
    	}
    	
    	View.OnClickListener onSubOrder = new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// Checks run in this order, and only the first failing field is reported and
				// focused. The ID card is first checked for being non-empty, then by
				// personIdValidation.
				if(txtGetName.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人姓名",Toast.LENGTH_SHORT).show();
					txtGetName.requestFocus();
				}
				else if(txtGetPhone.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人电话",Toast.LENGTH_SHORT).show();
					txtGetPhone.requestFocus();
				}
				else if(txtGetIDCard.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人身份证号",Toast.LENGTH_SHORT).show();
					txtGetIDCard.requestFocus();
				}
				else if(!CommonHelper.personIdValidation(txtGetIDCard.getText().toString()))
				{
					Toast.makeText(context,"请正确填写取票人身份证号，以免影响取票",Toast.LENGTH_SHORT).show();
					txtGetIDCard.requestFocus();
				}
				else if(txtGetAddress.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人联系地址",Toast.LENGTH_SHORT).show();
					txtGetAddress.requestFocus();
				}
				else
				{
					int iAmount = CommonHelper.strToInt(tvAmount.getText().toString(),0);
					if(iAmount>0 && iAmount<=10)
					{				
						// The amount is stored on the ticket before the thread starts, because
						// FillParams reads it from there.
						ticket.setAmount(iAmount);
						saveLink();
						CommonHelper.HideIMMWithFinish(context,PreorderActivity.this);					
						// Kept in mProgress so mHandler can change its message and closeProgress
						// can dismiss it.
						mProgress = BaseHelper.showProgress(context, null, "正在提交订单", true);
					    // The network request runs off the UI thread; results reach the UI only
					    // through mHandler.
					    new Thread()
					    {
							public void run() 
							{
								JSONObject jMember = new JSONObject();
								String OrderSN="";
								FillParams(jMember);
								
							    NetRequestHelper requestHelper = new NetRequestHelper(context);
							    // reMsg stays MsgOK unless a branch below replaces it. A Result
							    // other than "Error" or "OK" leaves MsgOK with an empty OrderSN.
							    String reMsg = SysConfig.MsgId.MsgOK;					
							    try{							    	
							        JSONObject jResult=requestHelper.sendRequest(jMember,"http://ticket.example:88/ajax/wireHandler.ashx?action=BuildOrder");
							        if(jResult == null)
							        {
							        	reMsg = "连接服务器失败！";
							        } 
							        else
							        {	
							        	// On "Error", Message holds the text to show; on "OK", it
							        	// holds the order number. Both comparisons ignore case.
							        	if(jResult.getString("Result").equalsIgnoreCase("Error")){
							        		reMsg = jResult.getString("Message");
								        } 
								        else if(jResult.getString("Result").equalsIgnoreCase("OK"))
								        {
								        	OrderSN = jResult.getString("Message");
								        }
							        }
								}
							    catch (JSONException e) 
							    {
									e.printStackTrace();
									reMsg = "提交订单失败，请返回重试";
								}
								// MsgTitle carries the status text and MsgObj the order number for
								// handleMessage.
								MsgResult msgrel = new MsgResult();
								msgrel.MsgTitle = reMsg;
								msgrel.MsgObj = OrderSN;					  
								Message msg = new Message();
								msg.what  = SysConfig.MsgId.BUILD_ORDER;
								msg.obj  = msgrel;
								mHandler.sendMessage(msg);    	
		             }
		         }.start();
					
					}
					else
					{
						tvAmount.requestFocus();
						Toast.makeText(context,"不能购买超过10张票",Toast.LENGTH_SHORT).show();
					}
				}
			}    		
    	};
    	btnSubmit.setOnClickListener(onSubOrder);
    }
    
    /**
     * Fills the request body. amount and usrid are sent as strings. If a put throws, the exception
     * is only printed and the keys after it stay unset.
     */
    private void FillParams(JSONObject jMember)
    {
    	try {
    	jMember.put("startId", ticket.getStartId());
    	jMember.put("endId", ticket.getEndId());
		jMember.put("date", ticket.getDate());
		jMember.put("bc", ticket.getCarnumber());
		jMember.put("amount", String.valueOf(ticket.getAmount()));

		jMember.put("usrid", String.valueOf(usrMange.getUsrId()));
		jMember.put("linkname", txtGetName.getText().toString());
		jMember.put("phone", txtGetPhone.getText().toString());
		jMember.put("cardId", txtGetIDCard.getText().toString());
		jMember.put("address", txtGetAddress.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Persists the trimmed field values, which the constructor-time prefill reads back through
     * linkMag.
     */
    private void saveLink()
	 {
    	LinkView lvn = new LinkView();
    	lvn.setAddress(txtGetAddress.getText().toString().trim());
    	lvn.setPhone(txtGetPhone.getText().toString().trim());
    	lvn.setLinkName(txtGetName.getText().toString().trim());
    	lvn.setIdCard(txtGetIDCard.getText().toString().trim());
    	
    	linkMag.SaveLink(lvn);
	 }
    
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity
     * and runs handleMessage there.
     */
    private Handler mHandler = new Handler() 
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	try
	    	{
				switch(msg.what) 
				{
					case SysConfig.MsgId.BUILD_ORDER:
						MsgResult orderMsg = (MsgResult) msg.obj;
						// The dialog is closed before finishing, then the ticket, with its amount,
						// and the order number are passed on.
						if(orderMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK))
						{
							closeProgress();
							PreorderActivity.this.finish();
						   	  Intent intLink = new Intent(PreorderActivity.this.context, ConfirmOrderActivity.class);
						   	  intLink.putExtra(SysConfig.CurChooseTicket, ticket);
						   	  intLink.putExtra(SysConfig.CurTicketOrderSN, (String) orderMsg.MsgObj);
						   	  PreorderActivity.this.startActivity(intLink);
						}
						else mProgress.setMessage(orderMsg.MsgTitle);
					break;
				}
				// Any exception, such as a missing MsgResult, is caught and printed below.
				super.handleMessage(msg);
	    	}
	    	catch(Exception e)
	    	{e.printStackTrace();}
	    }
	};
	/**
	 * Null whenever no dialog is showing.
	 */
	private ProgressDialog mProgress = null;
	@Override
    public void onDestroy() 
	{
        super.onDestroy();
        try
        {
        	// Dismisses a dialog left open after a failed order, so it does not outlive the
        	// activity.
        	closeProgress();
        }catch(Exception e)
	     {e.printStackTrace();}
    }
	void closeProgress()
	{
		try{
		    // Resetting to null makes repeated calls harmless, for example the success path
		    // followed by onDestroy.
		    if (mProgress != null)
		    {
	            mProgress.dismiss();
	            mProgress = null;
		    }
        }catch(Exception e) 
		{e.printStackTrace();}
	}
	// The back key is swallowed; the screen is left through the return button.
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		// Returning true consumes the event, so the base class never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
}
