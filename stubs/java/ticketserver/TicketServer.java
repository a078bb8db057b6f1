/*
 * Stand-in for the ticket server that the app talks to: port 88 of tickets.example, ticket.example,
 * ticket-api.example and api.busticket.example, which stubs/hosts points at this machine. It answers
 * /ajax/wireHandler.ashx?action= Logon, Regmember, QueryBus, BuildOrder, OrderResult, GetMyOrders and
 * GetUPPayTN, /ajax/wirechkApp.ashx, and the update package's download. Request bodies come
 * DES-encrypted and hex-encoded with the key NetRequestHelper names. Users and orders live in memory,
 * buses come from stubs/timetable.csv. Payment is stood in: an order stays unpaid unless a test's
 * own call to markPaid says otherwise.
 */
package ticketserver;

import com.braranex.ticket.DESEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketServer {
	public static final int PORT = 88;
	private static final String KEY = "PLACEHLD";
	private static final String PACKAGE_PATH = "/download/ticket.apk";
	private static final String PACKAGE_FILE = "target/ticket.apk";
	private static TicketServer running;
	private HttpServer http;

	private final List<String[]> timetable = new ArrayList<String[]>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private String appVersion;
	private String latestVersion;
	private JSONArray siteChanges = new JSONArray();

	private TicketServer() throws IOException {
		List<String> rows = Files.readAllLines(Paths.get("stubs/timetable.csv"), StandardCharsets.UTF_8);
		for (String row : rows.subList(1, rows.size()))
			timetable.add(row.split(","));
		Matcher version = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(
				new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
		appVersion = version.find() ? version.group(1) : "";
		latestVersion = appVersion;
	}

	// Starts the server once; later calls hand back the running one.
	public static synchronized TicketServer start() throws IOException {
		if (running == null) {
			TicketServer server = new TicketServer();
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.http.createContext("/", server::handle);
			server.http.start();
			running = server;
		}
		return running;
	}

	// Stops answering, as when the server is out of reach.
	public static synchronized void stop() {
		if (running != null)
			running.http.stop(0);
		running = null;
	}

	// What the update check answers: the latest version (null: the app's own) and site changes (null: none).
	public synchronized void setUpdate(String version, JSONArray sites) {
		latestVersion = version == null ? appVersion : version;
		siteChanges = sites == null ? new JSONArray() : sites;
	}

	// The stand-in of a payment: only a test calls it.
	public synchronized void markPaid(String ordercode) throws JSONException {
		order(ordercode).put("state", "已付款确认").put("ispay", "1").put("message", "支付成功");
	}

	// Moves an order's submit time back, as if it had been made that many minutes earlier.
	public synchronized void backdate(String ordercode, int minutes) throws Exception {
		JSONObject order = order(ordercode);
		Date submitted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getString("submittime"));
		order.put("submittime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(submitted.getTime() - minutes * 60000L)));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals(PACKAGE_PATH)) {
			send(exchange, Files.readAllBytes(Paths.get(PACKAGE_FILE)), "application/vnd.android.package-archive");
			return;
		}
		String answer;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream is = exchange.getRequestBody();
			byte[] buffer = new byte[4096];
			for (int count; (count = is.read(buffer)) > 0;)
				body.write(buffer, 0, count);
			String content = body.toString("UTF-8");
			JSONObject request = new JSONObject(content.isEmpty() ? "{}" : DESEncrypt.decrypt(content, KEY));
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			synchronized (this) {
				if (path.equals("/ajax/wirechkApp.ashx"))
					answer = checkApp().toString();
				else if (path.equals("/ajax/wireHandler.ashx") && query.startsWith("action="))
					answer = action(query.substring("action=".length()), request).toString();
				else
					answer = error("未知的请求").toString();
			}
		} catch (Exception e) {
			answer = "{\"Result\":\"Error\",\"Message\":" + JSONObject.quote("请求无法处理：" + e) + "}";
		}
		send(exchange, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange exchange, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static JSONObject ok(Object message) throws JSONException {
		return new JSONObject().put("Result", "OK").put("Message", message);
	}

	private static JSONObject error(Object message) throws JSONException {
		return new JSONObject().put("Result", "Error").put("Message", message);
	}

	private JSONObject checkApp() throws JSONException {
		return new JSONObject().put("version", latestVersion)
				.put("url", "http://tickets.example:" + PORT + PACKAGE_PATH)
				.put("message", latestVersion.equals(appVersion) ? "" : "新版本 " + latestVersion)
				.put("datebase", siteChanges.length() > 0 ? "1" : "0")
				.put("sites", siteChanges);
	}

	private JSONObject action(String action, JSONObject request) throws Exception {
		switch (action) {
		case "Regmember":
			return register(request);
		case "Logon":
			return logon(request);
		case "QueryBus":
			return queryBus(request);
		case "BuildOrder":
			return buildOrder(request);
		case "OrderResult": {
			JSONObject order = ordersOf(request.optString("usrid")).get(request.optString("p"));
			return order == null ? error("订单不存在") : ok(order);
		}
		case "GetMyOrders":
			return ok(new JSONArray(ordersOf(request.optString("usrid")).values()));
		case "GetUPPayTN": {
			JSONObject order = order(request.optString("ordercode"));
			if (order == null || !"0".equals(order.getString("ispay")))
				return error(new JSONObject().put("respMsg", "订单不存在或已支付"));
			return ok(new JSONObject().put("tn", System.currentTimeMillis() + String.format("%06d", random.nextInt(1000000))));
		}
		default:
			return error("未知的请求");
		}
	}

	private JSONObject register(JSONObject request) throws JSONException {
		String name = request.optString("Username");
		if (users.containsKey(name))
			return error("用户名 " + name + " 已被注册");
		JSONObject user = new JSONObject(request.toString()).put("UserId", users.size() + 1);
		users.put(name, user);
		return ok(String.valueOf(user.getInt("UserId")));
	}

	private JSONObject logon(JSONObject request) throws JSONException {
		JSONObject user = users.get(request.optString("Username"));
		if (user == null || !user.getString("Password").equals(request.optString("Password")))
			return error("用户名或密码错误");
		JSONObject answer = new JSONObject();
		for (String field : new String[] { "Name", "Address", "CardId", "Username", "Handset", "UserId" })
			answer.put(field, user.get(field));
		return ok(answer);
	}

	private int seatsSold(String bc, String date) throws JSONException {
		int sold = 0;
		for (JSONObject order : orders)
			if (order.getString("carnumber").equals(bc) && order.getString("date").equals(date))
				sold += order.getInt("amount");
		return sold;
	}

	// Timetable columns: bc, cartype, startId, start, endId, end, time, price, miles, seats.
	private JSONObject queryBus(JSONObject request) throws JSONException {
		JSONArray buses = new JSONArray();
		String date = request.optString("date");
		for (String[] bus : timetable) {
			if (bus[3].equals(request.optString("start")) && bus[5].equals(request.optString("end"))) {
				buses.put(new JSONObject().put("carnumber", bus[0]).put("cartype", bus[1])
						.put("startId", bus[2]).put("start", bus[3]).put("endId", bus[4]).put("end", bus[5])
						.put("desplace", bus[5]).put("time", bus[6]).put("price", bus[7]).put("miles", bus[8])
						.put("surplus", String.valueOf(Integer.parseInt(bus[9]) - seatsSold(bus[0], date)))
						.put("desdate", date));
			}
		}
		return ok(buses);
	}

	private JSONObject buildOrder(JSONObject request) throws JSONException {
		String usrid = request.optString("usrid");
		JSONObject user = null;
		for (JSONObject u : users.values())
			if (String.valueOf(u.getInt("UserId")).equals(usrid))
				user = u;
		if (user == null)
			return error("用户不存在，请重新登录");
		String[] bus = null;
		for (String[] b : timetable)
			if (b[0].equals(request.optString("bc")) && b[2].equals(request.optString("startId"))
					&& b[4].equals(request.optString("endId")))
				bus = b;
		if (bus == null)
			return error("没有这个班次");
		String date = request.optString("date");
		SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd");
		datefmt.setLenient(false);
		try {
			if (datefmt.parse(date).before(datefmt.parse(datefmt.format(new Date()))))
				return error("乘车日期已过");
		} catch (ParseException e) {
			return error("乘车日期错误");
		}
		int amount;
		try {
			amount = Integer.parseInt(request.optString("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		int sold = seatsSold(bus[0], date), left = Integer.parseInt(bus[9]) - sold;
		if (amount < 1 || amount > 10)
			return error("每次可购 1 至 10 张票");
		if (amount > left)
			return error("余票不足，只剩 " + left + " 张");

		float price = Float.parseFloat(bus[7]);
		JSONArray seats = new JSONArray();
		for (int i = 1; i <= amount; i++)
			seats.put(String.valueOf(sold + i));
		String ordercode = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", orders.size() + 1);
		orders.add(new JSONObject().put("ordercode", ordercode).put("usrid", usrid)
				.put("ticpass", String.format("%06d", random.nextInt(1000000)))
				.put("name", request.optString("linkname")).put("phone", request.optString("phone"))
				.put("cardId", request.optString("cardId")).put("address", request.optString("address"))
				.put("carnumber", bus[0]).put("start", bus[3]).put("end", bus[5]).put("desplace", bus[5])
				.put("stationaddress", bus[3] + "售票大厅").put("date", date).put("time", bus[6])
				.put("price", price).put("amount", amount).put("seats", seats)
				.put("money", String.format("%.2f", price * amount)).put("fee", String.format("%.2f", 1f * amount))
				.put("insure", "0.00").put("payment", String.format("%.2f", (price + 1f) * amount))
				.put("submittime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("state", "待付款").put("ispay", "0").put("failed", "").put("message", "订单尚未支付"));
		return ok(ordercode);
	}

	private JSONObject order(String ordercode) throws JSONException {
		for (JSONObject order : orders)
			if (order.getString("ordercode").equals(ordercode))
				return order;
		return null;
	}

	// The user's orders by number; GetMyOrders names the ticket password tickpass.
	private Map<String, JSONObject> ordersOf(String usrid) throws JSONException {
		Map<String, JSONObject> mine = new LinkedHashMap<String, JSONObject>();
		for (JSONObject order : orders)
			if (order.getString("usrid").equals(usrid))
				mine.put(order.getString("ordercode"), new JSONObject(order.toString()).put("tickpass", order.getString("ticpass")));
		return mine;
	}
}
