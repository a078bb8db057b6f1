/*
 * Checks the signature inside an Alipay result string. checkSign returns 0 when there is no
 * result={ part, when sign fields are missing, or when the signature verifies. It returns 1 when
 * verification fails or throws.
 */
package com.braranex.ticket.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/*
 * 功能描述：校验支付宝返回结果的签名
 */
public class ResultChecker {
	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	// 返回 1 表示结果带有签名且未通过支付宝公钥验签；没有签名的结果不算验签失败
	public int checkSign() {
		int iResult = mContent.indexOf("result={");
		if (iResult < 0)
			return 0;
		// For example, result={a="1"&sign_type="RSA"&sign="xyz"} gives a="1" as the signed text
		// and xyz as the signature.
		String result = mContent.substring(iResult + "result={".length(), mContent.lastIndexOf("}"));
		int iSignType = result.indexOf("&sign_type=");
		int iSign = result.indexOf("&sign=\"");
		if (iSignType < 0 || iSign < 0)
			return 0;
		String sign = result.substring(iSign + "&sign=\"".length(), result.indexOf("\"", iSign + "&sign=\"".length()));
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT))));
			signature.update(result.substring(0, iSignType).getBytes("UTF-8"));
			if (signature.verify(Base64.decode(sign, Base64.DEFAULT)))
				return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}
}
