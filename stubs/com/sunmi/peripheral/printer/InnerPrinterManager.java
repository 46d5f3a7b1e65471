// Stand-in for the vendor printer-service SDK (com.sunmi.peripheral.printer, not served): binding binds a recording
// printer (RecordingPrinterService) that keeps what is sent to it.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager instancia = new InnerPrinterManager();
    private RecordingPrinterService impressora;

    public static InnerPrinterManager getInstance() {
        return instancia;
    }

    /** The printer bound last, or null. */
    public RecordingPrinterService getImpressora() {
        return impressora;
    }

    public boolean bindService(Context ctx, InnerPrinterCallback cb) throws InnerPrinterException {
        if (ctx == null || cb == null) {
            throw new InnerPrinterException("parametro nulo");
        }
        impressora = new RecordingPrinterService();
        cb.onConnected(impressora);
        return true;
    }

    public void unBindService(Context ctx, InnerPrinterCallback cb) throws InnerPrinterException {
        if (cb == null) {
            throw new InnerPrinterException("parametro nulo");
        }
        impressora = null;
        cb.onDisconnected();
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null && service == impressora;
    }
}
