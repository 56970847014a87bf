// Stand-in for purejavahidapi (USB HID device access), which no registry serves: the callback
// for an opened device that is unplugged (callers pass it as a lambda).
package purejavahidapi;

public interface DeviceRemovalListener {

	void onDeviceRemoval(HidDevice source);
}
