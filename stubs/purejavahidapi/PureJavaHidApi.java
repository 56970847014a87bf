// Stand-in for purejavahidapi (USB HID device access), which no registry serves. No HID devices
// are attached: enumeration returns an empty list and opening a device fails with the
// IOException that callers catch.
package purejavahidapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PureJavaHidApi {

	private PureJavaHidApi() {
	}

	/**
	 * Lists the attached HID devices: none here, so the list is empty (and may be filled by the
	 * caller).
	 */
	public static List<HidDeviceInfo> enumerateDevices() {
		return new ArrayList<HidDeviceInfo>();
	}

	public static HidDevice openDevice(HidDeviceInfo deviceInfo) throws IOException {
		String path = deviceInfo == null ? null : deviceInfo.getPath();
		// Always fails here; the library opens attached devices.
		throw new IOException("No HID device attached at " + path);
	}
}
