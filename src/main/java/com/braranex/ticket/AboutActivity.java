/*
 * Builds the About screen: the shared footer is set up with fmenu_Premise as the current entry,
 * and one text view shows the app name, a space and the version name.
 */
package com.braranex.ticket;

import android.os.Bundle;
import android.widget.TextView;

/*
 * 功能描述：关于，显示应用名称与版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		CurMenuID = R.id.fmenu_Premise;
		initializfoot();
		ChangeTheme(CurMenuID);
		((TextView) findViewById(R.id.tvAbout)).setText(getString(R.string.app_name) + " "
				+ new UpdateHelper(context).getAppVersionName());
	}
}
