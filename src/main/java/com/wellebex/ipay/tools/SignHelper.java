/*
 * Produces and verifies merchant MD5 signatures: parameters are filtered and sorted into a k=v&k=v
 * string, the secret is appended, and the MD5 of that text is the signature. checkSign recomputes
 * the signature from the same parameters and compares it with the supplied one.
 */
package com.wellebex.ipay.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SignHelper {
	/**
	 * 签名
	 * 
	 * @param params
	 * @param secret
	 * @return 签名
	 */
	public static String sign(Map<String, String> params, String secret) {
		if (null == params || StringUtils.isBlank(secret)) {
			return null;
		}

		Properties p = new Properties();
		for (String key : params.keySet()) {
			String value = params.get(key);
			// Blank values and any key equal to "sign" in any case are left out, and kept values
			// are trimmed; e.g. {b="2", a=" 1 ", Sign="x"} signs "a=1&b=2" plus the secret.
			if (StringUtils.isBlank(value)) {
				continue;
			}
			if (StringUtils.equalsIgnoreCase("sign", key)) {
				continue;
			}
			p.setProperty(key, StringUtils.trim(value));
		}

		String content = getSignatureContent(p);

		return sign(content, secret);
	}


	/**
	 * 校验签名
	 * 
	 * @param params
	 * @param secret
	 * @param sign
	 *            签名
	 * @return
	 */
	public static boolean checkSign(Map<String, String> params, String secret,
			String sign) {
		if (null == params || StringUtils.isBlank(secret)
				|| StringUtils.isBlank(sign)) {
			return false;
		}
		// A null from sign never matches the non-blank supplied signature, so such input fails.
		return digestEquals(sign(params, secret), sign);
	}

	private static boolean digestEquals(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8),
				b.getBytes(StandardCharsets.UTF_8));
	}


	/**
	 * 获取Properties 生成待签名数据
	 * 
	 * @param p
	 * @return 待签名数据字符串
	 */
	private static String getSignatureContent(Properties p) {
		StringBuffer content = new StringBuffer();
		List keys = new ArrayList(p.keySet());
		// Sorting keys in natural String order makes the content independent of the map's
		// iteration order.
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			String value = p.getProperty(key);
			content.append((i == 0 ? "" : "&") + key + "=" + value);
		}
		return content.toString();
	}

	/**
	 * MD5签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param key
	 *            密钥
	 * @return signature 签名
	 */
	private static String sign(String content, String key) {
		String signature = null;
		if (StringUtils.isBlank(key)) {
			return signature;
		} 
		signature = Md5Encrypt.md5(content + key);

		return signature;
	}

}
