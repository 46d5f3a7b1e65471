// Stand-in for the vendor printer-service SDK (com.sunmi.peripheral.printer, not served): result callback (the callers pass null).
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
}
