/*
 * Shows the buses that match the sites and date passed in by the search screen, and lets a
 * logged-in user open a preorder for one. onsearchticket runs the query on a background thread,
 * turns the JSON reply into Ticket objects, and posts one SEARCH_BUS message that carries a
 * MsgResult to mHandler. mHandler, created on the UI thread, dismisses the progress dialog. It
 * then either shows the error text with a way back to the search screen or passes the list to
 * fillBus, which binds it to the ListView.
 */
package com.braranex.ticket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketViewActivity extends BaseActivity {
	private ListView ticketView;
	private ticketListAdpter m_listViewAdapter;
	private String startSite, endSite, travelDate;
	private ImageView btn_iv_Return;
	private ProgressDialog mProgress;
	private ArrayList<Ticket> arrTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_view);
		initializview();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ticket_view, menu);
		return true;
	}

	private void initializview() {
		initializfoot();
		btn_iv_Return = (ImageView) findViewById(R.id.btn_iv_Return);
		if (btn_iv_Return != null) {
			btn_iv_Return.setVisibility(View.VISIBLE);
			btn_iv_Return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					Intent intent = new Intent(context,
							TicketSearchActivity.class);
					startActivity(intent);
				}
			});
		}
		// TicketSearchActivity writes these extras under the same SysConfig keys.
		startSite = getIntent().getStringExtra(SysConfig.CurQueryStartSite);
		endSite = getIntent().getStringExtra(SysConfig.CurQueryEndSite);
		travelDate = getIntent().getStringExtra(SysConfig.CurQueryTravelDate);

		ticketView = (ListView) findViewById(R.id.ticketView);
		// Login is checked again on each click, so a user who logs in later can book without
		// reloading the list.
		ticketView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 如果没有登录，提示登录
				if (!usrMange.isLogon()) {
					Toast.makeText(TicketViewActivity.this,
							R.string.spe_needlogin, Toast.LENGTH_SHORT).show();

				} else {
					Ticket ticket = (Ticket) ticketView
							.getItemAtPosition(position);// 取得被点击行信息
					Intent intPre = new Intent(context, PreorderActivity.class);
					// The whole Ticket object is sent as one extra, so Ticket must be a type that
					// putExtra accepts for this call to compile.
					intPre.putExtra(SysConfig.CurChooseTicket, ticket);
					startActivity(intPre);
				}
			}
		});
		onsearchticket();

	}

	private void onsearchticket() {
		// The progress dialog stays up until mHandler handles the SEARCH_BUS message.
		mProgress = BaseHelper.showProgress(context, null,
				"正在查找车票信息", true);
		new Thread() {
			public void run() {
				ArrayList<Ticket> arrBus = new ArrayList<Ticket>();
				JSONObject jMember = new JSONObject();
				// reMsg starts as the success marker and is overwritten with a message for the
				// user on each failure path.
				String reMsg = SysConfig.MsgId.MsgOK;
				try {
					jMember.put("start", startSite);
					jMember.put("end", endSite);
					jMember.put("date", travelDate);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				NetRequestHelper helper = new NetRequestHelper(context);
				JSONObject jResult;
				try {
					jResult = helper.sendRequest(jMember,
							SysConfig.QueryBusSvrUrl);
					// A null reply is reported as a failure to connect.
					if (jResult == null) {
						reMsg = "连接服务器失败！";
					} else if (jResult.getString("Result").equalsIgnoreCase(
							"Error")) {

						reMsg = jResult.getString("Message");
					} else if (jResult.getString("Result").equalsIgnoreCase(
							"OK")) {
						// On OK, Message holds an array of bus objects; an empty array is reported
						// as a failure with a no-tickets message instead of an empty list.
						JSONArray jsonSite = jResult.getJSONArray("Message");
						if (jsonSite.length() == 0) {
							reMsg = "没有相关车票信息";
						} else {
							for (int i = 0; i < jsonSite.length(); i++) {
								JSONObject item = jsonSite.getJSONObject(i);
								Ticket tk = new Ticket();
								tk.setCarnumber(item.getString("carnumber"));
								tk.setCartype(item.getString("cartype"));
								// The date comes from the query that was sent, not from the reply
								// item.
								tk.setDate(jMember.getString("date"));
								tk.setPrice(Float.valueOf(item
										.getString("price")));
								tk.setDesplace(item.getString("desplace"));
								tk.setEnd(item.getString("end"));
								tk.setEndId(item.getString("endId"));
								tk.setStart(item.getString("start"));
								tk.setStartId(item.getString("startId"));
								tk.setTime(item.getString("time"));
								tk.setSurplus(item.getString("surplus"));
								tk.setMiles(item.getString("miles"));
								tk.setDesdate(item.getString("desdate"));
								arrBus.add(tk);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					reMsg = "查询车票失败，请返回重试";
				}
				// When Result is neither Error nor OK, reMsg is still MsgOK and arrBus is empty,
				// so the handler binds an empty list.
				MsgResult msgrel = new MsgResult();
				msgrel.MsgTitle = reMsg;
				msgrel.MsgObj = arrBus;
				Message msg 	= new Message();
				msg.what = SysConfig.MsgId.SEARCH_BUS;
				msg.obj  = msgrel;
				// The result goes to the UI-thread handler because views and dialogs are touched
				// there, not on this worker thread.
				mHandler.sendMessage(msg);
			}

		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SysConfig.MsgId.SEARCH_BUS:
					MsgResult busMsg = (MsgResult) msg.obj;
					// Any title other than the success marker is an error text; the dialog's
					// confirm button closes this screen and reopens the search screen.
					if (!busMsg.MsgTitle.equals(SysConfig.MsgId.MsgOK)) {
						mProgress.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage(busMsg.MsgTitle);
						builder.setIcon(R.drawable.info);
						builder.setTitle("查询提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
										Intent intentQ = new Intent(context,
												TicketSearchActivity.class);
										startActivity(intentQ);
									}
								});
						builder.create().show();
					} else {// 处理成功
						mProgress.dismiss();
						ArrayList<Ticket> arrbus = (ArrayList<Ticket>) busMsg.MsgObj;
						fillBus(arrbus);
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (arrTicket != null) {
				arrTicket.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fillBus(ArrayList<Ticket> arrtick) {
		if (arrTicket == null) {
			arrTicket = new ArrayList<Ticket>();
		}
		// The old list is cleared before the field is repointed to the new one, so the data of the
		// previous adapter is emptied; onDestroy clears whichever list is current.
		arrTicket.clear();
		arrTicket = arrtick;
		// 更新ListView
		m_listViewAdapter = new ticketListAdpter(this, arrTicket);
		ticketView.setAdapter(m_listViewAdapter);
	}
}
