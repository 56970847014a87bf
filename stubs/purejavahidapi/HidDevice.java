// Stand-in for purejavahidapi (USB HID device access), which no registry serves: an opened HID
// device. No devices are attached here, so PureJavaHidApi.openDevice never returns one.
package purejavahidapi;

public interface HidDevice {

	/**
	 * Sends an output report; returns the number of bytes written, or -1 on failure.
	 */
	int setOutputReport(byte reportID, byte[] data, int length);

	void setInputReportListener(InputReportListener listener);

	void setDeviceRemovalListener(DeviceRemovalListener listener);

	/**
	 * Closes the device; its input reports end.
	 */
	void close();
}
