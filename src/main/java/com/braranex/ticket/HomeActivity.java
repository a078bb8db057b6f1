/*
 * Shows a start-up screen that fades in a status text, then asks the server for the current app
 * version on a worker thread and handles the reply on the UI thread through mHandler. If the
 * version differs, any signed-in user is logged out and a download is offered; the downloaded
 * file's path is posted back to the same handler, which prompts installation. If the version
 * matches, the stored bus-station list may be refreshed first, then TicketSearchActivity starts.
 * mHandler also clears the double-press exit flag that exit sets.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 功能描述:系统启动自动检测更新
 */
public class HomeActivity extends Activity
{
	private Context context;
	/**
	 * Shared by the check thread, the download thread and the handler, so one helper serves the
	 * whole update flow.
	 */
	private UpdateHelper upsvr;
	private TextView txtUpdateMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initializview();
	}

	// 初始化界面
	private void initializview()
	{
		context = this;
		upsvr = new UpdateHelper(context);
		txtUpdateMsg=(TextView)findViewById(R.id.txtUpdateMsg);
		txtUpdateMsg.setText("正在检查更新...");
		
		// With one repeat the fade plays twice, so onAnimationEnd starts the update check about
		// 4000 ms after launch.
		AnimationSet myAniSet = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(2000);
		alpha.setRepeatCount(1);
		alpha.setRepeatMode(Animation.RESTART);
		alpha.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{

			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationEnd(Animation animation)
			{
				chkupdate();
			}
		});
		myAniSet.addAnimation(alpha);
		txtUpdateMsg.startAnimation(myAniSet);
	}
	
	// 检测程序是否更新
	private void chkupdate() 
	{
		new Thread()
		{
			public void run()
			{
				
                // Network work stays off the UI thread; a null result is still posted, and the
                // handler reads it as no connection.
                JSONObject jo = upsvr.chkUpdate();
                
                Message msg = new Message();
    			msg.what = SysConfig.MsgId.CHK_UPDATE;
    			msg.obj = jo;
    			mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so messages from the
	 * worker threads are handled on the UI thread, where views may be changed.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what) 
				{
					// Code 0 is queued by exit two seconds after the first back press; Java
					// rejects duplicate case labels, so the SysConfig ids here cannot also be 0.
					case 0: // 两秒内未再按返回键
						isExit = false;
						break;
					case SysConfig.MsgId.CHK_UPDATE: // 检查更新
						JSONObject cacheMsg =(JSONObject) msg.obj;
						if (cacheMsg == null) 
						{
							txtUpdateMsg.setText("连接互联网失败");
						} 
						else if (!cacheMsg.getString("version").equals(upsvr.getAppVersionName()))
						{
							// Any difference from the installed version name counts as an update,
							// not only a higher one; the optional message is shown below the
							// version.
							String upmsg = "";
							if(cacheMsg.has("message"))
								upmsg=cacheMsg.getString("message");
							txtUpdateMsg.setText("有新版本  " + cacheMsg.getString("version")+ "，请下载更新 \n"+upmsg);
							
							// 如果登录
							UserManager umsvr=new UserManager(context);
							if(umsvr.isLogon())
								umsvr.Logonout();
							
							updateDialog(cacheMsg.getString("url"));//更新程序
						}
						else//如果应用程序没有更新，判断数据库有没有更新
						{
							//如果有更新
							if (cacheMsg.has("datebase")&&cacheMsg.getString("datebase").equals("1"))
							{
								// Sites are refreshed only when "datebase" is the string "1"; a
								// failed refresh only shows a toast, and the app still starts.
								JSONArray jsonSite = cacheMsg.getJSONArray("sites");
								if(!upsvr.updateSite(jsonSite))
									Toast.makeText(getApplicationContext(),"更新汽车站点数据失败",Toast.LENGTH_SHORT).show();
								startApp();
							}
							else
								//重新启动应用程序
								startApp();
						}
						break;
						
					case SysConfig.MsgId.DOWNFILE_UPDATE:// 下载文件 
						String tmpfile = (String) msg.obj;
						// A non-empty path from downUpdateFile means the download worked; null or
						// empty shows the retry text.
						if (tmpfile != null && !tmpfile.equals("")) 
						{
							txtUpdateMsg.setText("下载完毕，请安装");
							upsvr.showInstallConfirmDialog(context, tmpfile);
						} 
						else 
						{
							txtUpdateMsg.setText("下载失败，请稍后重试！");
						}
						break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e) 
			{
				// A JSON error, such as a reply without "version" or "url", ends here and leaves
				// the status text as it was.
				e.printStackTrace();
			}
		}
	};
	
	// 启动程序
	private void startApp()
	{
		finish();
		Intent intent = new Intent(context,TicketSearchActivity.class);
		startActivity(intent);
	}
	
	private void updateDialog(final String url)
	{
		// 确认是否要进行安装
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("系统发现重要更新\n要下载更新吗？");
		builder.setIcon(R.drawable.info);
		builder.setTitle("更新提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int which) 
					{
						txtUpdateMsg.setText("正在下载新版本...");
						// The download runs on its own thread, and its file path comes back as
						// DOWNFILE_UPDATE.
						new Thread() 
						{
							public void run() 
							{
								// 调用下载文件，同时返回文件存放的路径
								String tmpFilePath = upsvr.downUpdateFile(url);
								Message msg = new Message();
								msg.what = SysConfig.MsgId.DOWNFILE_UPDATE;
								msg.obj = tmpFilePath;
								mHandler.sendMessage(msg);
							}
						}.start();
					}
		});
		builder.create().show();
	}
	
	/**
	 * True for two seconds after a first back press; a second press in that window goes to the
	 * home screen and ends the process.
	 */
	private boolean isExit = false;
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			result = false;
		} 
		else 
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void exit() 
	{
		if (!isExit) 
		{
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Example: a press at t=0 sets the flag and queues code 0 for t=2000 ms; a second
			// press at t=1500 exits, while one at t=2500 only shows the toast again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} 
		else 
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}
}
