/*
 * 替身（stand-in）：支付平台的防重复提交 token 校验地址，平台本身在此无法访问，仅供本地测试与示例使用。
 * 启动：java stubs/TradeTokenServer.java PORT TOKEN...
 * 只监听 127.0.0.1。GET 任意路径?token=TOKEN：启动时给出的 token 第一次校验回答 "true"，
 * 未知或已校验过的 token 回答 "false"。
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Command-line tokens sit in a synchronized set, so concurrent checks of one token get "true" only
 * once.
 */
public class TradeTokenServer {
	public static void main(String[] args) throws Exception {
		Set<String> tokens = Collections.synchronizedSet(
				new HashSet<String>(Arrays.asList(args).subList(1, args.length)));
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			boolean valid = query != null && query.startsWith("token=")
					&& tokens.remove(query.substring("token=".length()));
			byte[] body = String.valueOf(valid).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
