/*
 * Tests the registration form against the local server. filledForm() fills every field with valid
 * values, and each check then spoils one field and expects its toast. A valid form registers, logs
 * the user on and opens search. A name that is already taken leaves the server's message in the
 * progress dialog, and the return button opens logon.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.progressMessage;
import static com.braranex.ticket.TestSupport.fill;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

	/**
	 * The values are valid on their own; the tests change one field at a time.
	 */
	private static Activity filledForm(String name) {
		Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		fill(reg, R.id.txtRegname, name);
		fill(reg, R.id.txtRegpass, "secret");
		fill(reg, R.id.txtRegpass_re, "secret");
		fill(reg, R.id.txtRegidcard, TestSupport.ID_CARD);
		fill(reg, R.id.txtRegtelphone, "13800000000");
		fill(reg, R.id.txtReglinkname, "李四");
		fill(reg, R.id.txtRegemail, "li@example.com");
		fill(reg, R.id.txtRegaddress, "北路2号");
		return reg;
	}

	@Test
	public void checksEveryFieldRegistersAndLogsOn() {
		TestSupport.server();
		// nanoTime makes the name unique, so it is not refused as taken by an earlier run against
		// the same server.
		String name = "reg" + System.nanoTime();
		Activity reg = filledForm(name);
		fill(reg, R.id.txtRegemail, "");
		reg.findViewById(R.id.btnReg).performClick();
		assertEquals("请填写Email", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.txtRegemail, "li@example.com");
		fill(reg, R.id.txtRegidcard, "410102199003071231");
		reg.findViewById(R.id.btnReg).performClick();
		// The ID card check runs locally, before any request is sent.
		assertEquals("请正确填写身份证号，以免影响取票", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.txtRegidcard, TestSupport.ID_CARD);
		// The two passwords are compared case-sensitively: "secret" and "secreT" do not match.
		fill(reg, R.id.txtRegpass_re, "secreT");
		reg.findViewById(R.id.btnReg).performClick();
		assertEquals("两次输入密码必须一致", ShadowToast.getTextOfLatestToast());

		fill(reg, R.id.txtRegpass_re, "secret");
		reg.findViewById(R.id.btnReg).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals(TicketSearchActivity.class.getName(), TestSupport.started(reg));
		UserManager users = new UserManager(reg);
		assertTrue(users.isLogon());
		// The registered user is stored as logged on, with the name and contact from the form.
		assertEquals(name, users.getUser().getUsrName());
		assertEquals("李四", users.getUser().getLinkName());
	}

	@Test
	public void takenNameShowsTheServersMessageAndReturnOpensLogin() throws Exception {
		// logOnNewUser registers this name first, so the server must refuse it here.
		String taken = TestSupport.logOnNewUser().getUsrName();
		Activity reg = filledForm(taken);
		reg.findViewById(R.id.btnReg).performClick();
		waitFor(() -> progressMessage().equals("用户名 " + taken + " 已被注册"));

		reg.findViewById(R.id.btn_iv_Return).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.started(reg));
	}
}
