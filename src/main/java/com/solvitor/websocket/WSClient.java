/*
 * Runs a WebSocket client that answers text requests from the server with JSON lists drawn from
 * the application's metadata. All outgoing text goes through the overridden send, which writes at
 * once when the socket is open and otherwise parks the text in messageQ; onOpen drains that queue
 * in arrival order, so callers may send before the handshake finishes. Each incoming message goes
 * to process, which parses it into a WSAction and dispatches on its action name to
 * actionProductTypes or actionBrands. Those two methods serialise KeyValuePair lists and reply
 * through send. Unknown actions and unparsable input produce an error text listing
 * WSAction.ACTIONS.
 */
package com.solvitor.websocket;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.websocket.data.WSAction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class WSClient extends WebSocketClient {

	protected static final Logger LOGGER = LogManager.getLogger();

	// messages sent before the connection is open, flushed in onOpen
	private Queue<String> messageQ;

	/**
	 * Each constructor creates its own empty queue, so text sent before connect() completes is
	 * buffered rather than lost.
	 */
	public WSClient(URI serverUri, Draft draft) {
		super(serverUri, draft);
		messageQ = new LinkedList<String>();
	}

	public WSClient(URI serverURI) {
		super(serverURI);
		messageQ = new LinkedList<String>();
	}

	public WSClient(URI serverUri, Map<String, String> httpHeaders) {
		super(serverUri, httpHeaders);
		messageQ = new LinkedList<String>();
	}
	
	@Override
	public void onOpen(ServerHandshake handshakedata) {
		LOGGER.info("Connection is open...");
		while(isOpen() && messageQ.size() > 0) send(messageQ.poll());
		sendPing();
	}

	@Override
	public void onMessage(String message) {
		LOGGER.info("Message Received -> " + message);
		process(message);
	}

	@Override
	public void send(String text) {
		if(isOpen()) {
			LOGGER.info("SENDING -> " + text);
			super.send(text);
		} else {
			LOGGER.info("QUEUING -> " + text);
			messageQ.add(text);
		}
		
	}
	
	@Override
	public void onClose(int code, String reason, boolean remote) {
		LOGGER.info("Connection closed by " + (remote ? "remote peer" : "us") + " Code: " + code + " Reason: " + reason);
	}

	@Override
	public void onError(Exception ex) {
		ex.printStackTrace();
	}

	private static String TORO_WEB_SOCKET = "ws://db01.pos-server.example:8081";
	private static String TORO_WEB_SOCKET_ENCR = "ws://tunnel.example";
	public static void main(String[] args) throws URISyntaxException {
		
		String testSendReceive = "wss://socketsbay.com/wss/v2/2/demo/";
		String testPieSocket = "wss://demo.piesocket.com/v3/channel_123?api_key=YOUR_API_KEY&notify_self";
		WSClient c = new WSClient(new URI(TORO_WEB_SOCKET_ENCR));
		// connect() returns before the handshake completes, so the sends below normally land in
		// messageQ and go out when onOpen runs.
		c.connect();
		
		String t = Constants.TIME_FORMAT_TIME_HUMAN_READABLE.format(System.currentTimeMillis());
		for(int x = 0; x < 2; x++) {}
		
		Store s = SmokeUtils.getStore();
		ObjectMapper om = new ObjectMapper();
		
		try {
			String bodyString = om.writeValueAsString(s.getKVP());
			c.send("SENDING STORE INFO [" + t + "]");
			c.send(bodyString);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A fresh ObjectMapper is built per message, and the action name is compared exactly:
	 * "GetBrandsAction" triggers the brand reply, while "getBrandsAction" falls through to
	 * sendFailure(null), which sends the action list without an exception message.
	 */
	private void process(String json) {
		ObjectMapper om = new ObjectMapper();
		
		try {
			
			WSAction action = om.readValue(json, new TypeReference<WSAction>() {});
			
			if(action.getAction().equals("GetProductTypesAction")) {
				actionProductTypes();
			} else if(action.getAction().equals("GetBrandsAction")) {
				actionBrands();
			} else {
				sendFailure(null);
			}
			
		} catch (JsonMappingException e) {
			// JsonMappingException extends JsonProcessingException, so this narrower clause must
			// come first or the compiler rejects it as unreachable. Both clauses reply with the
			// parser's message.
			sendFailure(e);
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			sendFailure(e);
			e.printStackTrace();
		}
		
		
	}
	
	private void sendFailure(Exception e) {
		// The reply uses <br> separators, so it is meant to be shown as HTML. With actions A and B
		// and no exception, the text is this header, then "Possible actions are: ", then
		// "A<br>B<br>".
		String err = "Failed to parse last message.<br><br>";
		if(e != null) err += e.getMessage() + "<br><br>";
		err += "Possible actions are: ";
		for(String action : WSAction.ACTIONS) err += action + "<br>";
		send(err);
	}
	
	private void actionBrands() {
		LOGGER.info("SENDING BRAND LIST");
		ObjectMapper om = new ObjectMapper();
		String bodyString = "";
		try {
			LinkedList<KeyValuePair> brands = new LinkedList<KeyValuePair>();
			// Only brands returned by getBrandsWithActiveItems are included, each converted by
			// getKVP, so the reply is a JSON array of those pairs.
			for(Brand b : SMoKEMetaData.getBrandsWithActiveItems().values()) brands.add(b.getKVP());
			bodyString = om.writeValueAsString(brands);
			LOGGER.info("SENDING BRAND LIST -> LENGTH = " + bodyString.length());
			send(bodyString);
		} catch (JsonProcessingException e) {
			// If writeValueAsString threw, bodyString was never reassigned, so the logged length
			// is 0.
			LOGGER.error("FAILED SENDING BRAND LIST -> LENGTH = " + bodyString.length());
			e.printStackTrace();
		}
	}
	
	private void actionProductTypes() {
		LOGGER.info("SENDING PRODUCT TYPE LIST");
		ObjectMapper om = new ObjectMapper();
		String bodyString = "";
		try {
			LinkedList<KeyValuePair> pts = new LinkedList<KeyValuePair>();
			// Mirrors actionBrands but draws from the active product types.
			for(ProductType pt : ProductType.getProductTypesActiveOnly().values()) pts.add(pt.getKVP());
			bodyString = om.writeValueAsString(pts);
			LOGGER.info("SENDING PRODUCT TYPE LIST -> LENGTH = " + bodyString.length());
			send(bodyString);
		} catch (JsonProcessingException e) {
			LOGGER.error("FAILED SENDING PRODUCT TYPE LIST -> LENGTH = " + bodyString.length());
			e.printStackTrace();
		}
	}
}
