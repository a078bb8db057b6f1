/*
 * Shows a ticket order's payable details and lets the user pay for it through UnionPay or Alipay.
 * The order number comes from the launching Intent, and checkOrder fetches the order on a
 * background thread. It posts a CHECK_ORDER message to mHandler, which fills the views and only
 * then wires the confirm button. The button opens a pay-way chooser. The UnionPay branch fetches a
 * transaction number into upTN on another thread, and mHandler starts the plugin once it arrives.
 * The Alipay branch signs the order here and hands mHandler to the payer, whose results arrive as
 * what=1. Each progress dialog is held in the shared mProgress and closed through closeProgress.
 */
package com.braranex.ticket;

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
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.ticket.alipay.MobileSecurePayHelper;
import com.braranex.ticket.alipay.MobileSecurePayer;
import com.braranex.ticket.alipay.PartnerConfig;
import com.braranex.ticket.alipay.ResultChecker;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity {
	/**
	 * Values compared case-insensitively with the pay_result extra returned to onActivityResult.
	 */
	public static final String R_SUCCESS = "success";
	public static final String R_FAIL = "fail";
	public static final String R_CANCEL = "cancel";
	private Button btnConfirmOrder;
	private TextView tvfee, tvdatetime, tvqujian, tvbc, tvstart, tvprice,
			tvamount;
	private TextView tvpayment;
	private String TicketOrderSN;

	private static boolean registerReceiver = true;
	/**
	 * Return codes of UPPayAssistEx.startPay that BeginUPPay checks; -1 or 2 leads to the install
	 * prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Single progress dialog shared by the order query, the UnionPay request and the Alipay
	 * payment; each new show overwrites the reference, and closeProgress dismisses and nulls it.
	 */
	private ProgressDialog mProgress;
	/**
	 * UnionPay transaction number, reset to null before each request, written by the worker thread
	 * and read by mHandler on the main thread.
	 */
	private String upTN = null;
	/**
	 * Rebuilt every time the pay-way chooser opens.
	 */
	private ArrayList<HashMap<String, Object>> listPayItem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		initializview();
	}

	private void initializview() {
		CurMenuID = 0;
		initializfoot();

		TicketOrderSN = getIntent().getStringExtra(SysConfig.CurTicketOrderSN);
		btnConfirmOrder = (Button) findViewById(R.id.btnConfirmOrder);
		tvfee = (TextView) findViewById(R.id.tv_fee_con);
		tvdatetime = (TextView) findViewById(R.id.tvdatetime_con);
		tvqujian = (TextView) findViewById(R.id.tvqujian_con);
		tvbc = (TextView) findViewById(R.id.tvbc_con);
		tvstart = (TextView) findViewById(R.id.tv_start_con);
		tvprice = (TextView) findViewById(R.id.tv_price_con);
		tvamount = (TextView) findViewById(R.id.tv_amount_con);
		tvpayment = (TextView) findViewById(R.id.tv_allmoney_con);
		// An empty order number shows an error dialog and skips the query, so the confirm button
		// never gets a listener.
		if (TicketOrderSN.equals("")) {
			new AlertDialog.Builder(context)
					.setTitle("订单提交结果")
					.setMessage("订单号错误，请重新订票！")
					.setIcon(R.drawable.infoicon).show();
		} else {
			checkOrder();
		}
	}

	/**
	 * Shows a waiting dialog, then queries the order off the main thread and posts a MsgResult
	 * whose MsgTitle is MsgOK or an error text and whose MsgObj is the OrderDetail, filled or not.
	 */
	private void checkOrder() {
		mProgress = BaseHelper.showProgress(context, null,
				"正在查询应付金额，请稍候", true);

		new Thread() {
			public void run() {

				// 获取参数
				JSONObject jMember = new JSONObject();
				OrderDetail orderResult = new OrderDetail();
				try {
					// The request body carries the order number under "p" and the user id under
					// "usrid".
					jMember.put("p", TicketOrderSN);
					jMember.put("usrid", usrMange.getUsrId());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 网络操作
				NetRequestHelper requestHelper = new NetRequestHelper(context);

				// reMsg stays MsgOK only if no branch replaces it; a Result that is neither Error
				// nor OK leaves it MsgOK, so an empty OrderDetail is shown.
				String reMsg = SysConfig.MsgId.MsgOK;
				// 请求服务器
				try {
					JSONObject jResult = requestHelper
							.sendRequest(jMember,
									"http://ticket-api.example:88/ajax/wireHandler.ashx?action=OrderResult");
					if (jResult == null) {
						reMsg = "连接服务器失败！";
					} else {
						if (jResult.getString("Result").equalsIgnoreCase(
								"Error")) {
							reMsg = jResult.getString("Message");
						} else if (jResult.getString("Result")
								.equalsIgnoreCase("OK")) {
							JSONObject jsonResult = jResult
									.getJSONObject("Message");
							// A missing Message key makes getJSONObject throw JSONException, which
							// lands in the catch below and sets the same text.
							if (jsonResult == null) {
								reMsg = "订单查询失败，请返回重试";
							} else {
								orderResult.setAmount(jsonResult
										.getInt("amount"));
								orderResult.setCardId(jsonResult
										.getString("cardId"));
								orderResult.setPhone(jsonResult
										.getString("phone"));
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
								orderResult.setDate(jsonResult
										.getString("date"));
								orderResult.setTime(jsonResult
										.getString("time"));
								orderResult.setStart(jsonResult
										.getString("start"));
								orderResult
										.setEnd(jsonResult.getString("end"));
								orderResult.setState(jsonResult
										.getString("state"));
								orderResult.setIspay(jsonResult
										.getString("ispay"));
								orderResult.setFee(jsonResult
										.getString("fee"));
								orderResult.setInsure(jsonResult
										.getString("insure"));
								orderResult.setPayment(jsonResult
										.getString("payment"));
								// Price is read as a double and narrowed to float for the
								// OrderDetail.
								orderResult.setPrice((float) jsonResult
										.getDouble("price"));
								JSONArray arrseats = jsonResult
										.getJSONArray("seats");
								// Seats are joined with "、" and the trailing separator is cut,
								// e.g. ["3","4"] gives "3、4、" and then "3、4"; a single seat "5"
								// gives "5、" (length 2) and then "5".
								String strseats = "";
								if (arrseats == null || arrseats.length() < 1) {
									orderResult.setSeats("");
								} else {
									for (int i = 0; i < arrseats.length(); i++) {

										strseats += arrseats.getString(i)
												+ "、";
									}
									if (strseats.length() >= 2) {
										orderResult.setSeats(strseats.substring(
												0, strseats.length() - 1));
									}
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Any parse failure replaces the status text, but the partly filled
					// orderResult is still posted.
					reMsg = "订单查询失败，请返回重试";
				}

				// 处理消息
				MsgResult msgrel = new MsgResult();
				msgrel.MsgTitle = reMsg;
				msgrel.MsgObj = orderResult;
				// mHandler was created on the main thread, so posting here moves the UI work off
				// this worker thread.
				Message msg = new Message();
				msg.what = SysConfig.MsgId.CHECK_ORDER;
				msg.obj = msgrel;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The confirm listener is attached only here, so the button does nothing until an order has
	 * loaded successfully.
	 */
	private void fillOrder(OrderDetail orderResult) {
		if (orderResult != null) {
			tvdatetime.setText(orderResult.getDate()+" "+orderResult.getTime());
			tvfee.setText(orderResult.getFee());
			tvqujian.setText(orderResult.getStart()+"-"+orderResult.getEnd());
			tvbc.setText(orderResult.getCarnumber());
			tvprice.setText(String.valueOf(orderResult.getPrice()));
			tvpayment.setText(orderResult.getPayment());
			tvamount.setText(String.valueOf(orderResult.getAmount()));
			tvstart.setText(orderResult.getStart());

			btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choosePayWay();
				}

			});
		}
	}

	/**
	 * Requests a UnionPay transaction number for the order and posts it as SUBUPPAYTN_ORDER; upTN
	 * is cleared first so a stale number from an earlier attempt is never reused.
	 */
	private void onchooseUppay(final String orderSN) {
		upTN = null;
		mProgress = BaseHelper.showProgress(context, null,
				"正在请求银联支付", false, true);
		new Thread() {
			public void run() {

				try {
					JSONObject job = new JSONObject();
					job.put("ordercode", orderSN);
					// 初始化网络通讯类
					NetRequestHelper requestHelper = new NetRequestHelper(
							context);

					String reMsg = SysConfig.MsgId.MsgOK;
					// 请求服务器
					JSONObject jResult = requestHelper
							.sendRequest(
									job,
									"http://ticket-api.example:88/ajax/wireHandler.ashx?action=GetUPPayTN");
					if (jResult == null) {
						reMsg = "连接服务器失败！";
					} else {
						if (jResult.getString("Result").equalsIgnoreCase(
								"Error")) {
							// The error Message may be an object with respMsg or a plain string;
							// for a string getJSONObject throws and the catch shows the string
							// itself.
							try {
								JSONObject jsonErr = jResult
										.getJSONObject("Message");
								if (jsonErr.has("respMsg"))
									reMsg = jsonErr.getString("respMsg");

								if (jsonErr == null)
									reMsg = jResult.getString("Message");

							} catch (Exception ex) {
								reMsg = jResult.getString("Message");
							}

						} else if (jResult.getString("Result")
								.equalsIgnoreCase("OK")) {

							JSONObject jsonResult = jResult
									.getJSONObject("Message");

							if (jsonResult == null) {
								reMsg = "提交订单信息失败，请返回重试";
							} else {

								// Without a "tn" key upTN stays null while reMsg stays MsgOK, so
								// mHandler shows a dialog instead of starting the plugin.
								if (jsonResult.has("tn"))

									upTN = jsonResult.getString("tn");

								Log.i("tn", String.valueOf(upTN));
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
				} catch (Exception ex) {
					ex.printStackTrace();
					// Network or JSON failures still post a SUBUPPAYTN_ORDER message so the
					// waiting dialog is closed; MsgObj is left unset.
					MsgResult msgrel = new MsgResult();
					msgrel.MsgTitle = "提交订单信息失败，请返回重试";
					mHandler.sendMessage(mHandler.obtainMessage(SysConfig.MsgId.SUBUPPAYTN_ORDER, msgrel));
				}
			}
		}.start();

	}

	/**
	 * Runs on the main thread and handles three message kinds: the UnionPay number, the Alipay
	 * result (what=1) and the order query; any exception, such as a wrong msg.obj type, is caught
	 * and printed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case SysConfig.MsgId.SUBUPPAYTN_ORDER:
					MsgResult subMsg = (MsgResult) msg.obj;
					closeProgress();
					// MsgOK acts as the success marker; any other title is an error text shown as
					// is.
					if (!subMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)) {
						BaseHelper.showDialog(ConfirmOrderActivity.this, "提示",
								subMsg.MsgTitle, R.drawable.infoicon);
					} else {
						if (upTN != null && !upTN.equals("")) {
							BeginUPPay();

						} else {
							BaseHelper.showDialog(ConfirmOrderActivity.this,
									"提示", subMsg.MsgTitle, R.drawable.infoicon);
						}

					}

					break;
				// Alipay result string handed back by MobileSecurePayer through this handler with
				// code 1.
				case 1: {

					String strRet = (String) msg.obj;
					Log.e("msg", strRet);
					closeProgress();
					BaseHelper.log("msg", strRet);
					// 处理交易结果
					try {
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// For "resultStatus={9000};memo={...}", start lands after "resultStatus={"
						// (14 chars) and end at "};memo=", giving "9000"; if either marker is
						// missing, indexOf returns -1, substring throws, and the catch below shows
						// the memo.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper
									.showDialog(
											ConfirmOrderActivity.this,
											"提示",
											getResources()
													.getString(
															R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);
						} else {
							// 验签成功。验签成功后再判断交易状态码

							if (tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
							{
								Intent intPre = new Intent(ConfirmOrderActivity.this.context, PayresultActivity.class);
								intPre.putExtra(SysConfig.CurTicketOrderSN, TicketOrderSN);
								
				                // finish only schedules the close, so startActivity still runs,
				                // and back from the result screen does not return to this order.
				                finish();
				                startActivity(intPre);
								
							} else {
								BaseHelper.showDialog(ConfirmOrderActivity.this,
										"提示", "支付失败。交易状态码:" + tradeStatus,
										R.drawable.infoicon);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Shows the text between "memo={" (6 chars, hence +6) and the next "}".
						BaseHelper
								.showDialog(
										ConfirmOrderActivity.this,
										"提示",
										strRet.substring(strRet.indexOf("memo={")
												+ 6,
												strRet.indexOf("}", strRet
														.indexOf("memo={"))),
										R.drawable.infoicon);
					}
				}
					break;

				// On failure the waiting dialog stays open with the error text in place of the
				// waiting message.
				case SysConfig.MsgId.CHECK_ORDER: {
					MsgResult cacheMsg = (MsgResult) msg.obj;
					if (cacheMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)) {
						closeProgress();
						OrderDetail orderResult = (OrderDetail) cacheMsg.MsgObj;
						fillOrder(orderResult);
					} else {
						mProgress.setMessage(cacheMsg.MsgTitle);
					}
				}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Builds and signs the Alipay order from the route and payment views filled by fillOrder; it
	 * is reachable only through the confirm button, so those views already hold the order's
	 * values.
	 */
	public void onchooseAlipay(String orderSN) {

		MobileSecurePayHelper aliHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = aliHelper.detectMobile_sp();
		// Stops without paying when the Alipay service check fails.
		if (!isMobile_spExist)
			return;

		// 检测partner或者seller是否为空，如果为空，不能支付
		if (!PartnerConfig.checkInfo()) {
			BaseHelper.showDialog(ConfirmOrderActivity.this, "提示", "缺少partner或者seller",
					R.drawable.infoicon);
		} else {
			try {

				String orderInfo = aliHelper.getOrderInfo(orderSN,
						"订购汽车票", tvqujian.getText().toString(), tvpayment
								.getText().toString());

				String signType = aliHelper.getSignType();
				String strsign = aliHelper.sign(signType, orderInfo);

				Log.v("sign:", strsign);
				// The signature is URL-encoded before it is quoted into the request; the
				// one-argument encode uses the platform default charset.
				strsign = URLEncoder.encode(strsign);

				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
						+ aliHelper.getSignType();

				Log.v("orderInfo:", info);

				MobileSecurePayer msp = new MobileSecurePayer();

				// mHandler and code 1 tie the payer's result to case 1 of handleMessage, which
				// also closes the "正在支付" dialog shown here.
				boolean bRet = msp.pay(info, mHandler, 1, this);
				if (bRet) {
					Log.v("Result:", String.valueOf(bRet));
					closeProgress();
					mProgress = BaseHelper.showProgress(context, null, "正在支付",
							false, true);

				}

			} catch (Exception e) {

				Log.v("Result:", String.valueOf(e.getMessage()));

				Toast.makeText(ConfirmOrderActivity.this,
						R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Safe to call repeatedly: the null check and nulling prevent a second dismiss, and errors
	 * from a window that is already gone are swallowed.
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

	private ListAdapter getPayAdapter() {
		listPayItem = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ImageManager", R.drawable.alipay);// 图像资源的ID
		map2.put("ItemManager", "支付宝支付");

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ImageManager", R.drawable.uppay);// 图像资源的ID
		map1.put("ItemManager", "银联支付");

		// 添加条目项
		listPayItem.add(map1);
		// UnionPay is added first (index 0) and Alipay second (index 1), matching the which values
		// tested in choosePayWay; reordering these breaks the mapping.
		listPayItem.add(map2);
		

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listPayItem, // List1数据源
				R.layout.payway_item,// ListItem的XML布局实现
				new String[] { "ImageManager", "ItemManager" },
				new int[] { R.id.pw_img, R.id.pw_txt });

		return listItemAdapter;
	}

	private void choosePayWay() {
		new AlertDialog.Builder(context).setIcon(R.drawable.infoicon)
				.setTitle("请选择支付方式")
				.setAdapter(getPayAdapter(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index in the adapter from getPayAdapter.
						if (which == 0)
							onchooseUppay(TicketOrderSN);
						else if (which == 1){
							onchooseAlipay(TicketOrderSN);
						}
						
					}
				}).show();

	}

	private void BeginUPPay() {

		String mMode = "00";
		// Mode "00" is passed unchanged to the plugin; only the not-installed and need-upgrade
		// codes are handled, other codes return silently.
		int ret = UPPayAssistEx.startPay(ConfirmOrderActivity.this, null, null,
				upTN, mMode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			// Installing sits on the negative button labelled 确定 and dismissing on the positive
			// one labelled 取消, so they take the platform's negative/positive positions rather than
			// their wording.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UPPayAssistEx.installUPPayPlugin(context);
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	/*
	 * 银联支付回调给客户端
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent returns silently; otherwise a pay_result outside success, fail or cancel
		// leaves the message empty.
		if (data == null) {
			return;
		}
		String msg = "";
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

		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Pressing OK opens the result screen for this order whatever the reported
						// outcome.
						Intent intPre = new Intent(ConfirmOrderActivity.this.context, PayresultActivity.class);
						intPre.putExtra(SysConfig.CurTicketOrderSN, TicketOrderSN);
						
		                finish();
		                startActivity(intPre);
		                return;

					}
				});

		builder.create().show();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		// Back is consumed by returning true without calling super, so it does not close this
		// screen; other keys follow the default handling.
		if (keyCode == event.KEYCODE_BACK) {
			registerReceiver = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}

		return back;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			Log.i("fuck", "fuck");
			// Dismissing here keeps an open progress dialog from outliving the activity's window.
			TicketOrderSN = null;
			if (mProgress != null)
				mProgress.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
