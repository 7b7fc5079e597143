/*
 * Checks IpayDevService's expected behavior: signing and sign checks, URL query conversion both
 * ways, parsing a signed search response into records, and the one-time trade token check against
 * a local HTTP server run in a separate JVM.
 */
package com.wellebex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.ipay.model.IpaySearchResponse;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IpayDevServiceTest {
	private final IpayDevService service = new IpayDevService();

	/** md5("a=1&b=2secret") */
	private static final String SIGN = "8d9f51949e440aa629fd1a035708473a";

	/**
	 * Trace for sign: a is trimmed to 1, blank c, null d and the sign key drop out, and sorting
	 * puts a before b.
	 */
	private static Map<String, String> params() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", "2");
		params.put("a", " 1 ");
		params.put("c", " ");
		params.put("d", null);
		params.put("sign", "old");
		return params;
	}

	@Test
	public void signSortsTrimsAndLeavesOutBlankOrNullValuesAndSign() {
		assertEquals(SIGN, service.sign(params(), "secret"));
		assertNull(service.sign(params(), " "));
	}

	@Test
	public void checkSign() {
		assertTrue(service.checkSign(params(), "secret", SIGN));
		assertFalse(service.checkSign(params(), "other", SIGN));
		assertFalse(service.checkSign(params(), "secret", ""));
	}

	@Test
	public void urlParamToMapKeepsOnlyFilledPairs() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("x", "y=z");
		// b has an empty value, "=c" an empty key and d no '=', so all drop; x splits at its first
		// '=' only.
		assertEquals(expected, service.urlParamToMap("a=1&b=&=c&d&x=y=z"));
	}

	@Test
	public void mapToUrl() {
		// LinkedHashMap fixes the order, keeping the expected string stable.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("a", "1");
		map.put("", "skipped");
		map.put("b", "2");
		assertEquals("a=1&b=2", service.mapToUrl(map));
		assertNull(service.mapToUrl(new HashMap<String, String>()));
	}

	@Test
	public void parseSearchReturnChecksSignAndReadsRecords() {
		String response = "orderNo=1&bankType=ICBC&payDate=20261216&totalFee=100&isSuccess=Y"
				+ "|orderNo=2&totalFee=50&isSuccess=N&PAYMENT_CODE=E01"
				+ "|sign=ab958c5db09ce399f8decf4719f3b890";
		List<IpaySearchResponse> list = service.parseSearchReturn(response, "key");
		assertEquals(2, list.size());
		IpaySearchResponse first = list.get(0);
		assertEquals("1", first.getOrderNo());
		assertEquals("ICBC", first.getBankType());
		assertEquals("20261216", first.getPayDate());
		assertEquals("100", first.getTotalFee());
		assertTrue(first.isSuccess());
		assertEquals("2", list.get(1).getOrderNo());
		assertEquals("E01", list.get(1).getErrorCode());
		assertFalse(list.get(1).isSuccess());

		// Wrong key or no sign segment is expected to give null, not an empty list.
		assertNull(service.parseSearchReturn(response, "wrong"));
		assertNull(service.parseSearchReturn("orderNo=1&isSuccess=Y", "key"));
	}

	@Test
	public void checkTradeTokenAgainstTheStandIn() throws Exception {
		int port;
		// Binding port 0 and closing it picks a free port for the server.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String checkUrl = "http://127.0.0.1:" + port + "/check";
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/TradeTokenServer.java", String.valueOf(port), "t1").inheritIO().start();
		try {
			// Up to 301 connect attempts 100 ms apart, about 30 s, then the last failure is
			// rethrown.
			for (int i = 0; ; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException e) {
					if (i == 300) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			assertTrue(service.checkTradeToken(checkUrl, "t1"));
			// The token is consumed by the first check, so repeating it is expected to fail.
			assertFalse(service.checkTradeToken(checkUrl, "t1"));
			assertFalse(service.checkTradeToken(checkUrl, "unknown"));
		} finally {
			server.destroy();
			// Waiting for exit closes the port, so the last check is expected to return false for
			// an unreachable server rather than throw.
			server.waitFor();
		}
		assertFalse(service.checkTradeToken(checkUrl, "t1"));
	}
}
