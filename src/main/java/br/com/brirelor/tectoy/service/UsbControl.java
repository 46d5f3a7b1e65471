/*
 * Finds the first USB printer interface on a device with permission, claims it and keeps its bulk
 * endpoints, then sends and receives through that one connection. connect must succeed before
 * sendData or recvData; until then both return -1.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/*
* Impressora USB (classe de dispositivo impressora) por transferências bulk
* */
public class UsbControl implements Control {
    private static final int TIMEOUT = 3000;
    private UsbDeviceConnection conexao;
    private UsbEndpoint saida;
    private UsbEndpoint entrada;

    @Override
    public void connect(Context ctx, ConnectCallback callback) {
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                // Only printer-class interfaces on devices that already have permission are tried;
                // no permission request is made here.
                if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER || !manager.hasPermission(device))
                    continue;
                UsbDeviceConnection con = manager.openDevice(device);
                if (con == null)
                    continue;
                // Claiming with force detaches any kernel driver; on failure the connection is
                // closed before the next interface is tried.
                if (!con.claimInterface(intf, true)) {
                    con.close();
                    continue;
                }
                // When an interface has several bulk endpoints in one direction, the last one
                // listed wins.
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
                        saida = ep;
                    else
                        entrada = ep;
                }
                // A missing IN endpoint is allowed: sending works and recvData returns -1.
                if (saida != null) {
                    conexao = con;
                    callback.onSuccess();
                    return;
                }
                con.close();
            }
        }
        callback.onfailed();
    }

    @Override
    public int sendData(byte[] dados) {
        if (conexao == null)
            return -1;
        int enviados = 0;
        while (enviados < dados.length) {
            // Each transfer resumes at the offset already sent; if one moves 4096 of 5000 bytes,
            // the next starts at 4096 for the remaining 904.
            int n = conexao.bulkTransfer(saida, dados, enviados, dados.length - enviados, TIMEOUT);
            // A failure after partial progress returns the count sent so far, so callers see -1
            // only when nothing went out.
            if (n < 0)
                return enviados == 0 ? -1 : enviados;
            enviados += n;
        }
        return enviados;
    }

    @Override
    public int recvData(byte[] buffer) {
        if (conexao == null || entrada == null)
            return -1;
        return conexao.bulkTransfer(entrada, buffer, buffer.length, TIMEOUT);
    }
}
