/*
 * Shows the result of a ticket payment for one order. On creation it reads the order number from
 * the launching intent, shows a progress dialog, and starts a background thread that posts the
 * order number and user id to the check-order service. The thread maps the JSON reply into an
 * OrderDetail and sends it, together with a status text, to mHandler on the main thread. The
 * handler either shows the error in the progress dialog or dismisses the dialog and calls
 * fillOrder, which fills the views and chooses which status line to show. The back key does
 * nothing on this screen.
 */
package com.braranex.ticket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayresultActivity extends BaseActivity {
	/**
	 * Read from the intent once in initializview, then used by the worker thread; cleared when the
	 * user leaves for the order list.
	 */
	private String TicketOrderSN;
	/**
	 * Created only when the order number is not empty; mHandler relies on it being set before any
	 * result arrives.
	 */
	private ProgressDialog mProgress;
	private Button btnOrders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		initializview();
	}
	
	private void initializview() {
		this.CurMenuID = 0;
		initializfoot();
		// The success line starts hidden; fillOrder shows it only when the state is "已付款确认".
		findViewById(R.id.tvaccess_pr).setVisibility(View.GONE);
		TicketOrderSN = this.getIntent().getStringExtra(SysConfig.CurTicketOrderSN);
		btnOrders = (Button) findViewById(R.id.btnOrderList);
		btnOrders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing before startActivity removes this screen from the back stack, so
				// returning from the order list does not come back here.
				PayresultActivity.this.finish();
				TicketOrderSN = null;
				Intent intPre = new Intent(context, MyorderActivity.class);
				startActivity(intPre);
			}
		});
		// An empty order number only shows a dialog: no request is sent and no progress dialog is
		// created.
		if (TicketOrderSN.equals("")){
			new AlertDialog.Builder(context).setTitle("订票结果")
			.setMessage("订单号错误，请重新订票！")
			.setIcon(R.drawable.infoicon).show();
		}
		else{
			mProgress = BaseHelper.showProgress(context, null,
				"正在查询支付结果", true);
		// The request blocks, so it runs off the main thread, and results go back only through
		// mHandler rather than touching views here.
		new Thread() {
			public void run() {
				JSONObject jMember = new JSONObject();
				// Created up front so the message always carries an object, even on failure; the
				// handler reads it only when the status is MsgOK.
				OrderDetail orderResult = new OrderDetail();
				try {
					jMember.put("p", TicketOrderSN);
					jMember.put("usrid", usrMange.getUsrId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NetRequestHelper requestHelper = new NetRequestHelper(context);
				// Starts as MsgOK, and each failure branch overwrites it. A Result other than
				// Error or OK leaves it at MsgOK, so the empty OrderDetail gets displayed.
				String reMsg = SysConfig.MsgId.MsgOK;
				try {
					JSONObject jResult = requestHelper
							.sendRequest(
									jMember,
									SysConfig.CheckOrderSvrUrl);
					if (jResult == null) {
						reMsg = "连接服务器失败！";
					} else if (jResult.getString("Result")
							.equalsIgnoreCase("Error")) {
						reMsg = jResult.getString("Message");

					} else if (jResult.getString("Result")
							.equalsIgnoreCase("OK")) {
						// org.json's getJSONObject throws when Message is missing or is not an
						// object, so that case ends in the catch below.
						JSONObject jsonResult = jResult
								.getJSONObject("Message");
						if (jsonResult == null) {
							reMsg = "订单创建失败，请返回重试";
						} else {
							// Keys read with get* are required and throw if absent; only message
							// and ispay are guarded with has() and may stay null.
							orderResult.setAmount(jsonResult.getInt("amount"));
							orderResult.setCardId(jsonResult
									.getString("cardId"));
							orderResult.setPhone(jsonResult.getString("phone"));
							orderResult.setLinkname(jsonResult
									.getString("name"));
							orderResult.setTicpass(jsonResult
									.getString("ticpass"));
							orderResult.setOrderno(jsonResult
									.getString("ordercode"));
							orderResult.setStationaddress(jsonResult
									.getString("stationaddress"));
							orderResult.setCarnumber(jsonResult
									.getString("carnumber"));
							orderResult.setDate(jsonResult.getString("date"));
							orderResult.setTime(jsonResult.getString("time"));
							orderResult.setStart(jsonResult.getString("start"));
							orderResult.setEnd(jsonResult.getString("end"));
							orderResult.setState(jsonResult.getString("state"));
							if (jsonResult.has("message"))
							orderResult.setMessage(jsonResult.getString("message"));
							if (jsonResult.has("ispay"))
							orderResult.setIspay(jsonResult.getString("ispay"));
							orderResult.setFee(jsonResult.getString("fee"));
							orderResult.setInsure(jsonResult.getString("insure"));
							orderResult.setPayment(jsonResult.getString("payment"));
							orderResult.setPrice((float) jsonResult
									.getDouble("price"));
							JSONArray arrseats = jsonResult
									.getJSONArray("seats");
							// Joins the seats with "、" and then drops the trailing separator. For
							// example, ["3","4"] builds "3、4、" and becomes "3、4"; ["5"] builds
							// "5、" and becomes "5". An empty array sets "".
							String strseats = "";
							if (arrseats != null && arrseats.length() >= 1) {
								for (int i = 0; i < arrseats.length(); i++) {
									strseats = strseats
											+ arrseats.getString(i) + "、";
								}
								if (strseats.length() >= 2) {
									strseats = strseats.substring(0,
											strseats.length() - 1);
									orderResult.setSeats(strseats);
								}
							} else {
								orderResult.setSeats("");
							}
						}
					}
				} catch (JSONException e) {
					// Any parse failure replaces the status text. orderResult may be partly
					// filled, but the handler ignores it.
					e.printStackTrace();
					reMsg = "订单查询失败，请返回重试";
				}
				MsgResult msgrel = new MsgResult();
				msgrel.MsgTitle = reMsg;
				msgrel.MsgObj = orderResult;
				Message msg = new Message();
				msg.what = SysConfig.MsgId.CHECK_ORDER;
				msg.obj = msgrel;
				mHandler.sendMessage(msg);
			}
		}.start();
		}
	}

	
	/**
	 * Built with no Looper while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread where the views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SysConfig.MsgId.CHECK_ORDER:
					MsgResult cacheMsg = (MsgResult) msg.obj;
					// On failure the dialog stays open and only its text changes to the error.
					if (!cacheMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)) {
						mProgress.setMessage(cacheMsg.MsgTitle);
					} else {
						mProgress.dismiss();
						fillOrder((OrderDetail) cacheMsg.MsgObj);
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * A null order is ignored and leaves the views as they are.
	 */
	private void fillOrder(OrderDetail orderResult) {
		if (orderResult != null) {
			((TextView) findViewById(R.id.tvdatetime_pr)).setText(orderResult
					.getDate() + " " + orderResult.getTime());
			((TextView) findViewById(R.id.tvordersn_pr)).setText(orderResult
					.getOrderno());
			((TextView) findViewById(R.id.tvsiteaddress_pr))
					.setText(orderResult.getStationaddress());
			((TextView) findViewById(R.id.tvqujian_pr))
					.setText(orderResult.getStart() + "-"
							+ orderResult.getEnd());
			((TextView) findViewById(R.id.tvseat_pr)).setText(orderResult
					.getSeats());
			((TextView) findViewById(R.id.tvCarnumber_pr))
					.setText(orderResult
					.getCarnumber());
			// Hidden first, so exactly one branch below decides whether the failure line appears.
			findViewById(R.id.tvfail_pr).setVisibility(View.GONE);
			Log.i("orderstate",orderResult.getState());
			// Checks run in this order. For example, ispay "1" with state "已付款确认" shows the
			// success line, because the state test comes before the ispay "1" test. The first
			// branch keeps the layout's own text, while the later failure branches replace it with
			// the server message.
			if ("0".equals(orderResult.getIspay())||orderResult.getState().equals("待付款")){
				findViewById(R.id.tvfail_pr).setVisibility(View.VISIBLE);
			}
			else if (orderResult.getState().equals("已付款确认"))
			{
				findViewById(R.id.tvaccess_pr).setVisibility(View.VISIBLE);
			}
			else if ("1".equals(orderResult.getIspay())){
				TextView txtFail = (TextView) findViewById(R.id.tvfail_pr);
				txtFail.setText(orderResult.getMessage());
				findViewById(R.id.tvfail_pr).setVisibility(View.VISIBLE);
			}
			else{
				TextView txtFail = (TextView) findViewById(R.id.tvfail_pr);
				txtFail.setText(orderResult.getMessage());
				findViewById(R.id.tvfail_pr).setVisibility(View.VISIBLE);
			}
			
			

		}
	}
	/**
	 * Consumes the back key so it has no effect here; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // the back key is swallowed on this screen
	      return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

}
