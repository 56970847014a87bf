// Stand-in for purejavahidapi (USB HID device access), which no registry serves. No HID devices
// are attached here, so enumeration never yields one of these; the interface holds what callers
// read from an enumerated device.
package purejavahidapi;

public interface HidDeviceInfo {

	short getVendorId();

	short getProductId();

	String getManufacturerString();

	String getProductString();

	String getSerialNumberString();

	String getPath();

	String getDeviceId();
}
