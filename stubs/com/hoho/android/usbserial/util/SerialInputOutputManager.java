// Stands in for the usb-serial-for-android library's reader thread: reads the port until stopped
// and hands each chunk to the listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort porta;
    private final Listener listener;
    private volatile boolean executando = true;

    public SerialInputOutputManager(UsbSerialPort porta, Listener listener) {
        this.porta = porta;
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (executando) {
                // The read timeout is fixed at 200 ms here, while the library's manager lets
                // callers set it.
                int lidos = porta.read(buffer, 200);
                if (lidos > 0)
                    listener.onNewData(Arrays.copyOf(buffer, lidos));
            }
        } catch (Exception e) {
            if (executando)
                listener.onRunError(e);
        }
    }

    public void stop() {
        executando = false;
    }
}
