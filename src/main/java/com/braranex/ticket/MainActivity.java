/*
 * Home screen. Six image buttons each open a screen, and the login button first logs out any
 * current user. The update menu item runs doChkUpdate, whose worker thread posts UpdateHelper's
 * version JSON to mHandler. The handler compares it with the app version and may offer
 * updateDialog. Confirming that dialog downloads on another thread and posts the file path back
 * for an install prompt. The same mProgress dialog is reused across the check and download steps.
 * Back needs two presses: the first sets isExit and schedules a delayed QUIT message that clears
 * it.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class MainActivity extends Activity {

	private ProgressDialog mProgress;
	private Context context;

	private ImageButton btnSearch;
	private ImageButton btnLogin;
	private ImageButton btnMyorder;
	private ImageButton btnReg;
	private ImageButton btnPremise;
	private ImageButton btnAbout;
	private TextView tvLoginTitle;
	private UserManager usrMange;
	private UpdateHelper upsvr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initializview();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_update: {
			doChkUpdate();
		}
			break;
		default:
			break;
		}
		return true;
	}

	private void initializview() {
		// context is assigned first because UserManager, UpdateHelper and the listeners all use
		// it.
		context = this;
		btnLogin = (ImageButton) this.findViewById(R.id.cBtn_Login);
		btnReg = (ImageButton) this.findViewById(R.id.cBtn_Reg);
		btnSearch = (ImageButton) this.findViewById(R.id.cBtn_Search);
		btnMyorder = (ImageButton) this.findViewById(R.id.cBtn_Myorder);
		btnPremise = (ImageButton) this.findViewById(R.id.cBtn_Premise);
		btnAbout = (ImageButton) this.findViewById(R.id.cBtn_About);
		tvLoginTitle = (TextView) this.findViewById(R.id.tvLoginTitle);
		usrMange = new UserManager(context);
		upsvr = new UpdateHelper(context);
		// When a user is logged in, the login button is labelled as logout. activityLogin then
		// signs the user out before opening LoginActivity.
		if (usrMange.isLogon()) {
			tvLoginTitle.setText("注销");
		}
		OnClickListener loginClickListener = new OnClickListener() {
			public void onClick(View v) {
				activityLogin(v);
			}
		};
		OnClickListener regClickListener = new OnClickListener() {
			public void onClick(View v) {
				activityReg(v);
			}
		};
		OnClickListener searchClickListener = new OnClickListener() {
			public void onClick(View v) {
				activitySearch(v);
			}
		};
		OnClickListener myorderClickListener = new OnClickListener() {
			public void onClick(View v) {
				activityMyorder(v);
			}
		};
		OnClickListener premiseClickListener = new OnClickListener() {
			public void onClick(View v) {
				activityPremise(v);
			}
		};
		OnClickListener aboutClickListener = new OnClickListener() {
			public void onClick(View v) {
				activityAbout(v);
			}
		};
		btnLogin.setOnClickListener(loginClickListener);
		btnReg.setOnClickListener(regClickListener);
		btnSearch.setOnClickListener(searchClickListener);
		btnPremise.setOnClickListener(premiseClickListener);
		btnMyorder.setOnClickListener(myorderClickListener);
		btnAbout.setOnClickListener(aboutClickListener);
	}

	private void doChkUpdate() {
		mProgress = BaseHelper.showProgress(context, null, "正在检查新版本...", true);
		new Thread() {
			public void run() {
				// A null result is treated by the handler as no network connection.
				JSONObject jo = upsvr.chkUpdate();
				Message msg = new Message();
				msg.what = SysConfig.MsgId.DO_CHK_UPDATE;
				msg.obj = jo;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void activityLogin(View v) {
		// Logging out first makes this button both sign-out and fresh login.
		if (usrMange.isLogon()) {
			usrMange.Logonout();
		}
		Intent intLogin = new Intent(context, LoginActivity.class);
		startActivity(intLogin);
	}

	private void activityReg(View v) {
		Intent intReg = new Intent(context, RegActivity.class);
		startActivity(intReg);
	}

	private void activitySearch(View v) {
		Intent intSearch = new Intent(context, TicketSearchActivity.class);
		startActivity(intSearch);
	}

	private void activityMyorder(View v) {
		Intent intMyorder = new Intent(context, MyorderActivity.class);
		startActivity(intMyorder);
	}

	private void activityPremise(View v) {
		Intent intPremise = new Intent(context, BooknoteActivity.class);
		startActivity(intPremise);
	}

	private void activityAbout(View v) {
		Intent intAbout = new Intent(context, AboutActivity.class);
		startActivity(intAbout);
	}

	/**
	 * True only between a first Back press and the QUIT message that arrives 2000 ms later.
	 */
	boolean isExit = false;

	/*
	 * 双击返回退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for Back, so the default handling does not close the activity and
		// exit() decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();

			// Example: a press at 0 s sets isExit and a second press at 1.5 s exits. If the second
			// press comes at 2.5 s, QUIT has already reset the flag, so only the toast shows
			// again.
			mHandler.sendEmptyMessageDelayed(SysConfig.MsgId.QUIT, 2000);

		} else {

			// The home screen is brought forward, then System.exit(0) ends the whole process
			// rather than just this activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SysConfig.MsgId.QUIT: {
					isExit = false;
				}
					break;
				case SysConfig.MsgId.CHK_UPDATE:
					JSONObject cacheMsg = (JSONObject) msg.obj;
					if (cacheMsg == null) {
						Toast.makeText(context, "您的手机好像没有联网哦",
								Toast.LENGTH_LONG).show();
					} else {
						if (!cacheMsg.getString("version").equals(
								upsvr.getAppVersionName())) {
							Toast.makeText(
									context,
									"有新版本  " + cacheMsg.getString("version")
											+ "，请先下载更新！",
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				// A null reply leaves the progress dialog open with a connection message. Any
				// version string that differs from the installed one by equals, older as well as
				// newer, dismisses the dialog and offers the download from the reply's url. A
				// match shows an up-to-date toast.
				case SysConfig.MsgId.DO_CHK_UPDATE: {
					JSONObject cacheMsg2 = (JSONObject) msg.obj;
					if (cacheMsg2 == null) {
						mProgress.setMessage("请先确认连接互联网！");
						isExit = false;
					} else {
						if (!cacheMsg2.getString("version").equals(
								upsvr.getAppVersionName())) {
							mProgress.dismiss();
							updateDialog(cacheMsg2.getString("url"));
							isExit = false;
						} else {
							mProgress.dismiss();

							Toast.makeText(context, "已经是最新版本",
									Toast.LENGTH_LONG).show();
							isExit = false;
						}

					}

				}
					break;
				// A null or empty path means the download failed and the dialog shows a retry
				// message. Otherwise UpdateHelper asks the user to install the file.
				case SysConfig.MsgId.DOWNFILE_UPDATE: {
					String tmpfile = (String) msg.obj;
					if (tmpfile == null || tmpfile.equals("")) {
						mProgress.setMessage("下载失败，请稍后重试！");
					} else {
						upsvr.showInstallConfirmDialog(context, tmpfile);
					}
				}

					break;

				default:
					break;
				}
				// Exceptions, such as a reply without a version key, are only printed, so the
				// progress dialog may stay showing.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * mProgress was dismissed before this dialog appeared. Confirming shows the same dialog again
	 * with new text while the download runs.
	 */
	private void updateDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认要下载更新吗？");
		builder.setIcon(R.drawable.info);
		builder.setTitle("更新提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mProgress.setMessage("正在下载新版本...");
				mProgress.show();
				// The download runs off the main thread, and its path returns only through the
				// DOWNFILE_UPDATE message.
				new Thread() {
					public void run() {
						String tmpFilePath = upsvr.downUpdateFile(url);
						Message msg = new Message();
						msg.what = SysConfig.MsgId.DOWNFILE_UPDATE;
						msg.obj = tmpFilePath;
						mHandler.sendMessage(msg);
					}
				}.start();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
