/*
 * Shows the signed-in user's ticket orders and lets the user pay for unpaid ones. On creation it
 * binds the list and starts a background query. The query's result comes back to mHandler as a
 * QUERY_ORDER message, and the handler swaps in a new list adapter. Tapping an unpaid order
 * younger than 40 minutes offers UnionPay or Alipay, and CurOrderCode records which order was
 * chosen. The UnionPay path fetches a transaction number on a worker thread into upTN, the handler
 * then starts the plugin, and the plugin's outcome arrives in onActivityResult. The Alipay path
 * signs the order locally, and its outcome arrives as handler message 1; both success paths open
 * PayresultActivity for CurOrderCode.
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
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.braranex.ticket.alipay.MobileSecurePayHelper;
import com.braranex.ticket.alipay.MobileSecurePayer;
import com.braranex.ticket.alipay.PartnerConfig;
import com.braranex.ticket.alipay.ResultChecker;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyorderActivity extends BaseActivity {
	
	/**
	 * Result strings the UnionPay plugin returns in the "pay_result" extra; onActivityResult
	 * compares them ignoring case.
	 */
	public static final String R_SUCCESS = "success";
	public static final String R_FAIL = "fail";
	public static final String R_CANCEL = "cancel"; 
	private ProgressDialog mProgress;
	private ListView orderView;
	private ArrayList<HashMap<String, Object>> listPayItem;
	private orderListAdapter  m_listViewAdapter;
	private ArrayList<OrderDetail> arrOrder;
	/**
	 * Order number of the order whose payment method was last picked; set before either payment
	 * starts and read when either result path opens PayresultActivity.
	 */
	private String CurOrderCode;
	/**
	 * UnionPay transaction number; reset to null before each request, written by the worker
	 * thread, then read on the main thread by the handler and BeginUPPay.
	 */
	private String upTN = null;
	/**
	 * Return codes of UPPayAssistEx.startPay that lead to the install prompt in BeginUPPay.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;// 银联模块未安装
	private static final int PLUGIN_NEED_UPGRADE = 2;// 银联模块需要更新
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initializview();			
	}

	/**
	 * Marks the order tab as current in the footer, binds the list, starts the order query and
	 * routes taps to the payment, password or message dialogs.
	 */
	private void initializview() {
		CurMenuID = R.id.fmenu_Order;
	    initializfoot();
		ChangeTheme(CurMenuID);
		orderView = (ListView) findViewById(R.id.myorderView);
		arrOrder = new ArrayList<OrderDetail>();
		// The query is asynchronous, so the list stays empty until the handler receives
		// QUERY_ORDER and replaces the adapter.
		onsearchticket();
		orderView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderDetail order = (OrderDetail)orderView.getItemAtPosition(position);
				// 未付款的订单进入支付流程
				if(order.getState().equals("待付款") || order.getState().equals("未付款") || "0".equals(order.getIspay())){
					// An empty submit time ends the tap silently. A parseable time more than 40
					// minutes old is rejected as expired, e.g. submitted at 10:00:00 and tapped at
					// 10:41:00 gives 41.
					String strOrderTime = order.getSubmittime();
					if(!strOrderTime.equals("")){
						SimpleDateFormat   sDate   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						try {
							Date dtSubmit =sDate.parse(strOrderTime);
							long diff = System.currentTimeMillis() - dtSubmit.getTime();
							// Integer division floors, so 40 minutes 59 seconds yields 40 and is
							// still allowed.
							long diffMinutes = diff / (60 * 1000);
							if (diffMinutes > 40) {
								Toast.makeText(MyorderActivity.this, "订单已经过期，请重新下单", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (ParseException e) {
							Toast.makeText(MyorderActivity.this, "订单日期错误，请重新下单", Toast.LENGTH_SHORT).show();
							return;
						}
					}else{
						return;
					}
					// The dialog's which index follows getPayAdapter's row order: 0 is UnionPay, 1
					// is Alipay.
					new AlertDialog.Builder(context)
					   .setIcon(R.drawable.infoicon).setTitle("请选择支付方式").setAdapter(getPayAdapter(), new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CurOrderCode = order.getOrderno();
							if(which==0){//银联支付
								onchooseUppay(CurOrderCode);
							}
							else if(which==1){//支付宝支付
								onchooseAlipay(order);
							}
							
						}
					   }).show();
				}
				else if(order.getState().equals("已付款确认")){
					new AlertDialog.Builder(context)
					   .setIcon(R.drawable.infoicon)
					   .setTitle("取票密码")
					   .setMessage(order.getTicpass())
					   .show();
				}
				else {
					new AlertDialog.Builder(context)
					   .setIcon(R.drawable.infoicon)
					   .setTitle("系统提示")
					   .setMessage(order.getMessage())
					   .show();
				}
			}
		});
	}
	/**
	 * Asks the server for a UnionPay transaction number on a worker thread and posts one
	 * SUBUPPAYTN_ORDER message. MsgTitle in that message stays MsgOK on success or holds the error
	 * text, and MsgObj holds upTN.
	 */
	private void onchooseUppay(final String orderSN){
		upTN = null;
		mProgress = BaseHelper.showProgress(context, null, "正在请求银联支付", false, true);
		new Thread() {
			public void run() {
				try {
					JSONObject job = new JSONObject();
					job.put("ordercode", orderSN);
					NetRequestHelper requestHelper = new NetRequestHelper(context);
					String reMsg = SysConfig.MsgId.MsgOK;
					JSONObject jResult = requestHelper.sendRequest(job,SysConfig.PAA_SERVER_URL);
					// sendRequest returns null when sending or parsing the reply failed.
					if(jResult == null){
						reMsg = "连接服务器失败！";
					}
					else if(jResult.getString("Result").equalsIgnoreCase("Error")){
						
						// The error Message may be an object with respMsg or a plain string;
						// getJSONObject throws on a string, and the catch then reads it as text.
						try {
							JSONObject jsonErr = jResult.getJSONObject("Message");
							if(jsonErr.has("respMsg")){
								reMsg = jsonErr.getString("respMsg");
							}
							if(jsonErr == null){
								reMsg = jResult.getString("Message");
							}
						}
						catch(Exception e){
							reMsg = jResult.getString("Message");
						}
					}
					else if(jResult.getString("Result").equalsIgnoreCase("OK")){
						JSONObject jsonResult = jResult.getJSONObject("Message");
						if(jsonResult == null){
							reMsg = "提交订单信息失败，请返回重试";
						}
						else{
							// An OK reply without tn reports the server's reason through respMsg,
							// which replaces MsgOK and so makes the handler show it as an error.
							if(jsonResult.has("tn"))
							{
								upTN = jsonResult.getString("tn");
							}
							else{
								reMsg = jsonResult.getString("respMsg");//服务端错误信息
							}
						}
					}
					MsgResult msgrel = new MsgResult();
					msgrel.MsgTitle = reMsg;
					msgrel.MsgObj = upTN;
					Message msg = new Message();
					msg.what = SysConfig.MsgId.SUBUPPAYTN_ORDER;
					msg.obj = msgrel;
					mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						MsgResult msgrel = new MsgResult();
						msgrel.MsgTitle = "提交订单信息失败，请返回重试";
						mHandler.sendMessage(mHandler.obtainMessage(SysConfig.MsgId.SUBUPPAYTN_ORDER, msgrel));
					}
			}
		}.start();
	}
	/**
	 * Runs only when detectMobile_sp reports true and PartnerConfig.checkInfo passes. Builds the
	 * order info from the order number, a fixed subject, start plus end as the body and the money
	 * as the price. It then signs that info and appends the quoted, URL-encoded signature and the
	 * sign type. MobileSecurePayer gets mHandler with what 1, so the payment result returns as
	 * handler message 1.
	 */
	public void onchooseAlipay(OrderDetail order){
		MobileSecurePayHelper aliHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = aliHelper.detectMobile_sp();
		if (isMobile_spExist) {
			// 检测partner或者seller为空
			if (!PartnerConfig.checkInfo()) {
				BaseHelper.showDialog(MyorderActivity.this, "提示",
						"缺少partner或者seller", R.drawable.infoicon);
				return;
			}
			try {
				String orderInfo = aliHelper.getOrderInfo(order.getOrderno(),"订购汽车票",order.getStart()+order.getEnd(),String.valueOf(order.getMoney()));
				String signType = aliHelper.getSignType();
				String strsign = aliHelper.sign(signType, orderInfo);
				Log.v("sign:", strsign);
				strsign = URLEncoder.encode(strsign);
				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
						+ aliHelper.getSignType();
				Log.v("orderInfo:", info);
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(info, mHandler, 1, this);
				// Only when pay accepts the request is any earlier progress closed and replaced by
				// a payment progress dialog.
				if (bRet) {
					Log.v("Result:", String.valueOf(bRet));
					closeProgress();
					mProgress = BaseHelper.showProgress_Order(context, null, "正在支付",
							false, true);
				}

			} catch (Exception ex) {
				Log.v("Result:", String.valueOf(ex.getMessage()));
				Toast.makeText(MyorderActivity.this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Created on the UI thread, so it runs every result-driven UI update there; the outer catch
	 * only prints traces, so a malformed result does not crash the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:// 订单支付结果返回
				{
					String strRet = (String) msg.obj;
					closeProgress();
					try {
						// Takes the text between "resultStatus={" and "};memo=", e.g.
						// "resultStatus={9000};memo={...}" gives "9000". If a marker is missing,
						// substring throws and the catch shows the memo text instead.
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						ResultChecker resultChecker = new ResultChecker(strRet);
						// checkSign returning 1 means the signature check failed; any other value
						// is treated as verified.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper
									.showDialog(
											MyorderActivity.this,
											"提示",
											getResources().getString(
													R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);
						} else { // 验签成功
							//支付成功，处理自己相关操作 9000
							if(tradeStatus.equals("9000")){

								Intent intPre = new Intent(context, PayresultActivity.class);
								intPre.putExtra(SysConfig.CurTicketOrderSN,CurOrderCode);
								startActivity(intPre);
		
							}else{
								BaseHelper.showDialog(MyorderActivity.this, "提示", "支付失败。交易状态码:"+tradeStatus,R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Shows the text between "memo={" and the next "}"; if this also throws,
						// the outer catch only prints the trace.
						BaseHelper.showDialog(MyorderActivity.this, "提示",strRet.substring(strRet.indexOf("memo={")+6,strRet.indexOf("}",strRet.indexOf("memo={"))),R.drawable.infoicon);
					}
					break;
				}
				case SysConfig.MsgId.QUERY_ORDER:// 获取订单返回
				{
					// On error the progress dialog stays open with the error text as its message;
					// on success the worker's list becomes arrOrder behind a new adapter.
					MsgResult cacheMsg = (MsgResult) msg.obj;
					if (!cacheMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK))// 显示错误提示
					{
						mProgress.setMessage(cacheMsg.MsgTitle);
					} else {
						mProgress.dismiss();
						arrOrder = (ArrayList<OrderDetail>) cacheMsg.MsgObj;
						m_listViewAdapter = new orderListAdapter(context,arrOrder);
						orderView.setAdapter(m_listViewAdapter);
					}
					break;
				}
				case SysConfig.MsgId.SUBUPPAYTN_ORDER:// 银联交易请求返回
				{
					MsgResult subMsg = (MsgResult) msg.obj;
					// The progress closes in every outcome; an OK title with an empty or null upTN
					// is still shown as a message in place of starting payment.
					closeProgress();
					if (!subMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK))// 显示错误提示
					{
						BaseHelper.showDialog(MyorderActivity.this, "提示",
								subMsg.MsgTitle, R.drawable.infoicon);
					} else {
						if(upTN != null && !upTN.equals("")){
							BeginUPPay();
						}
						else{
							BaseHelper.showDialog(MyorderActivity.this, "提示",
									subMsg.MsgTitle, R.drawable.infoicon);
						}
					}
					break;
				}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Dismisses the shared progress dialog if present and clears the field, so repeated calls from
	 * several paths are harmless.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		try {
			closeProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Starts the UnionPay plugin with upTN in release mode "00". The install prompt appears only
     * when startPay returns -1 or 2. The negative button carries the confirm text and starts the
     * install, while the positive one carries the cancel text and only closes.
     */
    private void BeginUPPay(){
    	String mMode ="00";//产品模式。00-正式发布，01-开发测试
    	int ret = UPPayAssistEx.startPay(this, null, null, upTN,mMode);
    	if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							UPPayAssistEx.installUPPayPlugin(MyorderActivity.this.context);
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

    }
    /**
     * Fetches the user's orders from QueryOrderSvrUrl on a worker thread into a fresh list and
     * posts one QUERY_ORDER message. Meanwhile the list stays bound to the current arrOrder.
     */
    private void onsearchticket(){
		mProgress = BaseHelper.showProgress(context, null, "正在查询我的订单", true);
		new Thread() {
			public void run() {
				JSONObject jMember = new JSONObject();
				// 在后台线程中填充新的列表，以免修改已绑定到列表视图的数据
				ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();
				try {
					// If putting the user id fails, the request is still sent without it.
					jMember.put("usrid", usrMange.getUsrId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NetRequestHelper requestHelper = new NetRequestHelper(context);
				String reMsg = SysConfig.MsgId.MsgOK;
				try {
					JSONObject jResult = requestHelper.sendRequest(jMember,SysConfig.QueryOrderSvrUrl);
					if(jResult == null){
						reMsg = "连接服务器失败！";
					}
					else if(jResult.getString("Result").equalsIgnoreCase("Error")){
						reMsg = jResult.getString("Message");
					}
					else if(jResult.getString("Result").equalsIgnoreCase("OK")){
						// Fields other than message and ispay are required; a missing one throws
						// JSONException and turns the whole result into the failure message.
						JSONArray jsonResult = jResult.getJSONArray("Message");
						if(jsonResult == null){
							reMsg = "订单查询失败，请返回重试";
						}
						else{
							OrderDetail order;
							JSONObject jorder;
							for(int i=0;i<jsonResult.length();i++)
							{
								jorder = jsonResult.getJSONObject(i);
								order = new OrderDetail();
								order.setAmount(jorder.getInt("amount"));
								order.setOrderno(jorder.getString("ordercode"));
								order.setTicpass(jorder.getString("tickpass"));
								order.setStart(jorder.getString("start"));
								order.setEnd(jorder.getString("end"));
								order.setDesplace(jorder.getString("desplace"));
								order.setMoney(Float.valueOf(jorder.getString("money")));
								order.setDate(jorder.getString("date"));
								order.setTime(jorder.getString("time"));
								order.setState(jorder.getString("state"));
								if(jorder.has("message"))
									order.setMessage(jorder.getString("message"));
								if(jorder.has("ispay"))
									order.setIspay(jorder.getString("ispay"));
								order.setFailed(jorder.getString("failed"));
								order.setCarnumber(jorder.getString("carnumber"));
								order.setSubmittime(jorder.getString("submittime"));
								orders.add(order);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reMsg = "订单查询失败，请返回重试";
				}
				MsgResult msgrel = new MsgResult();
				msgrel.MsgTitle = reMsg;
				msgrel.MsgObj = orders;
				Message msg = new Message();
				msg.what = SysConfig.MsgId.QUERY_ORDER;
				msg.obj = msgrel;
				mHandler.sendMessage(msg);	
			}
		}.start();
		// Runs as soon as the thread starts, before any reply, so the list shows arrOrder until
		// the handler replaces the adapter.
		m_listViewAdapter = new orderListAdapter(context,arrOrder);
		orderView.setAdapter(m_listViewAdapter);
		
	}
	/**
	 * Builds a new two-row adapter on each call; the row order fixes the which indices used by the
	 * payment dialog.
	 */
	private ListAdapter getPayAdapter(){
		listPayItem = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map1 = new HashMap<String, Object>();

        map1.put("ImageManager", R.drawable.uppay);

        map1.put("ItemManager", "银联支付");

        listPayItem.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();

        map2.put("ImageManager", R.drawable.alipay);

        map2.put("ItemManager", "支付宝支付");

        listPayItem.add(map2);
        
        SimpleAdapter listItemAdapter = new SimpleAdapter(MyorderActivity.this,listPayItem,R.layout.payway_item,

                new String[]{"ImageManager","ItemManager"}, new int[] {R.id.pw_img,R.id.pw_txt});
        
        return listItemAdapter;
    
	}
	/**
	 * Receives the UnionPay plugin result without checking requestCode and ignores null data. A
	 * pay_result other than the three known strings leaves the message empty. Confirming the
	 * dialog finishes this screen and opens PayresultActivity for CurOrderCode.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
                return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase(R_SUCCESS)) {
        	msg = "支付成功！";
        } else if (str.equalsIgnoreCase(R_FAIL)) {
        	msg = "支付失败！";
        } else if (str.equalsIgnoreCase(R_CANCEL)) {
        	msg = "用户取消了支付";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intPre = new Intent(context, PayresultActivity.class);
						intPre.putExtra(SysConfig.CurTicketOrderSN,CurOrderCode);
						finish();
						startActivity(intPre);
                }
        });
        builder.create().show();
}
	/**
	 * Turns a dialog cancel into a Back key press on the given activity, passing a null KeyEvent.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			//实现对话框取消逻辑
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
