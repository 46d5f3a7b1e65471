/*
 * Opens a USB serial link to the SAT device and buffers what it sends back for synchronous reads.
 * The constructor calls open, which probes each attached USB device, takes the first port of every
 * recognized serial driver, sets 115200 baud 8N1 and starts a SerialInputOutputManager on its own
 * thread. That manager's onNewData callback queues chunks into incomingData, which read drains
 * under the list's lock. Errors from write or from the manager go to onRunError, which disconnects
 * and clears the open-link flag in SatCr.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import protocol.AppendLogMessageBuilder;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import logging.SatLogger;

import org.apache.commons.lang3.ArrayUtils;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SatCrComunicacao implements AppendLogMessageBuilder, SerialInputOutputManager.Listener {

    public enum UsbPermission { Unknown, Requested, Granted, Denied }
    /**
     * Action of the broadcast PendingIntent handed to requestPermission when the device cannot be
     * opened.
     */
    private static final String INTENT_ACTION_GRANT_USB = "tellevia.com.br.darumamobilesat.GRANT_USB";
    private static final int WRITE_WAIT_MILLIS = 1000;
    private static final int LVL_MAIN = 2;
    private static final int LVL_FUNC = 3;

    private SatLogger UTIL = new SatLogger();

    private UsbPermission usbPermission = UsbPermission.Unknown;
    private UsbSerialPort usbSerialPort;
    private SerialInputOutputManager usbIoManager;

    /**
     * Shared by the I/O manager thread, which fills it in onNewData, and by read, which drains it;
     * every access synchronizes on the list, and read also uses it as the wait monitor.
     */
    private final List<byte[]> incomingData;

    public SatCrComunicacao(Context context) {
        incomingData = new LinkedList<>();

        open(context);
    }

    /**
     * Clears the SatCr flag so abreComunicacao can build a new link, then closes the port; an
     * IOException on close is ignored because the port reference is dropped anyway.
     */
    private void disconnect() {
        if(this.usbIoManager != null) {
            this.usbIoManager.stop();
        }

        this.usbIoManager = null;
        SatCr.removerInstanciaComunicacao();

        try {
    		if(this.usbSerialPort != null && this.usbSerialPort.isOpen()) {
                this.usbSerialPort.close();
            }
        } catch (IOException e) {

        }
        this.usbSerialPort = null;
    }

    /**
     * If several devices match, the fields end up holding the last one opened.
     */
    public void open(final Context frmPrincipal) {
        UTIL.logFuncao("iniciarComunicacao", LVL_MAIN, new String[] { "" });

        UsbManager usbManager = (UsbManager) frmPrincipal.getSystemService(Context.USB_SERVICE);
        UsbSerialProber usbDefaultProber = UsbSerialProber.getDefaultProber();

        // Abre a primeira porta de cada dispositivo serial reconhecido
        for (final UsbDevice device : usbManager.getDeviceList().values()) {
            final UsbSerialDriver driver = usbDefaultProber.probeDevice(device);
            if(driver != null) {
                usbSerialPort = driver.getPorts().get(0);

                final UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
                // Permission is requested only when the device cannot be opened and is not already
                // allowed; the grant arrives later by broadcast, since this call throws at once
                // instead of waiting.
                if(usbConnection == null && usbPermission == UsbPermission.Unknown && !usbManager.hasPermission(driver.getDevice())) {
                    int flags = 0;
                    Intent intent = new Intent(INTENT_ACTION_GRANT_USB);
                    PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(frmPrincipal, 0, intent, flags);
                    usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
                    throw new SecurityException("Usuário não tem permissão para acessar dispositivo");
                }

                try {
                    usbSerialPort.open(usbConnection);
                    usbSerialPort.setParameters(115200, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

                    usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
                    // Shutdown only refuses new tasks; the submitted read loop keeps running until
                    // usbIoManager.stop is called in disconnect.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(usbIoManager);
                    executor.shutdown();

                    UTIL.log("iniciarComunicacao");
                } catch (Exception e) {
                    // A failure to open or configure the port resets the port, the manager and the
                    // SatCr flag.
                    disconnect();
                    e.printStackTrace();
                    UTIL.log(LVL_FUNC, "Erro iniciar comunicacao: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Reads for at most 5000 ms in total, whatever tempoLimite is; tempoLimite sets only the pause
     * of 5000 / tempoLimite ms, at least 1. For example, 50 gives 100 ms pauses, and anything
     * above 5000 gives 1 ms.
     */
    @Override
	public byte[] read(int tempoLimite) {
        try {
			List<Byte> buffer = new ArrayList<Byte>();
			int timeout = 5000;

			// Aguarda o retorno do SAT até o fim do timeout
			long desconexao = System.currentTimeMillis() + timeout;

			while (desconexao > System.currentTimeMillis()) {
				// Verifica se tem dados recebidos
				synchronized (incomingData) {
					if (incomingData.size() > 0) {
						byte[] dataRetorno = incomingData.remove(0);
						// Move dados para a lista Byte
						for (int i = 0; i < dataRetorno.length; i++)
							buffer.add(dataRetorno[i]);
                        
                        // The lock is released during the pause, so onNewData can queue chunks; the reply counts
                        // as complete when no further chunk is queued once the pause ends.
                        incomingData.wait(Math.max(1, timeout / tempoLimite));

						// Leu todos os dados
						if (incomingData.size() == 0) {
							// Unboxes the collected Byte list into a primitive array.
							return ArrayUtils.toPrimitive(buffer.toArray(new Byte[buffer.size()]));
						}
                    } else {
                    	// onNewData calls no notify, so this wait normally ends only when the
                    	// pause runs out.
                    	incomingData.wait(Math.max(1, timeout / tempoLimite));
                    }
                }
            }
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        
        UTIL.log(LVL_MAIN, "Timeout na leitura do retorno SAT");

        // A timeout or an interrupt yields an empty array, not an exception.
        return new byte[0];
	}

    @Override
    public void write(byte[] data) {
        try {
        	usbSerialPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
            // The exception is not rethrown; the caller sees no error, and the link is torn down.
            onRunError(e);
        }
    }

    @Override
    public void onNewData(byte[] data) {
        synchronized (incomingData) {
        	// Null chunks are dropped.
        	if (data != null)
        		incomingData.add(data);
        }
    }

    @Override
    public void onRunError(Exception e) {
    	UTIL.log(LVL_MAIN, "Erro ao executar comando: " + e.getMessage());
       
    	// When open found no serial device, the logged exception is replaced by one saying the SAT
    	// was not detected; it is printed, not thrown.
    	if (usbSerialPort == null) {
    		e = new TelleviaException(-1, "O dispositivo SAT não foi detectado");
    	}
        e.printStackTrace();
        disconnect();
    }
}
