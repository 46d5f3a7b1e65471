/*
 * Implements the device facade. The constructor binds the Sunmi inner printer service and,
 * depending on the Dispositivo model, creates a scanner helper, a USB Control for the K2 printer
 * and a binding to the status lamp service. Each public method first checks the model and throws
 * TecToyException (-500 or -511) when the model is unsupported. Otherwise it routes to the Sunmi
 * printer service, the K2 USB control, the MiFare AIDL service, the Android NfcAdapter, a TCP
 * socket to a scale, a serial scale link or a Retrofit face-recognition upload. Several handles
 * arrive asynchronously through service callbacks, so methods that need them fail until those
 * bindings complete. Scale and NFC calls need their start methods to run first.
 */
package br.com.brirelor.tectoy.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.brirelor.tectoy.CorLed;
import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.StatusImpressora;
import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;
import br.com.brirelor.tectoy.TecToyException;
import br.com.brirelor.tectoy.TecToyNfcCallback;
import br.com.brirelor.tectoy.TecToyReconhecimentoFacialCallback;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import br.com.brirelor.tectoy.TectoyBalancaCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import idcard.IDCardServiceAidl;
import mifare.aidl.IMiFareCard;
import statuslamp.IStateLamp;
import org.apache.commons.lang3.ArrayUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* Implementação da interface TecToyServices
* Aqui é gerenciado todas as chamadas de impressão, comunicação com dispositivos externos e integração com o framework
* */
public class TecToyService implements TecToyServices {

    /**
     * Digit table for hex conversion. The index of a character is its nibble value, so it is used
     * both to emit digits in myBinaryStrToHexString and to parse them in charToByte.
     */
    private static final String hexStr = "0123456789ABCDEF";
    /**
     * Four-bit patterns in ascending order, so entry i matches hexStr character i.
     * myBinaryStrToHexString finds a nibble by a linear search through this array.
     */
    private static final String[] binaryArray = {"0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111"};
    /**
     * Context used for every service binding and broadcast, for system services and for the app
     * picture directory.
     */
    private final Context ctx;
    /**
     * Device model fixed at construction. Nearly every public method branches on it to pick a
     * backend or reject the call.
     */
    private final Dispositivo iDevice;
    /**
     * Static, so it is shared by all instances. conLed sets it when the lamp service binds and
     * clears it on disconnect. Until then it is null, and the LED methods end in their catch-all
     * error.
     */
    private static IStateLamp stateLamp;


    /**
     * Created only for the models listed in the constructor and null elsewhere, which the scanner
     * methods report as error -530.
     */
    private TecToyServiceScan scanner = null;
    /**
     * Set by iniciarNFC with a callback on non-K2 devices. onResume and onPause dereference it, so
     * they need that call to have run first.
     */
    private NfcAdapter nfcAdapter = null;
    /**
     * Holds a single ACTION_TAG_DISCOVERED filter with the default category, built by iniciarNFC
     * after the first intent is read.
     */
    private IntentFilter[] intentFilter;
    /**
     * Last tag taken from an NFC intent. escreverNFC writes to it and rejects the call with -542
     * while it is null.
     */
    private Tag tag;
    /**
     * True when the current intent carried a tag but no NDEF messages, which readFromIntent
     * reports to the callback as an empty string.
     */
    private boolean isTag;
    /**
     * TCP link to the network scale, opened by iniciarBalanca. The scale methods check socket and
     * output for null before sending.
     */
    private Socket socket = null;
    private DataOutputStream output = null;
    /**
     * Stream from which dataHoraBalanca and macBalanca read the scale replies.
     */
    private DataInputStream input = null;
    /**
     * Receives NFC read results from readFromIntent and from the K2 polling thread. The K2 thread
     * starts only if this is already set when the card service connects.
     */
    TecToyNfcCallback nfcCallback;
    /**
     * Set by lerPeso just before it reads the serial scale, and used once per reading.
     */
    TectoyBalancaCallback balancaCallback;
    /**
     * Receives face-recognition results. Only enviarImagemBiometria sets it, so
     * cadastrarImagemBiometria reports to whatever callback was stored last, or to none.
     */
    TecToyReconhecimentoFacialCallback callbackBiometria;
    /**
     * USB printer link, created and connected only on the K2. The K2 branches of the print, status
     * and cutter methods send through it.
     */
    private Control control = null;
    /**
     * Absolute path of the last temp JPEG made by createImageFile. The biometric methods rebuild
     * their upload File from it.
     */
    private String currentPhotoPath = "";
    /**
     * Serial link to the scale. lerPeso opens it and closes it on each reading.
     */
    private BalancaUranoComunicacao balancaUranoComunicacao;


    /**
     * ASCII Group Separator, the first byte of the ESC/POS raster image command that printBitmap
     * builds.
     */
    private static final byte GS = 0x1D;
    /**
     * Printer detection state, always one of the four constants below. It starts as
     * CheckSunmiPrinter and becomes NoSunmiPrinter if binding fails. Once the service reports
     * hasPrinter it becomes Found or No, and it becomes LostSunmiPrinter on disconnect or unbind.
     */
    public int sunmiPrinter = CheckSunmiPrinter;
    public static int NoSunmiPrinter = 0x00000000;
    public static int CheckSunmiPrinter = 0x00000001;
    public static int FoundSunmiPrinter = 0x00000002;
    public static int LostSunmiPrinter = 0x00000003;
    /**
     * Handle delivered by innerPrinterCallback.onConnected. It is null before the asynchronous
     * bind completes and after a disconnect, so every Sunmi-backed method depends on the bind
     * having finished.
     */
    private SunmiPrinterService sunmiPrinterService;

    /**
     * K2 card-reader interface fetched through mIdCardService in mConnectionK2. The rf*
     * pass-throughs and the polling thread call it.
     */
    private IMiFareCard mMifareService;
    private IDCardServiceAidl mIdCardService;

    /**
     * Passed to InnerPrinterManager by initSunmiPrinterService and deInitSunmiPrinterService. It
     * stores the service on connect and marks the printer lost on disconnect.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
            // Detection runs as soon as the service connects, so sunmiPrinter reflects whether
            // this service really drives a printer.
            checkSunmiPrinterService(service);
        }

        @Override
        public void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;

        }
    };

    /**
     * Asks InnerPrinterManager whether the bound service has a printer and records Found or No. A
     * thrown InnerPrinterException leaves ret false, so the state becomes NoSunmiPrinter. It then
     * sends three raw payloads through the service; a RemoteException there is only logged.
     */
    private void checkSunmiPrinterService(SunmiPrinterService service){
        boolean ret = false;
        try {
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinter = ret?FoundSunmiPrinter:NoSunmiPrinter;

        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            e.printStackTrace();

        }
    }

    private void setNfcCallback(TecToyNfcCallback callback) {
        this.nfcCallback = callback;
    }
    private void setBalancaCallback(TectoyBalancaCallback callback) {
        this.balancaCallback = callback;
    }


    /**
     * Renders content as a ZXing QR code and converts the BitMatrix into an ARGB bitmap: black
     * where a module is set, white elsewhere. Returns null when the writer rejects the content or
     * format. The bitmap takes its size from the matrix, which the writer can make larger than
     * requested when the code needs more modules.
     */
    private static Bitmap encodeAsBitmap(String content, int width, int height) {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format

            return null;
        } catch (WriterException e) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            // Pixels are stored row-major, so row r starts at index r*w; for a 40-wide matrix, row
            // 2 starts at 80.
            int offset = row * w;
            for (int col = 0; col < w; col++) {
                pixels[offset + col] = result.get(col, row) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
        return bitmap;
    }

