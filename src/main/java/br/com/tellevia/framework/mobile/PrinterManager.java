package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import br.com.tellevia.framework.mobile.gne.Utils;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/** Impressora interna do terminal M10, pelo servico de impressao do aparelho. */
public class PrinterManager {

    public interface PrinterManagerListener {
        void onServiceConnected();
    }

    private final Context context;
    private final PrinterManagerListener listener;
    private SunmiPrinterService servico;
    private boolean ligado = false;

    private final InnerPrinterCallback callback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            servico = service;
            listener.onServiceConnected();
        }

        @Override
        public void onDisconnected() {
            servico = null;
            ligado = false;
        }
    };

    public PrinterManager(Context context, PrinterManagerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Liga-se ao servico uma vez; em aparelho sem o servico nada acontece. */
    public void onPrinterStart() {
        if (ligado || context == null) {
            return;
        }
        try {
            ligado = InnerPrinterManager.getInstance().bindService(context, callback);
        } catch (InnerPrinterException e) {
            ligado = false;
        }
    }

    /** Reinicia a impressora (ESC @). */
    public void printerInit() {
        try {
            sendRAWData(new byte[] { 0x1B, 0x40 });
        } catch (RemoteException e) {
            // sem servico: nada a iniciar
        }
    }

    public void sendRAWData(byte[] dados) throws RemoteException {
        if (servico != null) {
            servico.sendRAWData(dados, null);
        }
    }

    /** QR Code em bitmap de tamanho x tamanho pontos, com o alinhamento ESC a (0 esquerda, 1 centro, 2 direita). */
    public void printQRCode(String dados, int alinhamento, int tamanho) throws RemoteException {
        if (servico != null) {
            Bitmap qrCode = Utils.fnGerarQrCode(dados, "", tamanho, tamanho, context);
            servico.sendRAWData(new byte[] { 0x1B, 0x61, (byte) alinhamento }, null);
            servico.printBitmap(qrCode, null);
        }
    }
}
