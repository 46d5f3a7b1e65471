/*
 * Lists the device functions offered to the app: NFC, labels, printing, cutter and drawer,
 * customer display, status LED, scanner, scale, depth camera, face recognition and contactless
 * card calls. Callers depend only on these signatures, not on how the functions are carried out.
 */
package br.com.brirelor.tectoy.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import br.com.brirelor.tectoy.CorLed;
import br.com.brirelor.tectoy.StatusImpressora;
import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;
import br.com.brirelor.tectoy.TecToyNfcCallback;
import br.com.brirelor.tectoy.TecToyReconhecimentoFacialCallback;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import br.com.brirelor.tectoy.TectoyBalancaCallback;

/*
* Funções do dispositivo TecToy oferecidas pela classe TecToy (implementação: TecToyService)
* */
public interface TecToyServices {
    void iniciarNFC(TecToyNfcCallback callback, Intent intent);
    void iniciarNFC();
    void posicionarEtiqueta();
    void finalEtiqueta();
    void imprimirQrCode(String data, String level, int width);
    void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback);
    /**
     * Face recognition answers through its callback; registration returns nothing and takes no
     * callback.
     */
    void enviarImagemBiometria(Bitmap bitmap, TecToyReconhecimentoFacialCallback callback);
    void cadastrarImagemBiometria(Bitmap bitmap, String userData, String groups);
    void desligarLedStatus();
    void ligarLedStatus(CorLed corLed);
    void loopLigarStatus(CorLed corLed, int tempo);
    /**
     * The rf and card calls return an int and pass data through caller-owned arrays, so those
     * arrays must be allocated before the call.
     */
    int rfhalt();
    int getCPUCardState(byte[] ret);
    int rfCard(byte[] psSak, byte[] uid);
    int rfAuthEntication(int iSec, byte[] pPassword);
    int rfRead(int iAddr, byte[] pBlock);
    int rfWrite(int iAddr, byte[] pBlock);
    int rfReadVal(int iAddr, int[] pValue);
    int rfInitVal(int iAddr, int iValue);
    int rfIncrement(int iAddr, int iValue);
    int rfDecrement(int iAddr, int iValue);
    int readNAN(int blockNum, byte[] key, byte[] keyId, byte[] nanData);
    int readSBInfo(byte[] sbVer, byte[] sbLayer);
    int getEMID(byte[] ret, byte[] modelName);
    int beep(int time);
    /**
     * The two imprimir overloads take text or raw bytes, and both report success as a boolean.
     */
    boolean imprimir(String textoImpressao);
    void imprimirBMP(String path);
    boolean imprimir(byte[] printData);
    StatusImpressora statusImpressora();
    void abrirGaveta();
    boolean gavetaAberta();
    void acionarGuilhotina();
    /**
     * escreveDisplay is overloaded by parameter count: textBottom alone, or textTop together with
     * textBottom.
     */
    void escreveDisplay(String textBottom);
    void escreveDisplay(String textTop, String textBottom);
    void limparDisplay();
    void qrCodeDisplay(String text);
    void bmpDisplay(Bitmap bitmap);
    void configLeitor();
    void iniciarScanner(TecToyScannerCallback callback);
    String modeloScanner();
    void pararScanner();
    /**
     * The scale address and port arrive here as strings, while BalancaUranoComunicacao.setEndereco
     * takes the port as an int.
     */
    void iniciarBalanca(String enderecoIP, String porta);
    void cadProdutoBalanca(String plu, String descricao, String preco, String codigoBarras, String tara, String unidadeMedida, String validadeDias);
    String dataHoraBalanca();
    String macBalanca();
    /**
     * The weight comes back through the callback as a map, not as a return value.
     */
    void lerPeso(TectoyBalancaCallback callback);
    boolean imprimirImagem(Bitmap bitmap);
    void newIntent(Intent intent);
    void onResume(Activity activity, PendingIntent pendingIntent);
    void onPause(Activity activity);
    void escreverNFC(String content);
}
