package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the store's mail server (SMTP: the host and port of a message session, Setup Store
 * Email): a minimal SMTP server on 127.0.0.1 that accepts every mail and keeps each one in
 * {@link #mails} as its envelope commands (MAIL FROM, RCPT TO, ...) and its data, one line each.
 */
public final class LocalSmtp {

	public final LinkedBlockingQueue<String> mails = new LinkedBlockingQueue<String>();
	private final ServerSocket socket;

	private LocalSmtp() throws IOException {
		socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts the listener on a free port, on a daemon thread. */
	public static LocalSmtp start() throws IOException {
		LocalSmtp smtp = new LocalSmtp();
		Thread t = new Thread(smtp::listen, "local-smtp");
		t.setDaemon(true);
		t.start();
		return smtp;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	private void listen() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
				out.print("220 localhost\r\n");
				out.flush();
				StringBuilder mail = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					String cmd = line.toUpperCase();
					if (cmd.equals("DATA")) {
						out.print("354 go\r\n");
						out.flush();
						while ((line = in.readLine()) != null && !line.equals(".")) {
							// a line the client began with a dot had that dot doubled
							mail.append(line.startsWith("..") ? line.substring(1) : line).append('\n');
						}
						mails.add(mail.toString());
						mail = new StringBuilder();
						out.print("250 OK\r\n");
					} else if (cmd.startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						break;
					} else {
						// Every command but DATA and QUIT gets 250 OK, with no check of order or
						// address; an SMTP server answers out-of-order commands with 503.
						mail.append(line).append('\n');
						out.print("250 OK\r\n");
					}
					out.flush();
				}
			} catch (IOException e) {
				// the listener stops when it is closed
			}
		}
	}
}
