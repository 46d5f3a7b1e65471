// Stand-in for the vendor printer-service SDK (com.sunmi.peripheral.printer, not served): the printer service interface.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Declares only a handful of the vendor service's printing and display methods.
 */
public interface SunmiPrinterService extends IInterface {
    void sendRAWData(byte[] data, InnerResultCallback cb) throws RemoteException;
    void printQRCode(String data, int modulo, int nivel, InnerResultCallback cb) throws RemoteException;
    void printBitmap(Bitmap bitmap, InnerResultCallback cb) throws RemoteException;
    void cutPaper(InnerResultCallback cb) throws RemoteException;
    void openDrawer(InnerResultCallback cb) throws RemoteException;
    boolean getDrawerStatus() throws RemoteException;
    int updatePrinterState() throws RemoteException;
    void sendLCDCommand(int flag) throws RemoteException;
    void sendLCDString(String texto, InnerResultCallback cb) throws RemoteException;
    void sendLCDDoubleString(String topo, String baixo, InnerResultCallback cb) throws RemoteException;
    void sendLCDBitmap(Bitmap bitmap, InnerResultCallback cb) throws RemoteException;
}
