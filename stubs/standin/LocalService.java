package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in plumbing, not a server of the maker's or of anyone else: a local HTTP (or HTTPS) server on
 * 127.0.0.1 on which the stand-ins of the outside servers (this folder) are built. Each answer is
 * chosen by a rule on the request (method and path); every request is kept.
 */
public final class LocalService {

	/** One request as the server saw it. */
	public static final class Call {
		public final String method;
		public final String path;
		public final String query;
		public final String body;
		public final byte[] raw;
		public final Map<String, List<String>> headers;

		Call(String method, String path, String query, byte[] raw, Map<String, List<String>> headers) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.raw = raw;
			this.body = new String(raw, StandardCharsets.UTF_8);
			this.headers = headers;
		}
	}

	/** An answer: status code, content type and body. */
	public static final class Answer {
		final int code;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new ConcurrentHashMap<String, String>();

		public Answer(int code, String contentType, byte[] body) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
		}

		public Answer withHeader(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public static Answer json(int code, String json) {
			return new Answer(code, "application/json", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Answer text(int code, String text) {
			return new Answer(code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Chooses the answer for a request; null gives 404. */
	public interface Rule {
		Answer answer(Call call) throws IOException;
	}

	public final List<Call> calls = new CopyOnWriteArrayList<Call>();
	private final Map<String, Rule> rules = new ConcurrentHashMap<String, Rule>();
	private final HttpServer server;

	public LocalService() throws IOException {
		this(false);
	}

	/**
	 * With https, the server answers over TLS with a certificate for 127.0.0.1 made for this run
	 * (keytool), which this JVM is told to trust (javax.net.ssl.trustStore): for services the
	 * program reaches only through an https:// address.
	 */
	public LocalService(boolean https) throws IOException {
		if (https) {
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// TLS 1.2: a client that only connects (a reachability check) then completes its handshake
			s.setHttpsConfigurator(new HttpsConfigurator(localContext()) {
				@Override
				public void configure(HttpsParameters params) {
					params.setProtocols(new String[] { "TLSv1.2" });
				}
			});
			server = s;
		} else {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-service");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static SSLContext context;

	private static synchronized SSLContext localContext() throws IOException {
		if (context == null) {
			try {
				File store = File.createTempFile("local-service", ".p12");
				store.delete();
				String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
				Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048",
						"-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
						"-keystore", store.getAbsolutePath(), "-storepass", "changeit").redirectErrorStream(true).start();
				p.getInputStream().readAllBytes();
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					ks.load(in, "changeit".toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, "changeit".toCharArray());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);
				context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
				System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
				System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
				SSLContext.setDefault(context);
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return context;
	}

	/** The base URL, ending with a slash. */
	public String url() {
		return (server instanceof HttpsServer ? "https" : "http") + "://" + hostAndPort() + "/";
	}

	public String hostAndPort() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers requests whose "METHOD path" starts with the key, e.g. "POST /carrier/users/". */
	public LocalService on(String methodAndPathPrefix, Rule rule) {
		rules.put(methodAndPathPrefix, rule);
		return this;
	}

	public List<Call> calls(String method, String pathPrefix) {
		return calls.stream().filter(c -> c.method.equals(method) && c.path.startsWith(pathPrefix)).toList();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
				ex.getRequestBody().readAllBytes(), ex.getRequestHeaders());
		calls.add(call);
		String key = call.method + " " + call.path;
		Rule best = null;
		int bestLength = -1;
		for (Map.Entry<String, Rule> e : rules.entrySet()) {
			if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
				best = e.getValue();
				bestLength = e.getKey().length();
			}
		}
		Answer a = best == null ? null : best.answer(call);
		if (a == null) {
			a = Answer.text(404, "not found");
		}
		ex.getResponseHeaders().add("Content-Type", a.contentType);
		a.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
		ex.sendResponseHeaders(a.code, a.body.length == 0 || call.method.equals("HEAD") ? -1 : a.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(a.body);
		}
	}
}
