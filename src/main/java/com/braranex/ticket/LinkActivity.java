/*
 * Collects the name, phone, ID card and address of the person collecting the chosen ticket,
 * submits an order to the server on a worker thread, then starts an Alipay payment for the
 * returned order number. Both background results come back through mHandler on the UI thread:
 * BUILD_ORDER carries the order outcome, and code 1 carries the raw payment result string. The
 * form is filled from the contact saved by LinkManager, or from the signed-in user when no contact
 * is saved, and each valid submit overwrites the saved contact. The submit, payment and close
 * steps share mProgress.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.braranex.ticket.alipay.MobileSecurePayHelper;
import com.braranex.ticket.alipay.MobileSecurePayer;
import com.braranex.ticket.alipay.PartnerConfig;
import com.braranex.ticket.alipay.ResultChecker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 联系人信息
 */
public class LinkActivity extends BaseActivity
{
	private ImageView btn_iv_Return;
	
	private LinkManager linkMag;
	private Ticket ticket;//预定的票
	
	private EditText txtGetName;//取票人姓名
	private EditText txtGetPhone;// 取票人电话
	private EditText txtGetIDCard;// 取票人身份证
	private EditText txtGetAddress;// 取票人地址
	private Button btnSubOrder;//提交订单
	
	private ProgressDialog mProgress = null;
	/**
	 * Set by choosePayWay before payment starts and read again when a successful payment opens the
	 * result screen.
	 */
	private String TicketOrderSN;// 订单编号
	/**
	 * Becomes true once a payment row is tapped; until then the back key does nothing on this
	 * screen.
	 */
	private Boolean bPaying = false;
	private ArrayList<HashMap<String, Object>> listPayItem;// 支付列表项

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what) 
				{
					case 1:// 支付结果
						String strRet = (String) msg.obj;
						Log.e("msg", strRet);
						// 关闭loading的dialog
						closeProgress();
						BaseHelper.log("msg", strRet);
						try
						{
							// Takes the status code between the braces; for
							// "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and the end
							// is 18, giving "9000". If either marker is missing, substring throws
							// and the raw string is shown below.
							String tradeStatus = "resultStatus={";
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
							ResultChecker resultChecker = new ResultChecker(strRet);
							// A checkSign result of 1 is treated as a failed signature, and the
							// status code is then not examined.
							int retVal = resultChecker.checkSign();
							// 验签失败
							if (retVal == 1) 
							{
								BaseHelper.showDialog(LinkActivity.this,"提示", 
										getResources().getString(R.string.check_sign_failed),
										android.R.drawable.ic_dialog_alert);
							}
							// 验签成功。验签成功后再判断交易状态码
							else 
							{
								// Only "9000" opens the result screen with the order number; any
								// other code is shown in a failure dialog.
								if(tradeStatus.equals("9000"))//判断交易状态码，只有9000表示交易成功
								{
									Intent intPre = new Intent(LinkActivity.this.context,PayresultActivity.class);
									intPre.putExtra(SysConfig.CurTicketOrderSN,LinkActivity.this.TicketOrderSN);
									LinkActivity.this.startActivity(intPre);
								}
								else 
								{
									// 其它状态值则为交易失败
									BaseHelper.showDialog(LinkActivity.this, "提示", "支付失败。交易状态码:" + tradeStatus, R.drawable.infoicon);
								}
							}
						} catch (Exception e1) 
						{
							e1.printStackTrace();
							// 无法解析结果时直接显示返回内容
							BaseHelper.showDialog(LinkActivity.this, "提示", strRet, R.drawable.infoicon);
						}
						
						break;

					case SysConfig.MsgId.BUILD_ORDER:// 构造订单结果
						MsgResult orderMsg = (MsgResult) msg.obj;
						// On success MsgObj holds the order number; on failure MsgTitle holds the
						// error text, and the progress dialog stays open showing it.
						if (orderMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)) 
						{
							closeProgress();
							choosePayWay((String)orderMsg.MsgObj);
						} 
						else 
						{
							mProgress.setMessage(orderMsg.MsgTitle);
						}
						break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link);
		
		initializview();
	}

	private void initializview() 
	{
		CurMenuID=0;
		initializfoot();
		
		btn_iv_Return = (ImageView) findViewById(R.id.btn_iv_Return);
		if (btn_iv_Return != null)
		{
			btn_iv_Return.setVisibility(View.VISIBLE);

			btn_iv_Return.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		
		// The chosen ticket arrives as a Parcelable extra; the submit thread reads its ids, date,
		// car number and amount, and the payment subject reads its station names.
		ticket =getIntent().getParcelableExtra(SysConfig.CurChooseTicket);
		
		txtGetName=(EditText)findViewById(R.id.txtGetname);
		txtGetPhone=(EditText)findViewById(R.id.txtGetPhone);
		txtGetIDCard=(EditText)findViewById(R.id.txtGetIdcard);
		txtGetAddress=(EditText)findViewById(R.id.txtGetAddress);
		btnSubOrder=(Button)findViewById(R.id.btnSubOrder);
		
		linkMag= new LinkManager(context);
		// hasLink is true only when a saved ID card number exists, so a saved contact without one
		// falls back to the user profile.
		if(linkMag.hasLink())
		{
			LinkView lv =linkMag.getLink();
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
		
		/*
		 * 提交订单
		 */
		View.OnClickListener onSubOrder=new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Fields are checked in screen order, and only the first blank one gets a toast
				// and focus; values are trimmed, so input of only spaces counts as blank.
				if(txtGetName.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人姓名" , Toast.LENGTH_SHORT).show();
					txtGetName.requestFocus();
				}
				else if(txtGetPhone.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人电话", Toast.LENGTH_SHORT).show();
					txtGetPhone.requestFocus();
				}
				else if(txtGetIDCard.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人身份证号", Toast.LENGTH_SHORT).show();
					txtGetIDCard.requestFocus();
				}
				else if(txtGetAddress.getText().toString().trim().equals(""))
				{
					Toast.makeText(context,"请填写取票人联系地址", Toast.LENGTH_SHORT).show();
					txtGetAddress.requestFocus();
				}
				else 
				{
					LinkView lvn =new LinkView();
					lvn.setAddress(txtGetAddress.getText().toString().trim());
					lvn.setPhone(txtGetPhone.getText().toString().trim());
					lvn.setLinkName(txtGetName.getText().toString().trim());
					lvn.setIdCard(txtGetIDCard.getText().toString().trim());
					// The contact is saved before the request, so the next visit reuses it even if
					// the order fails.
					linkMag.SaveLink(lvn);
					CommonHelper.HideIMMWithFinish(context, LinkActivity.this);
					
					mProgress = BaseHelper.showProgress(context, null, "正在提交订单", true);
					
					new Thread()
					{
						public void run() 
						{
							// 提交订单
							JSONObject jMember = new JSONObject();
							String OrderSN = "";
							String reMsg = SysConfig.MsgId.MsgOK;
							// A JSONException here is only printed, and the request is still sent
							// with the fields already added.
							try 
							{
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
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							NetRequestHelper requestHelper = new NetRequestHelper(context);
							try
							{
								JSONObject jResult = requestHelper.sendRequest(jMember,"http://api.busticket.example:88/ajax/wireHandler.ashx?action=BuildOrder");
								// null means no connection; "Error" copies the server message into
								// reMsg; "OK" copies it into OrderSN and leaves reMsg as MsgOK.
								if (jResult == null)// 网络链接错误
									reMsg = "连接服务器失败！";
								else if (jResult.getString("Result").equalsIgnoreCase("Error"))
									reMsg = jResult.getString("Message");
								else if (jResult.getString("Result").equalsIgnoreCase("OK"))
									OrderSN = jResult.getString("Message");
							} catch (JSONException e)
							{
								e.printStackTrace();
								reMsg = "提交订单失败，请返回重试";
							}
							// OrderSN stays empty unless the server answered OK.
							MsgResult msgrel =new MsgResult();
							msgrel.MsgTitle=reMsg;
							msgrel.MsgObj=OrderSN;
							
							Message msg = new Message();
							msg.what = SysConfig.MsgId.BUILD_ORDER;
							msg.obj = msgrel;
							mHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		};
		btnSubOrder.setOnClickListener(onSubOrder);
	}
	
	/*
	 * 功能描述：调用支付宝 
	 * @param orderSN 订单编号
	 */
	public void onchooseAlipay(String orderSN) 
	{
		MobileSecurePayHelper aliHelper = new MobileSecurePayHelper(context);
		// When detectMobile_sp reports the secure-pay component missing, the method stops here.
		boolean isMobile_spExist = aliHelper.detectMobile_sp();
		if(!isMobile_spExist)
			return;
		else
		{
			// 检查partner和seller配置
			if (!PartnerConfig.checkInfo())
				BaseHelper.showDialog(this, "提示", "缺少partner或者seller", R.drawable.infoicon);
			else 
			{
				try
				{
					// prepare the order info.
					// 准备通知下单
					String orderInfo = aliHelper.getOrderInfo(orderSN,"订购汽车票",ticket.getStart()+ticket.getEnd(),"0.01");

					// get the sign type we use. 获取签名方式
					String signType = aliHelper.getSignType();
					// 根据签名类型进行签名
					String strsign = aliHelper.sign(signType, orderInfo);
					Log.v("sign:", strsign);
					// 对签名串编码
					strsign = URLEncoder.encode(strsign);
					// 组装好参数
					String info = orderInfo+"&sign="+"\""+strsign+"\""+"&"+aliHelper.getSignType();
					Log.v("orderInfo:", info);

					// start the pay.
					MobileSecurePayer msp = new MobileSecurePayer();
					// mHandler and code 1 are passed to the payer, and code 1 matches the
					// payment-result case in handleMessage.
					boolean bRet = msp.pay(info, mHandler, 1, this);
					if (bRet) 
					{
						// show the progress bar to indicate that we have started paying.
						Log.v("Result:", String.valueOf(bRet));
						// Any open dialog is closed first, so mProgress refers only to the paying
						// dialog, which case 1 closes.
						closeProgress();
						mProgress =BaseHelper.showProgress(context, null,"正在支付",false,true);
					}
				}
				catch (Exception e)
				{
					// Any failure while building, signing or starting the payment ends in this
					// toast.
					Log.v("Result:", String.valueOf(e.getMessage()));
					Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private ListAdapter getPayAdapter() 
	{
		// Rebuilt on each call with a single Alipay row, so that row has index 0 in the dialog.
		listPayItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ImageManager", R.drawable.alipay);
		map2.put("ItemManager", "支付宝支付");
		listPayItem.add(map2);
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listPayItem,
				R.layout.payway_item, // ListItem的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] {"ImageManager", "ItemManager"},
				// ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[] {R.id.pw_img, R.id.pw_txt });
		return listItemAdapter;
	}
	
	/*
	 * 功能描述：支付方式选择
	 */
	private void choosePayWay(String orderSN) 
	{
		TicketOrderSN=orderSN;
		new AlertDialog.Builder(context).setIcon(R.drawable.infoicon)
		.setTitle("请选择支付方式").setAdapter(getPayAdapter(),
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Index 0 is the only row; bPaying is set whichever row is tapped, so
						// afterwards back closes the screen.
						if (which == 0) 
						{
							onchooseAlipay(LinkActivity.this.TicketOrderSN);
						}
						bPaying = true;
					}
				}).show();
	}

	// 关闭进度框
	void closeProgress() 
	{
		try 
		{
			// Setting the field to null after dismiss makes a second call do nothing.
			if (mProgress != null) 
			{
				mProgress.dismiss();
				mProgress = null;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{// 支付状态下按返回键关闭页面
			// Back finishes the screen only after a payment row was tapped, and returns true in
			// both cases; other keys return false without the default handling.
			if (bPaying)
				finish();
		} 
		else 
		{
			result = false;
		}
		return result;
	}
	
	// 配合安全支付使用
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener 
	{
		Activity mcontext;

		AlixOnCancelListener(Activity context) 
		{
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) 
		{
			// A cancelled payment dialog acts as a back press, which closes the screen only while
			// bPaying is true.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try 
		{
			// Exceptions from dismiss are caught and printed, including when no dialog was shown
			// and mProgress is null.
			mProgress.dismiss();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
