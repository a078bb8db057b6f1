/*
 * Drives both payment ways from the three screens that offer them: the confirm screen, my orders
 * and the contact screen. install() registers a package name with Robolectric's package manager,
 * so the app finds the UnionPay plugin or Alipay installed. AlixPay.setAnswer sets the reply that
 * Alipay returns, and the @After step resets it. For UnionPay, the plugin's result is delivered
 * with receiveResult. The last test checks the order string's signature with a public key rebuilt
 * from the merchant's private key.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.alert;
import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.alipay.android.app.AlixPay;
import com.braranex.ticket.alipay.MobileSecurePayHelper;
import com.braranex.ticket.alipay.PartnerConfig;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Only the package name is set, which is enough for the app's lookup by name.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	// The confirm screen of a new order, loaded; its confirm button offers UnionPay (0) and Alipay (1).
	private static Activity confirmed() throws Exception {
		TestSupport.logOnNewUser();
		Activity confirm = ConfirmOrderActivityTest.confirm(TestSupport.order(1));
		waitFor(() -> !text(confirm, R.id.tv_allmoney_con).isEmpty());
		confirm.findViewById(R.id.btnConfirmOrder).performClick();
		return confirm;
	}

	private static void choose(int way) {
		shadowOf(TestSupport.alert()).clickOnItem(way);
	}

	/**
	 * Idling after the click runs whatever the button posted, such as starting the next activity.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unpaidAgain() {
		// With no answer set, Alipay reports status 4000, as
		// alipayAnswersUnpaidAndTheScreenSaysItFailed expects.
		AlixPay.setAnswer(null);
	}

	@Test
	public void unionPayWithoutPluginOffersItsInstall() throws Exception {
		Activity confirm = confirmed();
		choose(0);
		AlertDialog offer = alert();
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(offer).getMessage().toString());
		// In this dialog the negative button starts the install; the activity it starts points at
		// the plugin's package.
		press(offer, DialogInterface.BUTTON_NEGATIVE);
		Intent market = shadowOf(confirm).getNextStartedActivity();
		assertTrue(market.getData().toString().contains(UPPayAssistEx.PLUGIN_PACKAGE));
	}

	@Test
	public void unionPayPluginGetsTheNumberAndItsSuccessOpensPayResult() throws Exception {
		install(UPPayAssistEx.PLUGIN_PACKAGE);
		Activity confirm = confirmed();
		choose(0);
		// The plugin is started for a result, so the test waits for that kind of start.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult plugin = shadowOf(confirm).getNextStartedActivityForResult();
		// The "tn" extra passed to the plugin is 19 digits long.
		assertTrue(plugin.intent.getStringExtra("tn").matches("\\d{19}"));

		// This delivers the plugin's reply to the confirm screen as if the plugin had returned it.
		shadowOf(confirm).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		AlertDialog result = alert();
		assertEquals("支付成功！", shadowOf(result).getMessage().toString());
		// Closing the success dialog opens PayresultActivity.
		press(result, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(PayresultActivity.class.getName(), TestSupport.started(confirm));
	}

	@Test
	public void unionPayCancelledFromMyOrders() throws Exception {
		install(UPPayAssistEx.PLUGIN_PACKAGE);
		TestSupport.logOnNewUser();
		String orderSN = TestSupport.order(1);
		ListView list = MyorderActivityTest.orders(1);
		// The list's context is MyorderActivity, whose started activities the test reads.
		Activity mine = (Activity) list.getContext();
		shadowOf(list).performItemClick(0);
		choose(0);
		waitFor(() -> shadowOf(mine).peekNextStartedActivityForResult() != null);
		// A cancelled result with pay_result "cancel" leads to the cancel message.
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("pay_result", "cancel"));
		AlertDialog result = alert();
		assertEquals("用户取消了支付", shadowOf(result).getMessage().toString());
		press(result, DialogInterface.BUTTON_NEGATIVE);
		Intent payresult = shadowOf(mine).getNextStartedActivity();
		// The order number passes on to the result screen after a cancel too.
		assertEquals(orderSN, payresult.getStringExtra("CurTicketOrderSN"));
	}

	@Test
	public void alipayAnswersUnpaidAndTheScreenSaysItFailed() throws Exception {
		install(MobileSecurePayHelper.ALIPAY_PACKAGE);
		confirmed();
		choose(1);
		// 4000 is the status reported when no answer is set, and the screen shows it in its
		// failure message.
		assertEquals("支付失败。交易状态码:4000", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void alipaySuccessFromMyOrdersOpensPayResult() throws Exception {
		install(MobileSecurePayHelper.ALIPAY_PACKAGE);
		TestSupport.logOnNewUser();
		String orderSN = TestSupport.order(1);
		// Status 9000 is the one this test expects to lead straight to PayresultActivity, with no
		// dialog in between.
		AlixPay.setAnswer("resultStatus={9000};memo={};result={}");
		ListView list = MyorderActivityTest.orders(1);
		Activity mine = (Activity) list.getContext();
		shadowOf(list).performItemClick(0);
		choose(1);
		waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent payresult = shadowOf(mine).getNextStartedActivity();
		assertEquals(PayresultActivity.class.getName(), payresult.getComponent().getClassName());
		assertEquals(orderSN, payresult.getStringExtra("CurTicketOrderSN"));
	}

	@Test
	public void alipaySignedAnswerThatDoesNotVerifyIsRefused() throws Exception {
		install(MobileSecurePayHelper.ALIPAY_PACKAGE);
		// The result carries sign_type RSA with a signature that cannot verify, so the app must
		// refuse it even though the status is 9000.
		AlixPay.setAnswer("resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}");
		Activity link = LinkActivityTest.link();
		// On the contact screen, Alipay is item 0.
		shadowOf(LinkActivityTest.submit(link)).clickOnItem(0);
		AlertDialog refused = alert();
		assertEquals(link.getString(R.string.check_sign_failed), shadowOf(refused).getMessage().toString());
		// After a refused signature, no result screen is started.
		assertFalse(shadowOf(link).peekNextStartedActivity() != null);
	}

	@Test
	public void orderInfoIsSignedWithTheMerchantKey() throws Exception {
		MobileSecurePayHelper helper = new MobileSecurePayHelper(RuntimeEnvironment.getApplication());
		String orderInfo = helper.getOrderInfo("2026121600001", "订购汽车票", "中心客运站-安阳", "46.00");
		assertTrue(orderInfo.startsWith("partner=\"" + PartnerConfig.PARTNER + "\"&seller=\"" + PartnerConfig.SELLER + "\""));
		// The string begins with partner and seller, contains out_trade_no, and ends with
		// total_fee, each value in double quotes.
		assertTrue(orderInfo.contains("&out_trade_no=\"2026121600001\"") && orderInfo.endsWith("&total_fee=\"46.00\""));

		// The public key is rebuilt from the private CRT key's modulus and public exponent, so
		// verification works with the same key pair the app signs with.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PartnerConfig.RSA_PRIVATE)));
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		verifier.update(orderInfo.getBytes("UTF-8"));
		// helper.sign returns Base64 text, which is decoded and checked as SHA1withRSA over the
		// UTF-8 bytes of orderInfo.
		assertTrue(verifier.verify(Base64.getDecoder().decode(helper.sign(helper.getSignType(), orderInfo))));
	}
}
