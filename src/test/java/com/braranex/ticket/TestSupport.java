package com.braranex.ticket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ticketserver.TicketServer;

// Shared data and steps of the tests.
public class TestSupport {
	public static final String ID_CARD = "410102199003071230";

	public static UserView user() {
		UserView uv = new UserView();
		uv.setUsrId(7);
		uv.setUsrName("zhangsan");
		uv.setLinkName("张三");
		uv.setPhone("13800000000");
		uv.setIdCard(ID_CARD);
		uv.setAddress("中心路1号");
		return uv;
	}

	public static TicketServer server() {
		try {
			return TicketServer.start();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static String tomorrow() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
	}

	// Registers a new user on the server, as RegActivity does, and logs it on.
	public static UserView logOnNewUser() throws Exception {
		server();
		Context app = RuntimeEnvironment.getApplication();
		UserView uv = user();
		uv.setUsrName("user" + System.nanoTime());
		JSONObject reg = new JSONObject().put("Username", uv.getUsrName()).put("Password", "secret")
				.put("Name", uv.getLinkName()).put("CardId", uv.getIdCard()).put("Handset", uv.getPhone())
				.put("Address", uv.getAddress());
		uv.setUsrId(Integer.parseInt(new NetRequestHelper(app).sendRequest(reg, SysConfig.RegSvrUrl).getString("Message")));
		new UserManager(app).LogonUsr(uv);
		return uv;
	}

	// Builds an order of the logged-on user on the server, as PreorderActivity does: bus K101 to 安阳.
	public static String order(int amount) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		JSONObject order = new JSONObject().put("startId", "1").put("endId", "1").put("date", tomorrow())
				.put("bc", "K101").put("amount", String.valueOf(amount))
				.put("usrid", String.valueOf(new UserManager(app).getUsrId())).put("linkname", "张三")
				.put("phone", "13800000000").put("cardId", ID_CARD).put("address", "中心路1号");
		return new NetRequestHelper(app).sendRequest(order, SysConfig.SubOrderSvrUrl).getString("Message");
	}

	// The ticket list, started as TicketSearchActivity starts it.
	public static Activity ticketList(String start, String end, String date) {
		server();
		Intent query = new Intent(RuntimeEnvironment.getApplication(), TicketViewActivity.class)
				.putExtra(SysConfig.CurQueryStartSite, start).putExtra(SysConfig.CurQueryEndSite, end)
				.putExtra(SysConfig.CurQueryTravelDate, date);
		return Robolectric.buildActivity(TicketViewActivity.class, query).setup().get();
	}

	// The bus of the given row that TicketViewActivity lists, as it hands it to PreorderActivity.
	public static Intent chosenTicket(String start, String end, String date, int row) {
		Activity view = ticketList(start, end, date);
		ListView buses = view.findViewById(R.id.ticketView);
		waitFor(() -> buses.getAdapter() != null);
		shadowOf(buses).performItemClick(row);
		return shadowOf(view).getNextStartedActivity();
	}

	// Waits for the app's own alert, which shows after its progress dialog.
	public static AlertDialog alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String progressMessage() {
		return shadowOf((ProgressDialog) latestDialog()).getMessage().toString();
	}

	// Runs the main looper until the condition holds, while the app's own threads work.
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// FileProvider keeps the folders it read for the process's life, but each test has its own data folder.
	public static void forgetFileProviderRoots() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void fill(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	public static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
