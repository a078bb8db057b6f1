/*
 * Lets the user pick an arrival site through a child activity, and a departure site and a travel
 * date from dialogs. It then passes the three values to the result screen as Intent extras. The
 * date choices are built once in initializview, and the date dialog reads them from arrDate. Back
 * presses use a two-step exit: the first press arms isExit and posts a delayed message whose
 * handler disarms it, and a second press inside that window sends the user home and ends the
 * process.
 */
package com.braranex.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketSearchActivity extends BaseActivity {

	private TextView txtEndSite, txtStartSite, txtWaitDate;
	private Button btnQueryTicket;
	/**
	 * Request code for the arrival-site picker; onActivityResult matches on it to read the chosen
	 * site.
	 */
	private final int SHOW_QUERY_ENDSITE = 1;
	private String[] arrDate;
	private boolean isExit = false;

	/**
	 * Only exit() posts to this private handler, so any message it receives disarms the pending
	 * exit.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 超时后取消退出确认
				isExit = false;
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_search);
		initializview();
	}

	private void initializview() {
		CurMenuID = R.id.fmenu_Query;
		initializfoot();
		ChangeTheme(CurMenuID);
		txtEndSite = (TextView) findViewById(R.id.tv_end_wait);
		txtStartSite = (TextView) findViewById(R.id.tv_start_wait);
		txtWaitDate = (TextView) findViewById(R.id.tv_date_wait);
		btnQueryTicket = (Button) findViewById(R.id.btnQueryTicket);

		// 准备日期列表
		arrDate = new String[10];
		// Builds ten entries, today and the next nine days, each as the date, a space and the week
		// string; the query button later cuts at the first space, so the date part must contain no
		// space.
		Date dtCur = new Date();
		SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd");
		Long curMS = dtCur.getTime();
		for (int i = 0; i < 10; i++) {
			// Each offset is added to the one captured start time; the largest int product,
			// 86400000 * 9 = 777600000, stays within int range.
			dtCur.setTime(curMS + 86400000 * i);
			arrDate[i] = datefmt.format(dtCur) + " "
					+ CommonHelper.getWeekStr(dtCur);
		}
		txtWaitDate.setText(arrDate[0]);
		// 到达站
		RelativeLayout lay_choose_end = (RelativeLayout) findViewById(R.id.lay_choose_end);
		lay_choose_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itentSite = new Intent(TicketSearchActivity.this.context,
						ChooseEndSiteActivity.class);
				startActivityForResult(itentSite, SHOW_QUERY_ENDSITE);

			}
		});
		// 乘车站
		RelativeLayout lay_choose_start = (RelativeLayout) findViewById(R.id.lay_choose_start);
		lay_choose_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TicketSearchActivity.this.context)
						.setTitle("请选择发车站")
						.setItems(R.array.sites,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										txtStartSite
												.setText(getResources()
														.getStringArray(
																R.array.sites)[which]);
										dialog.cancel();
									}
								}).show();
			}
		});
		RelativeLayout lay_choose_date = (RelativeLayout) findViewById(R.id.lay_choose_date);
		lay_choose_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TicketSearchActivity.this.context)
						.setTitle("请选择乘车日期")
						.setItems(arrDate,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										txtWaitDate
												.setText(arrDate[which]);
										dialog.cancel();
									}
								}).show();
			}
		});
		// 查询车票
		btnQueryTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both sites must be chosen before querying; the date always has a value because
				// it defaults to today.
				if (txtEndSite.getText().toString().equals("")) {
					Toast.makeText(TicketSearchActivity.this.context,
							R.string.spe_needend, Toast.LENGTH_SHORT).show();
					return;
				}
				if (txtStartSite.getText().toString().equals("")) {
					Toast.makeText(TicketSearchActivity.this.context,
							R.string.spe_needstart, Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intentQResult = new Intent(
						TicketSearchActivity.this.context, TicketViewActivity.class);
				intentQResult.putExtra(SysConfig.CurQueryStartSite,
						txtStartSite.getText());
				intentQResult.putExtra(SysConfig.CurQueryEndSite,
						txtEndSite.getText());
				String strDate = (String) txtWaitDate.getText();
				// Keeps only the text before the first space and drops the week string; for a
				// yyyy-MM-dd entry that is its first ten characters.
				strDate = (String) strDate.subSequence(0, strDate.indexOf(" "));
				intentQResult.putExtra(SysConfig.CurQueryTravelDate, strDate);
				// The search screen finishes before the result screen starts; the result screen's
				// return button opens a new search screen.
				finish();
				startActivity(intentQResult);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOW_QUERY_ENDSITE:

			if (resultCode == RESULT_OK) {
				String strSiteName = data.getStringExtra("Q_SITE_NAME");
				txtEndSite.setText(strSiteName);
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ticket_search, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) // 处理返回事件
		{
			exit();
			// exit() consumes the back key and the default handling is not invoked, so this
			// activity is not finished here.
			bReturn = false;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// After 2000 ms the handler resets isExit, so a second press counts only if it comes
			// within that window.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Sends the user to the home screen before the process is ended.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);// 加入HOME作为返回目的地
			startActivity(intent);
			System.exit(0); 
		}
	}

}
