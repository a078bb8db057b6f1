/*
 * Checks the user screen in both logon states. With a user logged on through UserManager before
 * the activity is built, the screen shows that user's fields with the id card masked. Its logout
 * button then clears the logon and opens the login screen. With no user, the screen shows a prompt
 * and hides logout and my-orders, and its register button opens login.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UViewActivityTest {

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOnUserIsShownMaskedAndCanLogOut() {
		UserManager users = new UserManager(org.robolectric.RuntimeEnvironment.getApplication());
		// The logon has to happen before setup so that the screen finds the user when it is
		// created.
		users.LogonUsr(TestSupport.user());
		Activity uv = Robolectric.buildActivity(UViewActivity.class).setup().get();
		assertEquals("[zhangsan]的用户信息", text(uv, R.id.tv_title_uv));
		assertEquals("张三", text(uv, R.id.tv_linkname_u));
		assertEquals("13800000000", text(uv, R.id.tv_phone_u));
		assertEquals("4101021990****", text(uv, R.id.tv_idcard_u));
		assertEquals("中心路1号", text(uv, R.id.tv_address_u));
		assertEquals(View.GONE, uv.findViewById(R.id.btnReg_UV).getVisibility());

		uv.findViewById(R.id.btnOut_UV).performClick();
		assertFalse(users.isLogon());
		assertEquals(LoginActivity.class.getName(), TestSupport.started(uv));
	}

	@Test
	public void withoutUserAPromptAndTheLoginButton() {
		Activity uv = Robolectric.buildActivity(UViewActivity.class).setup().get();
		assertEquals("您尚未登录系统，请登录或注册！", text(uv, R.id.tv_title_uv));
		assertEquals(View.GONE, uv.findViewById(R.id.btnOut_UV).getVisibility());
		assertEquals(View.GONE, uv.findViewById(R.id.btnMyOrder_UV).getVisibility());
		uv.findViewById(R.id.btnReg_UV).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.started(uv));
	}
}