    //Controle NFC
    private void readFromIntent(Intent intent) throws IOException, android.nfc.FormatException {
        // Only the three NFC discovery actions are handled; any other intent returns without
        // touching tag or the callback. With NDEF messages present, the first record of the first
        // message is decoded and passed on without its first three characters. In a text record
        // with a two-letter language code, those are the status byte and the code.
        Log.d("TECTOY", "ReadFromIntent");
        Parcelable[] rawMsgs = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            // Reset for every intent, so an earlier tag-only intent does not carry over into this
            // one.
            isTag = false;
            rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if(rawMsgs == null){
                // A one-slot placeholder array makes the loop below run exactly once, taking the
                // branch that reports an empty value for a tag without NDEF data.
                rawMsgs = new Parcelable[1];
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                isTag = true;
            }


            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                if (!isTag) {
                    msgs[i] = (NdefMessage) rawMsgs[i];

                    if (msgs == null || msgs.length == 0) return;

                    NdefMessage firstMessage = msgs[0];
                    if (firstMessage == null) return;
                    NdefRecord[] records = firstMessage.getRecords();
                    // Only the first record's payload is read; any further records in the message
                    // are ignored.
                    byte[] payload = records[0].getPayload();

                    Log.e("TECTOY", new String(payload));

                    try {
                        // A payload shorter than three characters, or a null callback, throws here
                        // and is only logged, so the read produces no callback.
                        nfcCallback.retornarValor(new String(payload).substring(3));
                    } catch (Exception e) {
                        Log.e("TECTOY", e.toString());
                    }
                } else {
                    nfcCallback.retornarValor("");
                }
            }
        }
    }
    /**
     * Builds an NDEF well-known text record. The payload is a status byte holding the
     * language-code length, then the language code in US-ASCII, then the text in the platform
     * default charset. For a two-byte code and the text abc, that is 1+2+3 = 6 bytes with
     * payload[0] = 2.
     */
    private NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        String lang = "";
        byte[] textBytes = text.getBytes();
        byte[] langBytes = lang.getBytes("US-ASCII");
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payload = new byte[1 + langLength + textLength];
        payload[0] = (byte) langLength;

        // copy langbytes and textbytes into payload
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
                new byte[0], payload);
    }
    /**
     * Wraps the text in a one-record NdefMessage and writes it through the tag's Ndef technology,
     * connecting before and closing after the write. Ndef.get returns null for tags without NDEF
     * support. The exception that follows is rewrapped as a plain Exception, which escreverNFC
     * turns into -543. A FormatException is rethrown as a new one without the original message.
     */
    private void writeNFC(String textToWrite, Tag tag) throws Exception {
        try {
            NdefRecord[] records = new NdefRecord[1];
            records[0] = createRecord(textToWrite);
            NdefMessage message = new NdefMessage(records);

            Ndef ndef = Ndef.get(tag);

            ndef.connect();
            ndef.writeNdefMessage(message);

            ndef.close();
        } catch (IOException e) {
            throw new IOException(e);
        } catch (FormatException e) {
            throw new FormatException();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Linear search for the first position of a byte value. It returns 0 both for a match at index
     * 0 and for no match, so callers test with > 0 and treat both cases as not found.
     */
    private int indexOf(byte[] arrayPrincipal,byte itemBusca){
        for(int x=0;x<arrayPrincipal.length;x++){
            if(arrayPrincipal[x]==itemBusca)return x;
        }
        return 0;
    }
    /**
     * Starts a background thread that polls the K2 card reader once a second forever. When a card
     * answers, it authenticates and reads blocks 4 through 19 with one fixed password array,
     * collecting text that starts after a 0x02 byte and ends at a 0xFE byte. It passes the text to
     * nfcCallback, beeps and then waits until the card leaves. A RemoteException or an interrupt
     * ends the thread.
     */
    private void leituraNFCK2(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                int result = 0;
                String NFCTempK2 = "";
                byte[] psSak = new byte[1];
                byte[] uid = new byte[4];

                try {
                    while(true) {

                        // The one-second sleep throttles polling. The code treats a result of 0
                        // from rfCard as a card being present.
                        Thread.sleep(1000);

                        result = mMifareService.rfCard(psSak, uid);

                        if (result == 0) {
                            NFCTempK2 = "";


                            // Sixteen consecutive block addresses from 4 up are tried. The loop
                            // breaks early on a failed read, on the terminator or on a block that
                            // looks empty.
                            for (int i = 0; i < 16; i++) {
                                byte[] password = {-1, -1, -1, -1, -1, -1, 0, 0, 0, 0};

                                // The authentication result is only logged. Whether the block is
                                // used depends on the rfRead result below.
                                int auth = mMifareService.rfAuthEntication(4 + i, password);
                                Log.d("BRIRELOR-rfAuth", String.valueOf(auth));

                                // One 17-byte buffer per block read, decoded with the platform
                                // default charset when text is taken from it.
                                byte[] response = new byte[17];

                                auth = mMifareService.rfRead(4 + i, response);

                                if (auth != 0) {
                                    break;
                                }

                                // A 0x02 byte at index 1 or later marks the start of the text,
                                // which is taken from two bytes past that marker.
                                if(indexOf(response, (byte) 2) > 0){

                                        // If the same block also contains 0xFE, the text ends
                                        // there and no further blocks are read.
                                        if(indexOf(response, (byte) 254) > 0){
                                            NFCTempK2+=(new String(response).substring(indexOf(response, (byte) 2)+2, indexOf(response, (byte) 254)));

                                            break;
                                        } else {
                                            Log.d("BRIRELOR","NO SEGUNDO CASO");
                                            // Without 0xFE, everything from two bytes past 0x02 to
                                            // the end of the block is appended, and reading
                                            // continues with the next block.
                                            NFCTempK2+=(new String(response).substring(indexOf(response, (byte) 2)+2));
                                        }



                                } else {

                                    // A block that is zero at both index 0 and index 6 ends the
                                    // read. A block that is zero only at index 0 is skipped
                                    // without appending anything.
                                    if ((response[0] == 0x00)) {
                                        if ((response[6] == 0x00)) {
                                            break;
                                        }
                                    } else {
                                        // Continuation block: the text up to 0xFE is appended, or
                                        // the whole 17-byte block when no 0xFE is present.
                                        if(indexOf(response, (byte) 254) > 0) {
                                            NFCTempK2+=(new String(response).substring(0, indexOf(response, (byte) 254)));
                                        } else {
                                            NFCTempK2+=(new String(response));
                                        }
                                    }
                                }

                            }


                            // Called once per detected card, even when no text was found, in which
                            // case the value is empty.
                            nfcCallback.retornarValor(NFCTempK2);
                            mMifareService.beep(10);

                            // wait until the card is removed
                            do {
                                // Busy loop without a sleep until rfCard stops returning 0, so a
                                // card held in the field is reported only once.
                                result = mMifareService.rfCard(psSak, uid);
                            } while (result == 0);
                        }
                    }
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }
    //Fim Controle NFC

    public TecToyService(Context ctx, Dispositivo iDevice) {
        // Binding the printer service starts here, but sunmiPrinterService stays null until
        // innerPrinterCallback fires. Print calls made right after construction can therefore
        // fail.
        this.ctx = ctx;
        this.iDevice = iDevice;
        initSunmiPrinterService(ctx);

        // Scanner support covers V2_PRO, L2s, L2Ks, K2 and K2_MINI; every other model keeps
        // scanner null.
        if ((Dispositivo.V2_PRO == iDevice) ||
                (Dispositivo.L2s == iDevice) ||
                (Dispositivo.L2Ks == iDevice) ||
                ((Dispositivo.K2 == iDevice)) || (Dispositivo.K2_MINI == iDevice)) {
            scanner = new TecToyServiceScan(ctx);
        }

        // Only the K2 prints over USB. USBCommcallback just logs whether the connection succeeded.
        if (Dispositivo.K2 == iDevice ){
            control = new UsbControl();
            control.connect(ctx, USBCommcallback);
        }

        // Both K2 models bind the status lamp service, and conLed fills in stateLamp
        // asynchronously once it connects.
        if ( (Dispositivo.K2 == iDevice) || (Dispositivo.K2_MINI == iDevice) ){
            Intent ledIntent = new Intent();
            ledIntent.setPackage("com.sunmi.statuslampmanager");
            ledIntent.setAction("com.sunmi.statuslamp.service");
            ctx.bindService(ledIntent, conLed, Context.BIND_AUTO_CREATE);
        }

        // Created for every model; it opens its port only when lerPeso runs.
        balancaUranoComunicacao = new BalancaUranoComunicacao();
    }

    private void setCallbackBiometria(TecToyReconhecimentoFacialCallback callback) {
        this.callbackBiometria = callback;
    }
    /**
     * Creates a new temp JPEG in the app-specific external pictures directory and records its
     * absolute path in currentPhotoPath for the biometric uploads. File.createTempFile inserts a
     * generated part between prefix and suffix and creates a new empty file, so repeated calls get
     * distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("").format(new Date()) + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Converts the first eight characters of a 0/1 string into two hex digits by matching each
     * four-character half against binaryArray. For example, 10100011 splits into 1010 at index 10
     * and 0011 at index 3, giving A3. A half that matches no entry adds nothing, and an input
     * shorter than eight characters throws.
     */
    private static String myBinaryStrToHexString(String binaryStr) {
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);
        for (int i = 0; i < binaryArray.length; i++) {
            if (f4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        for (int i = 0; i < binaryArray.length; i++) {
            if (b4.equals(binaryArray[i]))
                hex += hexStr.substring(i, i + 1);
        }
        return hex;
    }

    /**
     * Converts each bit row to hex eight bits at a time, so a 16-bit row becomes four hex digits.
     * Row lengths must be multiples of eight or substring throws; imprimirBMP guarantees this by
     * padding.
     */
    private static List<String> binaryListToHexStringList(List<String> list) {
        List<String> hexList = new ArrayList<>();
        for (String binaryStr : list) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < binaryStr.length(); i += 8) {
                String str = myBinaryStrToHexString(binaryStr.substring(i, i + 8));
                sb.append(str);
            }
            hexList.add(sb.toString());
        }
        return hexList;
    }


    /**
     * Parses pairs of hex digits into bytes, high nibble first, so A3 becomes 0xA3 (-93 as a Java
     * byte). Returns null for null or empty input, and with an odd length the last digit is
     * dropped by the integer division.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits, as produced by Integer.toHexString, match hexStr.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Position of the character in hexStr, which equals its value for 0-9 and A-F and is -1 for
     * anything else.
     */
    private static byte charToByte(char c) {
        return (byte) hexStr.indexOf(c);
    }


    /**
     * Concatenates the bytes of every hex string in list order into one array. An empty string in
     * the list makes hexStringToBytes return null, and iterating over that null throws.
     */
    private static byte[] hexList2Byte(List<String> list) {
        List<Byte> commandList = new ArrayList<>();
        for (String hexStr : list) {
            for (byte b : hexStringToBytes(hexStr)) commandList.add(b);
        }
        // ArrayUtils.toPrimitive unboxes the collected Byte objects into the primitive array that
        // the print methods send.
        byte[] bytes = ArrayUtils.toPrimitive(commandList.toArray(new Byte[commandList.size()]));
        return bytes;
    }

    /**
     * Prefixes the bytes from BytesUtil.getBytesFromBitMap with the four-byte ESC/POS GS v 0
     * raster header, whose last byte is the mode. imprimirImagem passes mode 32.
     */
    public static byte[] printBitmap(Bitmap bmp, int mode) {
        byte[] bmpData = BytesUtil.getBytesFromBitMap(bmp);
        byte[] byteCont = new byte[4];
        byteCont[0] = GS;
        byteCont[1] = 0x76;
        byteCont[2] = 0x30;
        byteCont[3] = (byte) mode;
        return BytesUtil.byteMerger(byteCont, bmpData);
    }


    /**
     * Starts the asynchronous bind. A false return marks NoSunmiPrinter at once; otherwise the
     * state changes only when innerPrinterCallback fires. An InnerPrinterException is only logged.
     */
    public void initSunmiPrinterService(Context context) {
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }

    }
    /**
     * Unbinds only while a service handle exists, so calling it before the bind completes, or a
     * second time, does nothing. Afterwards the state is LostSunmiPrinter.
     */
    public void deInitSunmiPrinterService(Context context) {
        try {
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context,
                        innerPrinterCallback);
                sunmiPrinterService = null;
                sunmiPrinter = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null until iniciarNFC with a callback has run on a non-K2 device that has an NFC
     * adapter.
     */
    public NfcAdapter dispositivoNFC() {
        return nfcAdapter;
    }

    /**
     * On the K2 it binds the card service and stores the callback; the polling thread starts once
     * mConnectionK2 connects. On other models it needs the default NfcAdapter and throws -540
     * without one. It then stores the callback and immediately reads the given intent, which may
     * be the NFC intent that launched the activity. Read errors become -541, and the outer catch
     * rethrows TecToyException unchanged.
     */
    @Override
    public void iniciarNFC(@NonNull TecToyNfcCallback callback, Intent intent) {
        try {

            if(iDevice == Dispositivo.K2) {
                Intent nfcIntent = new Intent();
                nfcIntent.setPackage("com.sunmi.idcardservice");
                nfcIntent.setAction("com.sunmi.idcard");
                ctx.bindService(nfcIntent, mConnectionK2, Context.BIND_AUTO_CREATE);

                setNfcCallback(callback);
            } else {
                nfcAdapter = NfcAdapter.getDefaultAdapter(ctx);
                if (nfcAdapter != null) {
                    setNfcCallback(callback);
                    try {
                        readFromIntent(intent);
                        // The filter is built only after the intent has been read, so a read
                        // failure leaves intentFilter unset.
                        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        intentFilter = new IntentFilter[]{filter};
                    } catch (android.nfc.FormatException e) {

                        throw new TecToyException(-541, "Erro ao ler do intent");
                    } catch (IOException e) {

                        throw new TecToyException(-541, "Erro ao ler do intent");
                    }
                } else {

                    throw new TecToyException(-540, "Dispositivo não possui NFC");
                }
            }
        } catch (TecToyException e) {
            throw e;
        }
    }
    /**
     * Binds the K2 card service without setting a callback. Unless a callback was stored by an
     * earlier call, mConnectionK2 fetches the MiFare interface but does not start the polling
     * thread, which leaves the rf* methods for manual use. Other models get -500.
     */
    @Override
    public void iniciarNFC() {
        try {
            if(iDevice == Dispositivo.K2) {
                Intent nfcIntent = new Intent();
                nfcIntent.setPackage("com.sunmi.idcardservice");
                nfcIntent.setAction("com.sunmi.idcard");

                ctx.bindService(nfcIntent, mConnectionK2, Context.BIND_AUTO_CREATE);
            } else {
                throw new TecToyException(-500, "Dispositivo não suportado");
            }
        } catch (TecToyException e) {
            throw e;
        }
    }

    /**
     * Rejected on unknown, K2 and K2_MINI models. Elsewhere it sends a raw command through the
     * Sunmi service and maps a RemoteException to -511.
     */
    @Override
    public void posicionarEtiqueta() {

        if ( (iDevice == Dispositivo.DESCONHECIDO) || (iDevice == Dispositivo.K2) ||
                (iDevice == Dispositivo.K2_MINI) )
            throw new TecToyException(-500, "Dispositivo não suportado");

        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro ao posicionar etiqueta");
        }
    }
    /**
     * Same model check as posicionarEtiqueta; a RemoteException is mapped to -511 with its own
     * message.
     */
    @Override
    public void finalEtiqueta() {

        if ( (iDevice == Dispositivo.DESCONHECIDO) || (iDevice == Dispositivo.K2) ||
                (iDevice == Dispositivo.K2_MINI) )
            throw new TecToyException(-500, "Dispositivo não suportado");

        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro avançar etiqueta");
        }
    }

    /**
     * Rejects the K2, and module widths outside 2 to 16, with -511. It then maps the level string
     * to an error-correction index and prints through the Sunmi service. Only RemoteException is
     * caught, so the TecToyExceptions thrown inside the try reach the caller unchanged.
     */
    @Override
    public void imprimirQrCode(String data, String level, int width) {
        try {

            if(iDevice == Dispositivo.K2) {
                Log.e("BRIRELOR - IT4R", "Função não disponível para K2");
                throw new TecToyException(-511, "Função não disponível para K2");
            }

            if(width < 2 || width > 16) {
                Log.e("BRIRELOR - IT4R", "Largura do modulo deve ser dentre 4 e 16");
                throw new TecToyException(-511, "Largura do modulo deve ser dentre 4 e 16");
            }

            // error correction level passed to the printer
            String upperLevel = level.toUpperCase(Locale.ROOT);
            // The level is compared first by hash code and then by string equality. Any level that
            // matches none of the branches gets index 1.
            int levelHash = upperLevel.hashCode();
            int errorLevel;
            if (levelHash == 76 && upperLevel.equals("")) {
                errorLevel = 0;
            } else if (levelHash == 81 && upperLevel.equals("")) {
                errorLevel = 2;
            } else if (levelHash == 72 && upperLevel.equals("")) {
                errorLevel = 3;
            } else {
                errorLevel = 1;
            }
            sunmiPrinterService.printQRCode(data, width, errorLevel, null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro ao realizar impressao");
        }
    }
    /**
     * K2 only. The model check sits inside the catch-all, so every failure, the unsupported-model
     * case included, reaches the caller as -511 with the depth-camera message.
     */
    @Override
    public void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback) {
        try {

            if (iDevice != Dispositivo.K2) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2");
            }

            // The created instance is not kept in a field; the callback is handed to its
            // constructor.
            new TecToyDepthCam(this.ctx, callback);

        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao iniciar camera de profundidade");
        }
    }

    /**
     * K2 only. Rotates the bitmap 90 degrees and writes it as a quality-100 JPEG to a new temp
     * file. It then uploads the file as the multipart field photo through Retrofit's asynchronous
     * enqueue, so the method returns before any result. The callback is stored first, and the
     * response handler reports either two name fields or an error message.
     */
    @Override
    public void enviarImagemBiometria(Bitmap bitmap, TecToyReconhecimentoFacialCallback callback){
        if (iDevice == Dispositivo.K2) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            // createBitmap with the rotation matrix and filtering returns a new bitmap with width
            // and height swapped; 640x480 becomes 480x640.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(photoFile);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
            // compress writes the whole JPEG into the file before the upload part below reads it.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);


            TecToyService.this.setCallbackBiometria(callback);

            // Rebuilt from currentPhotoPath, which createImageFile set to this same file.
            photoFile = new File(currentPhotoPath);
            MultipartBody.Part part = MultipartBody.Part.createFormData("photo", photoFile.getName(),
                    RequestBody.create(MediaType.parse("image/*"), photoFile));


            UploadFile uploadFile = RetrofitClient.getRetrofitInstance().create(UploadFile.class);
            Call<PhotoRecognize> recognizeAndroidCall = uploadFile.recognizePerson(part);
            recognizeAndroidCall.enqueue(new Callback<PhotoRecognize>() {
                @Override
                public void onResponse(@NonNull Call<PhotoRecognize> call, @NonNull Response<PhotoRecognize> response) {
                    // A non-400 reply without a body is a processing error. A non-400 reply whose
                    // code is not API_ERR_LOGICAL_ERROR is a match. Everything else, HTTP 400
                    // included, means the face is not registered.
                    if ((response.code() != 400) && (response.body() == null)) {
                        TecToyService.this.callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
                    } else if ((response.code() != 400) && (!response.body().getCode().equals("API_ERR_LOGICAL_ERROR"))) {
                        // The recognized name is split into two fields on the pipe character,
                        // which is escaped because String.split takes a regular expression. A name
                        // without a pipe makes userData[1] throw.
                        String[] userData = response.body().getRetorno().getResposta().getName().split("\\|");
                        TecToyService.this.callbackBiometria.retoroSucesso(userData[0], userData[1]);
                    } else {
                        TecToyService.this.callbackBiometria.retoroErro("Face não cadastrada");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PhotoRecognize> call, @NonNull Throwable t) {
                    // Network and conversion failures arrive here instead of in onResponse and get
                    // the generic retry message.
                    TecToyService.this.callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
                }
            });

        } else {
            throw new TecToyException(-511, "Recurso disponivel somente no K2");
        }
    }
    /**
     * K2 only. Prepares the rotated JPEG as enviarImagemBiometria does and posts it through
     * registerPerson, with userData in the name field plus a part carrying groups. It never sets
     * callbackBiometria, so errors go to the callback left by an earlier recognition call and are
     * skipped when there is none. A successful registration produces no callback.
     */
    @Override
    public void cadastrarImagemBiometria(Bitmap bitmap, String userData, String groups){
        if (iDevice == Dispositivo.K2) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(photoFile);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            photoFile = new File(currentPhotoPath);
            MultipartBody.Part part = MultipartBody.Part.createFormData("photo", photoFile.getName(),
                    RequestBody.create(MediaType.parse("image/*"), photoFile));

            MultipartBody.Part name = MultipartBody.Part.createFormData("name", userData);
            MultipartBody.Part empty = MultipartBody.Part.createFormData("", groups);


            UploadFile uploadFile = RetrofitClient.getRetrofitInstance().create(UploadFile.class);
            Call<PhotoRecognize> recognizeAndroidCall = uploadFile.registerPerson(part, name, empty);
            recognizeAndroidCall.enqueue(new Callback<PhotoRecognize>() {
                @Override
                public void onResponse(@NonNull Call<PhotoRecognize> call, @NonNull Response<PhotoRecognize> response) {
                    // Errors are reported for HTTP 400, a missing body or the logical-error code.
                    // The null check covers the case where no recognition call ever stored a
                    // callback.
                    if ((TecToyService.this.callbackBiometria != null) && ((response.code() == 400) || (response.body() == null) || (response.body().getCode().equals("API_ERR_LOGICAL_ERROR")))) {
                        TecToyService.this.callbackBiometria.retoroErro("Face não cadastrada");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PhotoRecognize> call, @NonNull Throwable t) {
                    if (TecToyService.this.callbackBiometria != null)
                        TecToyService.this.callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
                }
            });

        } else {
            throw new TecToyException(-511, "Recurso disponivel somente no K2");
        }

    }

    /**
     * Resets the status lamp on K2 and K2_MINI. The catch-all wraps everything, so an unsupported
     * model, a null stateLamp before the lamp service binds and remote failures all surface as the
     * same -511 error.
     */
    @Override
    public void desligarLedStatus() {
        try {

            if (iDevice != Dispositivo.K2 && iDevice != Dispositivo.K2_MINI) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            }

            stateLamp.reset();
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }
    /**
     * Resets the lamp, then issues six setLight calls whose first arguments form a fixed sequence
     * of 0 and 1 values that differs per colour. A null corLed throws in the switch and is
     * reported as -511 like the other failures.
     */
    @Override
    public void ligarLedStatus(CorLed corLed) {
        try {

            if (iDevice != Dispositivo.K2 && iDevice != Dispositivo.K2_MINI) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            }

            stateLamp.reset();
            switch (corLed) {
                case VERDE:
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(1, "");
                    stateLamp.setLight(1, "");
                    stateLamp.setLight(1, "");
                    stateLamp.setLight(1, "");
                    break;
                case VERMELHO:
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(1, "");
                    stateLamp.setLight(1, "");
                    stateLamp.setLight(1, "");
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    break;
                case AZUL:
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    stateLamp.setLight(0, "");
                    break;
            }
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }
    /**
     * Same per-colour sequences as ligarLedStatus, but sent through setLightTimed with tempo
     * passed as both timing arguments. An unsupported model or a missing lamp binding ends as
     * -511.
     */
    @Override
    public void loopLigarStatus(CorLed corLed, int tempo) {
        try {

            if (iDevice != Dispositivo.K2 && iDevice != Dispositivo.K2_MINI) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            }

            stateLamp.reset();
            switch (corLed) {
                case VERDE:
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    break;
                case VERMELHO:
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    stateLamp.setLightTimed(1, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    break;
                case AZUL:
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    stateLamp.setLightTimed(0, tempo, tempo, "");
                    break;
            }
        } catch (Exception e) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }


    /**
     * This and the card methods below are K2-only pass-throughs to mMifareService. Each returns
     * the service's status code, maps a RemoteException to -544 and throws -500 on other models.
     * mMifareService stays null until the card service binds after iniciarNFC, and calls made
     * earlier throw a NullPointerException.
     */
    @Override
    public int rfhalt() {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfhalt();
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    /**
     * Passes ret for the service to fill and returns its status code.
     */
    @Override
    public int getCPUCardState(byte[] ret) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.getCPUCardState(ret);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    /**
     * Fills psSak and uid through the service; leituraNFCK2 uses a 0 result from the same call as
     * its card-presence test.
     */
    @Override
    public int rfCard(byte[] psSak, byte[] uid) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfCard(psSak, uid);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    /**
     * leituraNFCK2 calls the same service method with the block address it then reads, starting at
     * 4.
     */
    @Override
    public int rfAuthEntication(int iSec, byte[] pPassword) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfAuthEntication(iSec, pPassword);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    /**
     * pBlock is the output buffer; leituraNFCK2 uses 17 bytes per block.
     */
    @Override
    public int rfRead(int iAddr, byte[] pBlock) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfRead(iAddr, pBlock);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int rfWrite(int iAddr, byte[] pBlock) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfWrite(iAddr, pBlock);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    /**
     * pValue is an output array that the service fills with the value read from iAddr.
     */
    @Override
    public int rfReadVal(int iAddr, int[] pValue) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfReadVal(iAddr, pValue);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int rfInitVal(int iAddr, int iValue) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfInitVal(iAddr, iValue);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int rfIncrement(int iAddr, int iValue) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfIncrement(iAddr, iValue);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int rfDecrement(int iAddr, int iValue) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.rfDecrement(iAddr, iValue);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int readNAN(int blockNum, byte[] key, byte[] keyId, byte[] nanData) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.readNAN(blockNum, key, keyId, nanData);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int readSBInfo(byte[] sbVer, byte[] sbLayer) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.readSBInfo(sbVer, sbLayer);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    @Override
    public int getEMID(byte[] ret, byte[] modelName) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.getEMID(ret, modelName);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }
    /**
     * leituraNFCK2 calls the same service beep with 10 after each card it reports.
     */
    @Override
    public int beep(int time) {
        if (iDevice == Dispositivo.K2) {
            try {
                return mMifareService.beep(time);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -544, "Erro NFC K2");
            }
        }
        throw new TecToyException(-500, "Dispositivo não suportado");
    }


    /* Funções genericas da classe de impressão */
    @Override
    public boolean imprimir(@NonNull String textoImpressao) {
        // Encodes the text as ISO-8859-1, which produces exactly one byte per character. On the K2
        // two raw commands go out over USB first, and the method returns false unless sendData
        // reports as many bytes as the string has characters. Elsewhere the bytes go to the Sunmi
        // raw channel and it returns true. A RemoteException or a missing charset becomes -511.
        try {
            if (iDevice == Dispositivo.K2) {
                int ret = control.sendData(new byte[]{});
                ret = control.sendData(new byte[]{});
                if (control.sendData(textoImpressao.getBytes("iso8859_1")) != textoImpressao.length()) {
                    Log.e("BRIRELOR - IT4R", "Nem todos os bytes enviados foram recebidos pela impressora");
                    return false;
                }
            } else {
                sunmiPrinterService.sendRAWData(textoImpressao.getBytes("iso8859_1"), null);

            }
            return true;
        } catch (RemoteException | UnsupportedEncodingException e ){
            Log.e("TECTOY", e.getMessage());
            throw new TecToyException(-511, "Erro ao realizar impressao");
        }
    }
    /**
     * Decodes an image file and prints it; non-K2 models hand the bitmap to the Sunmi service. On
     * the K2 the image is thresholded to one bit per pixel and packed into hex rows with
     * width-in-bytes and height fields in front, then sent through imprimir(byte[]). Every
     * failure, including a null bitmap from an unreadable file and the size limits below, is
     * rethrown as the generic logo error -511.
     */
    @Override
    public void imprimirBMP(String path){
        List<String> binaryList= new ArrayList<>();
        try{
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if(iDevice != Dispositivo.K2) {
                sunmiPrinterService.printBitmap(bmp, null);
            } else {
                int bitmapWidth = bmp.getWidth();
                int bitmapHeight = bmp.getHeight();

                // Padding bits per row to reach a byte boundary: a 100-pixel row gives 100 % 8 =
                // 4, so 4 zero bits are added for 104 bits, or 13 bytes.
                int extraByte = bitmapWidth % 8 == 0 ? 0 : (8 - bitmapWidth % 8);
                String unExtraByte = "";
                if(extraByte > 0) {
                    for (int j = 0; j < extraByte; j++) {

                        unExtraByte +="0";
                    }

                }

                for(int i=0;i<bitmapHeight;i++){
                    StringBuffer startStr = new StringBuffer();
                    for(int j=0;j<bitmapWidth;j++){

                        int color = bmp.getPixel(j,i);
                        int r = (color >> 16) & 0xff;
                        int g = (color >> 8) & 0xff;
                        int b = color & 0xff;

                        // A pixel prints as bit 1 unless all three channels exceed 160, so light
                        // colours stay blank and anything darker prints; alpha is ignored.
                        if(r > 160 && g >160 && b > 160)
                            startStr.append("0");
                        else
                            startStr.append("1");

                    }
                    // pad each row up to a whole byte
                    if (extraByte > 0)
                        startStr.append(unExtraByte);
                    binaryList.add(startStr.toString());
                }


                List<String> hexList = binaryListToHexStringList(binaryList);

                String commandPrefix = "";
                String xL = "";
                String xH = "";
                // Row width in bytes, rounded up: 100 pixels give 13, which Integer.toHexString
                // renders as d and the padding turns into 0d.
                int x = bitmapWidth % 8 == 0 ? bitmapWidth / 8 : (bitmapWidth / 8 + 1);
                String hexString = Integer.toHexString(x);
                // More than two hex digits means over 255 bytes, which a single low byte cannot
                // hold, so xH is always 00.
                if (hexString.length() > 2) {
                    Log.e("TECTOY", "LARGURA BITMAP MAIOR QUE O PERMITIDO");
                    throw new TecToyException(-511, "Erro ao realizar impressao de logotipo, largura maior que o permitido");
                } else {
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    xL = hexString;
                    xH = "00";
                }

                String yL = "";
                String yH = "";
                // Height is counted in rows and limited to 255 for the same reason; 40 rows give
                // 28.
                hexString = Integer.toHexString(bitmapHeight);
                if (hexString.length() > 2) {
                    Log.e("TECTOY", "ALTURA BITMAP MAIOR QUE O PERMITIDO");
                    throw new TecToyException(-511, "Erro ao realizar impressao de logotipo, altura maior que o permitido");
                } else {
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    yL = hexString;
                    yH = "00";
                }
                List<String> commandHexList = new ArrayList<>();

                // The header follows commandPrefix with the low and high bytes of width and then
                // of height. For 100x40 that part is 0d002800, and the row data follows it.
                commandHexList.add(commandPrefix + xL + xH + yL + yH);
                commandHexList.addAll(hexList);
                // hexList2Byte turns the whole hex list into one byte array, sent over USB in a
                // single call.
                imprimir(hexList2Byte(commandHexList));
            }
        }catch (Exception e){
            throw new TecToyException(-511, "Erro ao realizar impressao de logotipo");
        }

    }
    /**
     * Sends the bytes unchanged: over USB on the K2, returning false when sendData reports fewer
     * bytes than given, or through the Sunmi raw channel elsewhere, where no count is checked. A
     * RemoteException becomes -511.
     */
    @Override
    public boolean imprimir(@NonNull byte[] printData) {
        try {
            if (iDevice == Dispositivo.K2) {
                if (control.sendData(printData) != printData.length) {
                    Log.e("BRIRELOR - IT4R", "Nem todos os bytes enviados foram recebidos pela impressora");
                    return false;
                }
            } else {
                sunmiPrinterService.sendRAWData(printData, null);
            }
            return true;
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro ao realizar impressao");
        }
    }
    /**
     * On the K2 it sends a status request and reads one byte. -1 from recvData is a communication
     * error and the exact value 0x12 is OK. After that, bit 0x04 maps to cover open and bit 0x20
     * to no paper, tested in that order, so a byte with both bits reports cover open. Other models
     * translate the Sunmi updatePrinterState code, and 5 or any unlisted code becomes
     * ERRO_DESCONHECIDO.
     */
    @Override
    public StatusImpressora statusImpressora() {
        try {
            if (iDevice == Dispositivo.K2) {
                byte[] buf = new byte[1];
                int ret = control.sendData(new byte[]{});
                ret = control.recvData(buf);
                if (ret == -1)
                    return StatusImpressora.ERRO_COMUNICACAO;

                if (buf[0] == 0x12) {
                    return StatusImpressora.OK;
                }
                if ((buf[0] & 0x04) == 0x04) {
                    return StatusImpressora.TAMPA_ABERTA;
                }
                if ((buf[0] & 0x20) == 0x20) {
                    return StatusImpressora.SEM_PAPEL;
                }
                return StatusImpressora.ERRO_DESCONHECIDO;
            } else {
                switch ( sunmiPrinterService.updatePrinterState() ) {
                    case 1:
                        return StatusImpressora.OK;
                    case 2:
                        return StatusImpressora.PREPARANDO_IMPRESSORA;
                    case 3:
                        return StatusImpressora.ERRO_COMUNICACAO;
                    case 4:
                        return StatusImpressora.SEM_PAPEL;
                    case 6:
                        return StatusImpressora.TAMPA_ABERTA;
                    case 7:
                        return StatusImpressora.ERRO_GUILHOTINA;
                    case 8:
                        return StatusImpressora.GUILHOTINA_RESTAURADA;
                    case 9:
                        return StatusImpressora.BLACK_MARK_NAO_ENCONTRADO;
                    case 505:
                        return StatusImpressora.IMPRESSORA_NAO_ENCONTRADA;
                    default:
                        return StatusImpressora.ERRO_DESCONHECIDO;
                }
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro ao consultar impressora");
        }
    }
    /**
     * Rejected on unknown, V2, K2 and V2_PRO. Other models open the drawer through the Sunmi
     * service, with remote errors mapped to -510.
     */
    @Override
    public void abrirGaveta() {

        if ((iDevice == Dispositivo.DESCONHECIDO)|| (iDevice == Dispositivo.V2)
                || (iDevice == Dispositivo.K2) || (iDevice == Dispositivo.V2_PRO))
            throw new TecToyException(-500, "Dispositivo não suportado");

        try {
            sunmiPrinterService.openDrawer(null);
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -510, "Erro ao abrir gaveta");
        }
    }

    /**
     * Same model exclusions as abrirGaveta. It returns the Sunmi drawer status and maps remote
     * errors to -511.
     */
    @Override
    public boolean gavetaAberta() {

        if ((iDevice == Dispositivo.DESCONHECIDO)||
                (iDevice == Dispositivo.V2)||
                (iDevice == Dispositivo.V2_PRO) ||
                (iDevice == Dispositivo.K2) )
            throw new TecToyException(-500, "Dispositivo não suportado");

        try {
            return sunmiPrinterService.getDrawerStatus();
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro ao ler gaveta");
        }
    }

    /**
     * First rejects unknown, V2, V2_PRO, D2S and D2_MINI with -500. T2S, T2_MINI and K2_MINI cut
     * through the Sunmi service, and the K2 sends its own sequence over USB. Any other model
     * reaches the final branch and gets -560.
     */
    @Override
    public void acionarGuilhotina() {

        if ((iDevice == Dispositivo.DESCONHECIDO)||
                (iDevice == Dispositivo.V2)||
                (iDevice == Dispositivo.V2_PRO) ||
                (iDevice == Dispositivo.D2S) ||
                (iDevice == Dispositivo.D2_MINI) )
            throw new TecToyException(-500, "Dispositivo não suportado");

        if( (Dispositivo.T2S == iDevice) ||
                (Dispositivo.T2_MINI == iDevice) ||
                (Dispositivo.K2_MINI == iDevice) ) {
            try {
                sunmiPrinterService.cutPaper(null);
            } catch (RemoteException e) {
                throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -560, "Erro ao acionar a guilhotina");
            }
        } else if (Dispositivo.K2 == iDevice) {
            // Four CR LF pairs advance the paper, then 0x1B 0x6D (ESC m) is the ESC/POS cut
            // command; the sendData result is not checked.
            byte[] cmd = new byte[10];
                cmd[0] = 0x0D ; cmd[1] = 0x0A ; cmd[2] = 0x0D ; cmd[3] = 0x0A;
                cmd[4] = 0x0D ; cmd[5] = 0x0A ; cmd[6] = 0x0D ; cmd[7] = 0x0A;
                cmd[8] = 0x1B ; cmd[9] = 0x6D;
            this.control.sendData(cmd);
        } else {
            throw new TecToyException(-560, "Erro ao acionar a guilhotina");
        }
    }
    /* Fim das funções genericas da classe de impressão */


    @Override
    public void escreveDisplay(@NonNull String textBottom) {
        // Only the T2_MINI has the customer display. Other models get -500, which passes through
        // because only RemoteException is caught.
        try {
            if (iDevice == Dispositivo.T2_MINI) {
                sunmiPrinterService.sendLCDString(textBottom, null);
            } else {
                throw new TecToyException(-500, "Dispositivo não suportado");
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -512, "Erro ao escrever no display");
        }
    }
    @Override
    public void escreveDisplay(@NonNull String textTop, @NonNull String textBottom) {
        // Sends both strings, one per display line, in a single Sunmi call; T2_MINI only.
        try {
            if (iDevice == Dispositivo.T2_MINI) {
                sunmiPrinterService.sendLCDDoubleString(textTop, textBottom, null);
            } else {
                throw new TecToyException(-500, "Dispositivo não suportado");
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -512, "Erro ao escrever no display");
        }
    }
    @Override
    public void limparDisplay(){
        // T2_MINI only; it sends LCD command code 4 through the Sunmi service.
        try {
            if (iDevice == Dispositivo.T2_MINI) {
                sunmiPrinterService.sendLCDCommand(4);
            } else {
                throw new TecToyException(-500, "Dispositivo não suportado");
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -512, "Erro ao escrever no display");
        }
    }
    @Override
    public void qrCodeDisplay(@NonNull String text) {
        // T2_MINI only. Text longer than 105 characters gets -521 and empty text gets -520, with
        // the length checked first. Otherwise the text is encoded as a 55x40 QR bitmap and sent to
        // the display. encodeAsBitmap returns null when ZXing rejects the input.
        try {
            if (iDevice == Dispositivo.T2_MINI) {
                if (text.length() > 105)
                    throw new TecToyException(-521, "Conteudo do QrCode deve ter no máximo 105 caracteres");

                if (text.isEmpty())
                    throw new TecToyException(-520, "Conteudo não informado");

                Bitmap bitmap = encodeAsBitmap(text, 55, 40);
                sunmiPrinterService.sendLCDBitmap(bitmap, null);
            } else {
                throw new TecToyException(-500, "Dispositivo não suportado");
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -512, "Erro ao escrever no display");
        }
    }
    @Override
    public void bmpDisplay(@NonNull Bitmap bitmap) {
        // Accepts bitmaps up to 128 wide and 40 high. Each dimension is checked on its own with
        // the same -521 message.
        try {
            if (iDevice == Dispositivo.T2_MINI) {
                //Image should be less than 128*40
                if (bitmap.getWidth() > 128)
                    throw new TecToyException(-521, "Bitmap deve ter no máximo 128x40");

                if (bitmap.getHeight() > 40)
                    throw new TecToyException(-521, "Bitmap deve ter no máximo 128x40");

                sunmiPrinterService.sendLCDBitmap(bitmap, null);
            } else {
                throw new TecToyException(-500, "Dispositivo não suportado");
            }
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -512, "Erro ao escrever no display");
        }
    }

    /**
     * Delegates to the scanner helper without the -530 check the other scanner methods make, so on
     * models without a scanner this throws a NullPointerException.
     */
    @Override
    public void configLeitor() {
        this.scanner.configLeitor();
    }
    /**
     * On the K2 it scans the attached USB devices first. For each device whose product and vendor
     * pair appears in the whitelist, it broadcasts a scanner-settings intent with the device name
     * and ids, then starts scanning. Other models need a scanner and get -530 without one.
     */
    @Override
    public void iniciarScanner(@NonNull TecToyScannerCallback callback) {
        try {
            if(this.iDevice == Dispositivo.K2){
                ArrayList<String> whiteList = new ArrayList<>(Arrays.asList(
                        "",
                        "",
                        "",
                        ""));
                UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
                for (Map.Entry<String, UsbDevice> entry : manager.getDeviceList().entrySet()) {
                    int productId = entry.getValue().getProductId();
                    int vendorId = entry.getValue().getVendorId();
                    // Entries are matched as the decimal product id, a comma and the decimal
                    // vendor id, in that order.
                    if (whiteList.contains(productId + "," + vendorId)) {
                        Intent intent = new Intent();
                        intent.setAction("com.sunmi.scanner.ACTION_BAR_DEVICES_SETTING");
                        intent.putExtra("name", entry.getValue().getDeviceName());
                        intent.putExtra("pid", productId);
                        intent.putExtra("", vendorId);
                        intent.putExtra("type", 2);
                        intent.putExtra("toast", false);
                        ctx.sendBroadcast(intent);
                    }
                }
                this.scanner.iniciarScan(callback, this.iDevice);
            }else{
                if (this.scanner == null)
                    throw new TecToyException(-530, "Dispositivo não possui scanner");

                this.scanner.iniciarScan(callback, this.iDevice);
            }
        } catch (TecToyException ex) {
            throw ex;
        }
    }
    /**
     * Returns the helper's scanner model, or throws -530 when the device has no scanner.
     */
    @Override
    public String modeloScanner() {
        try {
            if (this.scanner == null)
                throw new TecToyException(-530, "Dispositivo não possui scanner");

            return this.scanner.modeloScanner();
        } catch (TecToyException ex) {
            throw ex;
        }
    }
    /**
     * Stops the scan started by iniciarScanner; -530 when the device has no scanner.
     */
    @Override
    public void pararScanner() {
        try {
            if (this.scanner == null)
                throw new TecToyException(-530, "Dispositivo não possui scanner");

            this.scanner.pararScan();
        } catch (TecToyException ex) {
            throw ex;
        }
    }

    /**
     * Opens a blocking TCP connection to the scale on the calling thread and keeps its streams for
     * the other scale methods. A blank address or port gets -560, and a failed host lookup or
     * connection gets -561.
     */
    @Override
    public void iniciarBalanca(String enderecoIP, String porta) {
        try {

            if (enderecoIP.trim().length() == 0 || porta.trim().length() == 0)
                throw new TecToyException(-560, "Erro ao iniciar comunicação com balança");

            // Integer.parseInt throws NumberFormatException for a non-numeric port. That exception
            // is not one of the caught types, so it reaches the caller as is.
            socket = new Socket(enderecoIP, Integer.parseInt(porta));
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
        } catch (TecToyException e) {
            throw e;
        } catch (UnknownHostException e) {
            throw new TecToyException(-561, "Erro ao iniciar comunicação com balança");
        } catch (IOException e) {
            throw new TecToyException(-561, "Erro ao iniciar comunicação com balança");
        }
    }

    public String infoBalanca() {
        return null;
    }

    /**
     * Needs iniciarBalanca first (-561 otherwise) and accepts only the unit codes 2, 3 and 8 (-563
     * otherwise). It builds a tab-separated record of PLU, barcode, tare, unit and validity, then
     * the upper-cased description with padding tabs and the price, then the description again. The
     * record is written in the platform default charset. No reply is read, and write failures
     * become -563.
     */
    @Override
    public void cadProdutoBalanca(String plu, String descricao, String preco,
                                  String codigoBarras, String tara, String unidadeMedida,
                                  String validadeDias) {
        String cadastroProduto = "";
        try {

            if (socket == null || output == null)
                throw new TecToyException(-561, "Comunicação com balança não iniciada");

            if (!"2".equals(unidadeMedida) && !"3".equals(unidadeMedida) && !"8".equals(unidadeMedida))
                throw new TecToyException(-563, "Unidade informada não suportada");

            cadastroProduto+= plu + "\t";
            cadastroProduto+= codigoBarras + "\t";
            cadastroProduto+= tara + "\t";
            cadastroProduto+= unidadeMedida + "\t";
            cadastroProduto+= validadeDias + "";
            cadastroProduto+= descricao.toUpperCase() + "\t\t\t\t\t\t" +
                    preco + "";
            cadastroProduto+= "" + descricao +
                    "";


            byte[] dados = (cadastroProduto + "").getBytes();
            output.write(dados);
            output.flush();

        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-563, "Erro ao enviar comando para a balança");
        }
    }
    /**
     * Sends a request, reads once into a 1024-byte buffer, splits the trimmed text on tabs and
     * reorders the first six fields. For example, a\tb\tc\td\te\tf becomes c-b-a d:e:f. The loop
     * always ends on its first pass. A reply with fewer than six fields throws an unchecked
     * IndexOutOfBoundsException that is not mapped.
     */
    @Override
    public String dataHoraBalanca() {
        String retorno = "";

        try {

            if (socket == null || output == null)
                throw new TecToyException(-561, "Comunicação com balança não iniciada");

            byte[] dados = ("").getBytes();
            output.write(dados);
            output.flush();

            String valorRecebido = "";
            while (true) {
                try {

                    byte[] buffer = new byte[1024];
                    // A single read returns whatever has arrived so far. Unused buffer bytes stay
                    // zero and decode to NUL characters, which trim removes from the end.
                    input.read(buffer);
                    valorRecebido = new String(buffer);
                    valorRecebido = valorRecebido.trim().replaceAll("", "");

                    valorRecebido.replaceAll("", "");


                    List<String> items = Arrays.asList(valorRecebido.split("\t"));

                    retorno = items.get(2) + "-" + items.get(1) + "-" + items.get(0) + " " +
                            items.get(3) + ":" + items.get(4) + ":" + items.get(5);
                    break;
                } catch (IOException ex) {
                    throw ex;
                }

            }

        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-563, "Erro ao enviar comando para a balança");
        }

        return retorno;
    }
    /**
     * Uses the same request-and-read pattern. The first six tab-separated fields are parsed as
     * decimal integers and joined as lowercase hex with colons, so 0\t26\t171\t1\t2\t255 gives
     * 0:1a:ab:1:2:ff. Values below 16 are not zero-padded. Non-numeric fields throw
     * NumberFormatException and missing fields throw IndexOutOfBoundsException; neither is mapped.
     */
    @Override
    public String macBalanca() {
        String retorno = "";

        try {

            if (socket == null || output == null)
                throw new TecToyException(-561, "Comunicação com balança não iniciada");

            byte[] dados = ("").getBytes();
            output.write(dados);
            output.flush();

            String valorRecebido = "";
            while (true) {
                try {

                    byte[] buffer = new byte[1024];
                    input.read(buffer);
                    valorRecebido = new String(buffer);
                    valorRecebido = valorRecebido.trim().replaceAll("", "");
                    valorRecebido.replaceAll("\t\r\nEND\tMAC", "");

                    List<String> items = Arrays.asList(valorRecebido.split("\t"));

                    retorno = Integer.toHexString(Integer.parseInt(items.get(0))) + ":" +
                            Integer.toHexString(Integer.parseInt(items.get(1))) + ":" +
                            Integer.toHexString(Integer.parseInt(items.get(2))) + ":" +
                            Integer.toHexString(Integer.parseInt(items.get(3))) + ":" +
                            Integer.toHexString(Integer.parseInt(items.get(4))) + ":" +
                            Integer.toHexString(Integer.parseInt(items.get(5)));
                    break;
                } catch (IOException ex) {
                    throw ex;
                }

            }

        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-563, "Erro ao enviar comando para a balança");
        }

        return retorno;
    }

    /**
     * Opens the serial scale link, sends the single byte 0x05 and parses one read into a map with
     * the keys peso and estabilizado. estabilizado is true when the extracted status segment
     * contains an asterisk. The map goes to the callback, empty if nothing was read, and the link
     * is then closed. Any exception, even from the callback, becomes -564 with its message, and in
     * that case the close is skipped.
     */
    @Override
    public void lerPeso(TectoyBalancaCallback callback) {
        HashMap<String, String> retorno = new HashMap<>();
        try {
            setBalancaCallback(callback);
            balancaUranoComunicacao.open(this.ctx);

            balancaUranoComunicacao.write(new byte[]{0x05});
            byte[] dados = balancaUranoComunicacao.read(1);
            if (dados.length > 0) {
                String valor = new String(dados);
                String peso = valor.substring(valor.indexOf("PESO") + 5, valor.indexOf("") + 1);
                String estabilizado = valor.substring(valor.indexOf("") + 1, valor.indexOf("PESO") + 1);
                int estabilidade = estabilizado.indexOf("*");
                retorno.put("peso", peso.trim());
                if (estabilidade > -1)
                    retorno.put("estabilizado", String.valueOf(true));
                else
                    retorno.put("estabilizado", String.valueOf(false));
            }

            balancaCallback.retornaPeso(retorno);
            balancaUranoComunicacao.close();
        } catch (Exception e) {
            throw new TecToyException(-564, e.getMessage());
        }
    }

    /**
     * Always returns true unless a RemoteException occurs, which is mapped to -511. On the K2 it
     * sends the mode-32 raster bytes from printBitmap, some line feeds and one more raw command
     * over USB, ignoring the sent counts. Other models print the bitmap through the Sunmi service
     * and send a raw command. They then cut the paper, except on V2, V2_PRO, D2S and D2_MINI.
     */
    @Override
    public boolean imprimirImagem(Bitmap bitmap) {
        try {
            byte[] data = printBitmap(bitmap, 32);

            if (iDevice == Dispositivo.K2) {
                control.sendData(data);
                control.sendData("\n \n \n".getBytes());
                control.sendData(new byte[]{});
            } else {
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.sendRAWData("".getBytes(), null);
                if (iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO ||
                        iDevice == Dispositivo.D2S || iDevice == Dispositivo.D2_MINI) {

                    Log.i("TECTOY", "nao faz acionamento de guilhotina");
                } else {
                    sunmiPrinterService.cutPaper(null);
                }
            }
            return true;
        } catch (RemoteException e) {
            throw RemoteExceptionMapper.fromRemoteException(e, "TECTOY", -511, "Erro ao realizar impressao");
        }
    }

    /**
     * Meant for the activity's onNewIntent. It runs the intent through readFromIntent, which
     * reports the content to nfcCallback and stores the tag, then stores the tag again for
     * ACTION_TAG_DISCOVERED. Read errors are only logged.
     */
    @Override
    public void newIntent(Intent intent) {
        try {
            readFromIntent(intent);
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            }
        } catch (IOException | android.nfc.FormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Enables foreground dispatch with null filters and tech lists, so every discovered tag is
     * delivered to this activity's pending intent while it is in front. It needs nfcAdapter from
     * iniciarNFC, and the catch only rethrows.
     */
    @Override
    public void onResume(Activity activity, PendingIntent pendingIntent){
        try {
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        } catch (TecToyException ex) {
            throw ex;
        }
    }

    /**
     * Pairs with onResume. Android requires foreground dispatch to be disabled before the activity
     * leaves the foreground, and this also needs nfcAdapter to be set.
     */
    @Override
    public void onPause(Activity activity){
        try {
            nfcAdapter.disableForegroundDispatch(activity);
        } catch (TecToyException ex) {
            throw ex;
        }
    }

    /**
     * Writes a text record to the last tag taken from an intent. Unknown and K2 models get -500, a
     * missing tag -542, and every write failure, including a tag that has already left the field,
     * -543.
     */
    @Override
    public void escreverNFC(String content) {
        try {

            if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.K2)
                throw new TecToyException(-500, "Dispositivo não suportado");

            if (tag == null)
                throw new TecToyException(-542, "Tag/Cartão/Etiqueta NFC não encontrada");

            writeNFC(content, tag);
        } catch (TecToyException e) {
            throw e;
        } catch (IOException e) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        } catch (android.nfc.FormatException e) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        } catch (Exception e) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        }
    }

    //Controle K2
    private ConnectCallback USBCommcallback = new ConnectCallback() {
        // The outcome of the K2 USB printer connection is only logged; the print methods use
        // control either way.
        @Override
        public void onSuccess() {
            Log.d("TECTOY", "Comunicação iniciada com sucesso");

        }

        @Override
        public void onfailed() {
            Log.e("TECTOY", "Erro ao iniciar comunicação");
        }
    };

    /**
     * Builds IStateLamp from the binder the way an AIDL Stub.asInterface does: a local object of
     * the right type is used directly, otherwise a Proxy wraps the remote binder. It writes the
     * static stateLamp, so the latest binding serves every instance.
     */
    private ServiceConnection conLed = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            int stubCode = IStateLamp.Stub.code;
            stateLamp = (iBinder == null ? null : (iBinder.queryLocalInterface("com.sunmi.statuslampmanager.IStateLamp") instanceof IStateLamp ? (IStateLamp) iBinder.queryLocalInterface("com.sunmi.statuslampmanager.IStateLamp") : new IStateLamp.Stub.Proxy(iBinder)));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            stateLamp = null;
        }
    };

    /**
     * When the card service connects, it derives IDCardServiceAidl from the binder the same way
     * conLed does and asks it for the MiFare interface. It starts the polling thread only if an
     * NFC callback was already stored, and every such connect starts another thread. Exceptions
     * are only logged.
     */
    private ServiceConnection mConnectionK2 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("TECTOY", "Serviço NFC K2 iniciado");
            try {
                int stubCode = IDCardServiceAidl.Stub.code;

                mIdCardService = (service == null ? null : (service.queryLocalInterface("com.sunmi.idcardservice.IDCardServiceAidl") instanceof IDCardServiceAidl ? (IDCardServiceAidl) service.queryLocalInterface("com.sunmi.idcardservice.IDCardServiceAidl") : new IDCardServiceAidl.Stub.Proxy(service)));
                Log.d("TECTOY", "NFC K2 id card conectado");
                if (mIdCardService != null) {
                    mMifareService = mIdCardService.getMifareCard();
                    Log.d("TECTOY", " NFC K2 solicitando Mifare card");
                    if (nfcCallback != null){
                        leituraNFCK2();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("TECTOY", "service disconnect.");
            // Both handles are cleared on disconnect, so the rf* methods fail until the service
            // binds again.
            mMifareService = null;
            mIdCardService = null;
        }
    };
    //Fim Controle K2




}
