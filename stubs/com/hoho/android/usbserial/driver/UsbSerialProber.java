// Stands in for the usb-serial-for-android library's prober. This stand-in carries no chip
// drivers, so it recognises no device (the SAT-CR link then finds no port).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {
    private static final UsbSerialProber padrao = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return padrao;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        return null;
    }
}
