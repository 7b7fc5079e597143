/*
 * Wraps the merchant signing helpers and adds request utilities: a remote duplicate-submission
 * token check, conversion between URL query strings and maps, and parsing of signed search
 * replies. parseSearchReturn first verifies an MD5 over the reply body plus the key, then splits
 * records on "|" and reads each one through urlParamToMap. The class holds no state, so its
 * methods may be called in any order.
 */
package com.wellebex.ipay;

import com.wellebex.ipay.model.IpaySearchResponse;
import com.wellebex.ipay.tools.Md5Encrypt;
import com.wellebex.ipay.tools.SignHelper;
import com.wellebex.ipay.tools.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IpayDevService {
	
	/**
	 * 商户签名
	 * @param params 参数
	 * @param secret 密钥
	 * @return 签名结果
	 */
	public String sign(Map<String, String> params, String secret) {
		return SignHelper.sign( params, secret);
	}
	
	/**
	 * 商户签名校验
	 * 校验传入的url参数内容（即除去key、sign外的内容）是否是商户发出的后台请求
	 * @param params 参数
	 * @param secret 密钥
	 * @param sign 签名结果
	 * @return boolean
	 */
	public boolean checkSign(Map<String, String> params, String secret, String sign) {
		return SignHelper.checkSign(params, secret, sign);
	}
	
	/**
	 * 校验防止重复提交token
	 * @param checkUrl 检查地址
	 * @param token 防止重复提交token
	 * @return boolean
	 */
	public boolean checkTradeToken(String checkUrl, String token) {
		HttpURLConnection connection = null;
		try {
			// The request URL has the form checkUrl?token=<token>, with the token appended as
			// given.
			String reqUrl = checkUrl + "?token=" + token;
			
			URL connUrl = new URL(reqUrl);
			connection = (HttpURLConnection) connUrl.openConnection();
			// Connect and read each wait at most five seconds; a timeout throws and so yields
			// false.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Only a first response line exactly equal to "true" counts as valid; any other text,
			// an empty body or any exception gives false.
			boolean result = StringUtils.equals(br.readLine(), "true");
			br.close();
			return result;
		}catch (Exception e) {
		}finally {
			// Disconnect runs on every path, including after a failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * url参数 转换为  Map对象
	 * @param str
	 * @return Map
	 */
	public Map<String, String> urlParamToMap(String str){
		Map<String, String> map = new HashMap<String, String>();
		String[] array = StringUtils.split(str, "&");
		for (String pair : array) {
			// Pairs without "=" are ignored; the split is at the first "=", so "a=b=c" gives key
			// "a" and value "b=c".
			if (StringUtils.indexOf(pair, "=") != -1) {
				int index = StringUtils.indexOf(pair, "=");
				String key = StringUtils.substring(pair, 0, index);
				String value = StringUtils.substring(pair, index + 1);
				// Entries with a blank key or blank value are dropped, and a repeated key keeps
				// its last value.
				if(StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)){
					map.put(key, value);
				}
				
			}
		}
		return map;
	}
	
	/**
	 * Map对象 转化为 url参数
	 * @param map
	 * @return url参数字符串
	 */
	public String mapToUrl(Map<String, String> map){
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		String str = null;
		StringBuffer sb = new StringBuffer();
		// Pairs follow the map's iteration order; blank keys are skipped and a null value is
		// written as the text "null".
		while(it != null && it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			if (StringUtils.isNotBlank(entry.getKey())) {
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				sb.append("&");
			}
		}
		str = sb.toString();
		// Removes the trailing "&"; when nothing was appended the method returns null rather than
		// an empty string.
		if(StringUtils.isNotBlank(str)){
			str = StringUtils.substring(str, 0, str.length()-1);
		}else{
			str = null;
		}
		return str;
	}
	
	/**
	 * 解析查询返回的结果字符串
	 * @param response
	 * @return 查询结果列表
	 */
	public List<IpaySearchResponse> parseSearchReturn(String response, String key){
		if(StringUtils.isBlank(response)){
			return null;
		}
		// The reply must end with a sign segment: for "orderNo=1&isSuccess=Y|sign=abc", check is
		// everything before "sign" (including the "|"), and skipping five characters past the
		// index yields "abc".
		int checkIndex = StringUtils.indexOf(response, "sign");
		if(checkIndex == -1){
			return null;
		}
		
		String check = StringUtils.substring(response, 0, checkIndex);
		String sign = StringUtils.substring(response, checkIndex+5);
		// A missing or mismatched MD5 of check plus key rejects the whole reply with null.
		if(!digestEquals(sign, Md5Encrypt.md5(check+key))){
			return null;
		}
		String[] returnArray = StringUtils.split(response, "|");
		if(returnArray == null || returnArray.length <= 1){
			return null;
		}
		List<IpaySearchResponse> list = new ArrayList<IpaySearchResponse>();
		// The last "|" segment holds the signature, so it is excluded; every earlier segment
		// becomes one record.
		for(int i = 0; i < returnArray.length-1; i++){
			IpaySearchResponse searchResponse = new IpaySearchResponse();
			Map<String, String> map = urlParamToMap(returnArray[i]);
			searchResponse.setBankType(map.get("bankType"));
			searchResponse.setOrderNo(map.get("orderNo"));
			searchResponse.setPayDate(map.get("payDate"));
			searchResponse.setTotalFee(map.get("totalFee"));
			searchResponse.setErrorCode(map.get("PAYMENT_CODE"));
			// Only the exact value "Y" marks success; an absent or other value gives false.
			if(StringUtils.equals("Y", map.get("isSuccess"))){
				searchResponse.setSuccess(true);
			}else{
				searchResponse.setSuccess(false);
			}
			list.add(searchResponse);
		}
		return list;
	}

	/**
	 * Compares through MessageDigest.isEqual over UTF-8 bytes; two nulls are equal, one null is
	 * not.
	 */
	private static boolean digestEquals(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8),
				b.getBytes(StandardCharsets.UTF_8));
	}
}
