/*
 * Registers one broadcast receiver for scanner reads and forwards each read's data extra to the
 * current callback. iniciarScan sets the callback and registers; pararScan clears it and
 * unregisters. The registrado flag keeps the receiver from being registered twice.
 */
package br.com.brirelor.tectoy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.TecToyScannerCallback;

/*
* Leitor de código de barras: o serviço do leitor envia cada leitura por broadcast
* */
public class TecToyServiceScan {
    private static final String ACAO_LEITURA = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private final Context ctx;
    private TecToyScannerCallback callback;
    private boolean registrado = false;

    private final BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads that arrive while no callback is set, such as after configLeitor alone, are
            // dropped.
            if (callback != null)
                callback.retornarValor(intent.getStringExtra("data"));
        }
    };

    public TecToyServiceScan(Context ctx) {
        this.ctx = ctx;
    }

    public void configLeitor() {
        if (registrado)
            return;
        IntentFilter filtro = new IntentFilter(ACAO_LEITURA);
        // From API 33 a receiver for broadcasts sent by other apps must be declared exported.
        if (Build.VERSION.SDK_INT >= 33)
            ctx.registerReceiver(receptor, filtro, Context.RECEIVER_EXPORTED);
        else
            ctx.registerReceiver(receptor, filtro);
        registrado = true;
    }

    public void iniciarScan(TecToyScannerCallback callback, Dispositivo dispositivo) {
        this.callback = callback;
        configLeitor();
    }

    public String modeloScanner() {
        return Build.MODEL;
    }

    /**
     * Unregistering only when registered avoids the exception Android throws for a receiver that
     * is not registered.
     */
    public void pararScan() {
        callback = null;
        if (registrado)
            ctx.unregisterReceiver(receptor);
        registrado = false;
    }
}
