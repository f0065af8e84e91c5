// Stands in for the phone's Nokia UI API: the vibration device, of which there is none here.
package com.nokia.mid.ui;

public class DeviceControl {
	public static void stopVibra() {
	}
}
