/*
 * Merchant constants. MobileSecurePayHelper reads them to build and sign orders, and ResultChecker
 * reads them to verify returned results. The private key is read as Base64 PKCS8 and the public
 * key as Base64 X.509.
 */
package com.braranex.ticket.alipay;

/*
 * 功能描述：支付宝商户配置。partner 与 seller 为占位编号；商户私钥为本构建生成，只用于给订单签名。
 * 这里没有支付宝公钥，带签名的支付结果因此无法通过验签。
 */
public final class PartnerConfig {
	// 合作商户编号
	public static final String PARTNER = "2088000000000000";
	// 商户收款账号
	public static final String SELLER = "2088000000000000";
	// 商户私钥，PKCS8 格式
	public static final String RSA_PRIVATE = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgJLQvEXSPJU6ssp6Ud198idFLl5X85+SFAjz6H5+aTF2DATqJYVdqg/suire1L6lJpMP2UQwtwcMBfl/48CMEjgoQkyZVq8cbKD3tIam3F3ZGQO82dGlqV9R+m90COs6bvHmaLRLpkVeMnc1lIi3hQ7o0v/yHrbab8erzWgDv6yuaaFjMR3YpVVCXBFgVIXKY6afruUOv4mywej+yISOZ9C162fNDJ4RhGsiyy4U/L6AZryzxZ+1Ev9jJL2M/Eo3zF6AM7FfVgF8Ky7i8dRmyk98w0HWjC7bJsI+EoUsOLZ4dFdevLDnJk0mUow42UPBVJAeeiQD2/JeDHppGvHTeNXNV4tNmvq0KHUKTYuuITLDJrYYWaiLQzuks+ggu14IPC8I1CXkpYYqiHrbEg6Bj3mUcZy31Ubg8xZnUuW8nnpVWCclF94nBy6P+Af8Mh9jXcVRAGNfRaGS4nBqWpNug1XaHMoaFu2+1Qjgl5Jft7ouPoITweA0K2pUQL0WnaEujqkalWeLk2E6T6OjOqwtYhD8sOFRrSEmM8yqPvjB5HCVfibSZ0ZxPdVjFuqVJaSwNTJQeKC7FtnokqQD42aAXrkwJwxuKsB2jsHyfXuiKKCR9Y0iOVoEsD6cy+r5TimmlueBwSj3fFVj8JviBc4tK8kFSPkWVF3r6saW6LRIpeHETDUXeHzxqoneAb0rYUrlm0fmeJ2KIGVXdDPNeGzTxqLgo7GSyOu2Cyv3PrfhZxL30ENLnBdvJ91Ss7TfSirOJ5hpv6AkLkY540od8K0oUKar8S7NTDflWJv";
	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "";

	// 检查 partner 与 seller 是否已配置
	public static boolean checkInfo() {
		// True when both ids are non-empty. Their format and the keys are not checked.
		return PARTNER.length() > 0 && SELLER.length() > 0;
	}
}
