/*
 * Prepares an Alipay payment. detectMobile_sp checks that the Alipay package is installed and
 * shows a dialog when it is not. getOrderInfo and getSignType build the order text from
 * PartnerConfig, and sign returns the Base64 SHA1-with-RSA signature of that text.
 */
package com.braranex.ticket.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.braranex.ticket.BaseHelper;
import com.braranex.ticket.R;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/*
 * 功能描述：支付宝安全支付辅助，检测支付宝、组装订单信息并签名
 */
public class MobileSecurePayHelper {
	public static final String ALIPAY_PACKAGE = "com.alipay.android.app";
	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	// 检测支付宝是否已安装，未安装时提示用户
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// mContext must be an Activity here, or the cast throws ClassCastException.
			BaseHelper.showDialog((Activity) mContext, "提示", "尚未安装支付宝，请安装后再支付", R.drawable.infoicon);
			return false;
		}
	}

	// 订单信息：key="value" 以 & 连接
	public String getOrderInfo(String outTradeNo, String subject, String body, String totalFee) {
		// Values are appended as given. Order A1 for 10.00 yields out_trade_no="A1" and
		// total_fee="10.00" between the other quoted pairs.
		return new StringBuilder("partner=\"").append(PartnerConfig.PARTNER)
				.append("\"&seller=\"").append(PartnerConfig.SELLER)
				.append("\"&out_trade_no=\"").append(outTradeNo)
				.append("\"&subject=\"").append(subject)
				.append("\"&body=\"").append(body)
				.append("\"&total_fee=\"").append(totalFee).append("\"").toString();
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	// 用商户私钥做 RSA 签名，返回 Base64 编码
	public String sign(String signType, String content) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		// The private key is decoded from Base64 PKCS8 text on every call. NO_WRAP below keeps the
		// signature on one line.
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(PartnerConfig.RSA_PRIVATE, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
