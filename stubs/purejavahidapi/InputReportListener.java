// Stand-in for purejavahidapi (USB HID device access), which no registry serves: the callback
// for an input report that arrives from an opened device.
package purejavahidapi;

public interface InputReportListener {

	void onInputReport(HidDevice source, byte id, byte[] data, int len);
}
