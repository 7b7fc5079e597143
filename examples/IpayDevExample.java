/*
 * 示例：商户系统如何调用 IpayDevService。
 * 用法：java -cp "target/classes:target/dependency/*" examples/IpayDevExample.java CHECK_URL TOKEN
 */
import com.wellebex.ipay.IpayDevService;

import java.util.Map;
import java.util.TreeMap;

public class IpayDevExample {
	public static void main(String[] args) {
		IpayDevService service = new IpayDevService();
		// TreeMap keeps keys sorted, so mapToUrl prints orderNo before totalFee.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("orderNo", "20261216001");
		params.put("totalFee", "100");
		String secret = "merchant-secret";

		String sign = service.sign(params, secret);
		System.out.println("sign: " + sign);
		// Verifies the sign just computed against the same params and secret.
		System.out.println("checkSign: " + service.checkSign(params, secret, sign));
		System.out.println("url: " + service.mapToUrl(params));
		// Needs the check URL and token as the two program arguments; with fewer, args indexing
		// throws.
		System.out.println("checkTradeToken: " + service.checkTradeToken(args[0], args[1]));
	}
}
