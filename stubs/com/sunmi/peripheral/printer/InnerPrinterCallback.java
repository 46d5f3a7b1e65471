// Stand-in for the vendor printer-service SDK (com.sunmi.peripheral.printer, not served): binding callback.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
