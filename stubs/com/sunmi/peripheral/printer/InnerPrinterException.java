// Stand-in for the vendor printer-service SDK (com.sunmi.peripheral.printer, not served): its checked error.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String msg) {
        super(msg);
    }
}
