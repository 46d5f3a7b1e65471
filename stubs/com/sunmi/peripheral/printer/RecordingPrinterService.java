// Stand-in for the vendor printer-service SDK (com.sunmi.peripheral.printer, not served): a printer that records the raw
// bytes and the other operations it receives, in order.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecordingPrinterService implements SunmiPrinterService {
    public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public final List<String> operacoes = new ArrayList<>();
    private boolean gavetaAberta;
    private int estado = 1;

    @Override
    public IBinder asBinder() {
        // Returns null, where a bound service returns its binder.
        return null;
    }

    /**
     * No method here ever calls the result callback it is given, whereas the vendor service
     * reports each result through that callback.
     */
    public void sendRAWData(byte[] data, InnerResultCallback cb) {
        bytes.write(data, 0, data.length);
    }

    public void printQRCode(String data, int modulo, int nivel, InnerResultCallback cb) {
        operacoes.add("QR " + modulo + " " + nivel + " " + data);
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback cb) {
        operacoes.add("BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void cutPaper(InnerResultCallback cb) {
        operacoes.add("CORTE");
    }

    public void openDrawer(InnerResultCallback cb) {
        gavetaAberta = true;
        operacoes.add("GAVETA");
    }

    public boolean getDrawerStatus() {
        return gavetaAberta;
    }

    /** Sets the state the printer reports (1, ready, until set). */
    public void definirEstado(int estado) {
        this.estado = estado;
    }

    public int updatePrinterState() {
        return estado;
    }

    public void sendLCDCommand(int flag) {
        operacoes.add("LCD " + flag);
    }

    public void sendLCDString(String texto, InnerResultCallback cb) {
        operacoes.add("LCD " + texto);
    }

    public void sendLCDDoubleString(String topo, String baixo, InnerResultCallback cb) {
        operacoes.add("LCD " + topo + "|" + baixo);
    }

    public void sendLCDBitmap(Bitmap bitmap, InnerResultCallback cb) {
        operacoes.add("LCD BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
