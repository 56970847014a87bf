// Stand-in for the native interface of an embedded native web browser library
// (chrriis.dj.nativeswing.swtimpl), which no registry serves. The stand-in browser component
// (JWebBrowser) is plain Swing, so no native process is started: this class keeps the open state
// and the event pump state that callers check, and Swing's own event thread does the work.
package chrriis.dj.nativeswing.swtimpl;

public final class NativeInterface {

	private static boolean open = false;
	private static boolean eventPumpRunning = false;

	private NativeInterface() {
	}

	public static synchronized void open() {
		open = true;
	}

	/**
	 * Closing also stops the event pump; a later open and runEventPump start it again.
	 */
	public static synchronized void close() {
		open = false;
		eventPumpRunning = false;
	}

	public static synchronized boolean isEventPumpRunning() {
		return eventPumpRunning;
	}

	/**
	 * The pump runs only while the interface is open (before open it stays stopped). It returns at
	 * once: the Swing event thread serves the stand-in components.
	 */
	public static synchronized void runEventPump() {
		eventPumpRunning = open;
	}
}
