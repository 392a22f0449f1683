/*
 * 替身：四家网络翻译服务和本应用的更新服务器。真服务在此连不上，
 * 这个小 HTTP 服务器经 JVM 的代理设置（http.proxyHost=127.0.0.1，
 * http.proxyPort=它的端口）接下应用的请求，应用里的 URL 不用改。
 * 翻译用自带的小词表逐词进行，方向取自请求，答复按各服务的格式；
 * 更新服务器给出版本文件和一个自造的安装包。
 * 单独启动：java -cp target/test-classes stub.ServiceStub 端口 版本号
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceStub implements Runnable {
	// 英汉词表
	private static final String[][] WORDS = { { "hello", "你好" }, { "world", "世界" },
			{ "good", "好" }, { "morning", "早上" }, { "i", "我" }, { "you", "你" },
			{ "love", "爱" }, { "book", "书" }, { "water", "水" }, { "friend", "朋友" },
			{ "cat", "猫" }, { "dog", "狗" }, { "tea", "茶" } };

	private final ServerSocket server;
	// 更新服务器上的版本号，0 表示更新服务器不应答
	private volatile int version;
	private volatile int versionAsked;
	// 为真时翻译服务答一个错误页面
	private volatile boolean errorPage;

	public ServiceStub(int port, int version) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.version = version;
		Thread t = new Thread(this, "service-stub");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		ServiceStub stub = new ServiceStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("listening on 127.0.0.1:" + stub.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setErrorPage(boolean errorPage) {
		this.errorPage = errorPage;
	}

	public int getVersionAsked() {
		return versionAsked;
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				// 关闭时仍可能接下连接：不作答
				if (!server.isClosed()) {
					s.setSoTimeout(5000);
					handle(s);
				}
			} catch (Exception e) {
			}
		}
	}

	// 自造的安装包
	public static byte[] apk() {
		byte[] b = new byte[100000];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + 7);
		}
		return b;
	}

	private void handle(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String line = readLine(in);
		// 经代理的请求带完整 URL，去掉协议和主机
		String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
		if (target.startsWith("http://")) {
			target = target.substring(target.indexOf('/', 7));
		}
		int length = 0;
		for (String h; !(h = readLine(in)).isEmpty();) {
			String lower = h.toLowerCase(Locale.ROOT);
			if (lower.startsWith("content-length:")) {
				length = Integer.parseInt(h.substring(15).trim());
			} else if (lower.startsWith("expect:")) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
			}
		}
		byte[] body = in.readNBytes(length);
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> p = params(q < 0 ? "" : target.substring(q + 1));
		p.putAll(params(new String(body, "ISO-8859-1")));

		if (errorPage && !path.equals("/version.txt")) {
			respond(out, 200, "text/html; charset=UTF-8", "<html><body>服务暂不可用</body></html>", "UTF-8");
		} else if (path.equals("/translate_a/t")) {
			// Google：JavaScript 数组，第一个字符串是译文
			String text = p.get("text");
			String dst = translate(text, p.get("tl").startsWith("zh"));
			respond(out, 200, "text/javascript; charset=UTF-8", "[[[\"" + escape(dst) + "\",\""
					+ escape(text) + "\",\"\",\"\"]],,\"" + p.get("sl") + "\"]", "UTF-8");
		} else if (path.equals("/translate")) {
			// 有道：XML
			String type = p.get("type");
			String dst = translate(p.get("i"), type.startsWith("EN2ZH"));
			respond(out, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><type>"
					+ type + "</type><translation><![CDATA[" + dst + "]]></translation></response>", "UTF-8");
		} else if (path.equals("/v2/ajax.svc/TranslateArray")) {
			// Bing：字节序标记加 JSON 数组
			String texts = p.get("texts");
			String dst = translate(texts.substring(2, texts.length() - 2), p.get("to").contains("zh"));
			respond(out, 200, "application/json; charset=utf-8", "\uFEFF[{\"From\":" + p.get("from")
					+ ",\"TranslatedText\":\"" + escape(dst) + "\"}]", "UTF-8");
		} else if (path.equals("/transcontent")) {
			// 百度：GBK 编码的 JSON；词表里的单词给出词条
			String query = p.get("query").trim();
			boolean toChinese = "auto".equals(p.get("from")) ? !hasChinese(query) : p.get("to").startsWith("zh");
			String dst = translate(query, toChinese);
			String json;
			if (isWord(query)) {
				json = "{\"data\":null,\"result\":\"" + escape("<div><b>" + query + "</b> " + dst
						+ "<br/><a href=\"http://dict.baidu.com/s?wd=" + query + "\">详细释义&gt;&gt;</a></div>") + "\"}";
			} else {
				json = "{\"data\":[{\"dst\":\"" + escape(dst) + "\",\"src\":\"" + escape(query) + "\"}]}";
			}
			respond(out, 200, "text/html; charset=GBK", json, "GBK");
		} else if (path.equals("/version.txt")) {
			versionAsked++;
			if (version != 0) {
				respond(out, 200, "text/plain", version + "\n", "UTF-8");
			}
		} else if (path.equals("/translate.apk")) {
			respond(out, 200, "application/vnd.android.package-archive", apk());
		} else {
			respond(out, 404, "text/plain", "not found", "UTF-8");
		}
	}

	/**
	 * 逐词翻译；词表里没有的词原样保留
	 */
	static String translate(String text, boolean toChinese) {
		List<String> out = new ArrayList<String>();
		// Unlike the real services, English goes to Chinese word by word in input order with no
		// reordering, so "good morning" comes back as 好早上.
		if (toChinese) {
			for (String w : text.trim().split("\\s+")) {
				String dst = w;
				for (String[] word : WORDS) {
					if (word[0].equals(w.toLowerCase(Locale.ROOT))) {
						dst = word[1];
					}
				}
				out.add(dst);
			}
			return String.join("", out);
		}
		// 中文取最长匹配
		for (int i = 0; i < text.length();) {
			String[] best = null;
			for (String[] word : WORDS) {
				if (text.startsWith(word[1], i) && (best == null || word[1].length() > best[1].length())) {
					best = word;
				}
			}
			if (best != null) {
				out.add(best[0]);
				i += best[1].length();
			} else {
				if (!Character.isWhitespace(text.charAt(i))) {
					out.add(text.substring(i, i + 1));
				}
				i++;
			}
		}
		return String.join(" ", out);
	}

	private static boolean isWord(String text) {
		for (String[] word : WORDS) {
			if (word[0].equalsIgnoreCase(text) || word[1].equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasChinese(String text) {
		for (char c : text.toCharArray()) {
			if (c >= 0x4e00 && c <= 0x9fbb) {
				return true;
			}
		}
		return false;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c == -1) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}

	private static void respond(OutputStream out, int status, String type, String body, String charset)
			throws IOException {
		respond(out, status, type, body.getBytes(charset));
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}
}
