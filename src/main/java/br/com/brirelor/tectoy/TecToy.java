package br.com.brirelor.tectoy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import br.com.brirelor.tectoy.service.TecToyService;
import br.com.brirelor.tectoy.service.TecToyServices;

/**
 * Thin wrapper over the service chosen at construction. Each TecToyException is caught only to be
 * rethrown unchanged, so callers receive it exactly as the service threw it.
 */
public class TecToy {
    private final TecToyServices service;
    public TecToy(@NonNull Dispositivo dispositivo, @NonNull Context context) {
        // If the service cannot be built, the exception propagates and no TecToy object exists.
        // This keeps service final and non-null in every instance.
        try {
            service = new TecToyService(context, dispositivo);
        } catch (TecToyException e) {
            throw e;
        }
    }

    /**
     * Metodo para redimencionar uma imagem antes de ser imprimida.
     * @param bitmap Bitmap
     * @return Bitmap redimencionado
     */
    private Bitmap scaleImage(Bitmap bitmap) {
        int width        = bitmap.getWidth();
        int height       = bitmap.getHeight();
        // Rounds the width up to the next multiple of 8. For example, 380 becomes 384, and 384
        // stays 384, so a width already divisible by 8 is kept as is.
        int newWidth     = ((width + 7) / 8) * 8;
        float ratioBitmap    = (float)newWidth / (float)width;
        float scaleFactor = ratioBitmap;
        Matrix matrix = new Matrix();
        // Stretches only horizontally; the height stays the same, and filtering is enabled for the
        // resampled pixels.
        matrix.postScale(scaleFactor, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * FUNCIONALIDADE: O metodo permite iniciar a captura dos dados do NFC.
     *
     * @param intent       Intent do activity que deve receber os dados filtrados do NFC.
     * @param nfcCallbacks Callback para nofificar quando o NFC retorna a resposta
     */
    public void iniciarNFC(Intent intent, TecToyNfcCallback nfcCallbacks) {
        // The service takes the callback first, so the argument order is swapped here.
        service.iniciarNFC(nfcCallbacks, intent);
    }

    /**
     * FUNCIONALIDADE: O metodo permite iniciar a captura dos dados do NFC.
     */
    public void iniciarNFC() {
        service.iniciarNFC();
    }

    /**
     * Metodo para obter o status da impressora
     * @return retorna o status da impressora
     */
    public StatusImpressora statusImpressora() {
        return service.statusImpressora();
    }

    /**
     * Metodo para imprimir um BMP.
     * @param path do bitmap
     */
    public void imprimirBMP(String path) {
        try{
            service.imprimirBMP(path);
        }catch (TecToyException e){
            throw e;
        }

    }

    /**
     * Metodo utilizado para controlar a capturar das tags.
     * @param intent Intent recebido pelo activity
     */
    public void onNewIntentNFC(Intent intent) {
        try{
            service.newIntent(intent);
        }catch (TecToyException e){
            throw e;
        }

    }

    /**
     * Metodo utilizado quando p app entrar em segundo plano.
     * @param activity Activity que entra em segundo plano
     */
    public void onPauseNFC(Activity activity) {
        try{
            service.onPause(activity);
        }catch (TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para iniciar ou recuperar a instancia dos recursos do Adaptador NFC quando o activity voltar a primeiro plano.
     * @param activity Activity que deve ser controlado pelo NFC dependendo do uso.
     * @param pendingIntent Pending intent do activity que deve ser controlado pelo NFC dependendo do uso.
     */
    public void onResumeNFC(Activity activity, PendingIntent pendingIntent) {

        try{
            service.onResume(activity, pendingIntent);
        }catch (TecToyException e){
            throw e;
        }

    }

    /**
     * Metodo para gravar uma tag do tipo NFC.
     *
     * @param texto texto a gravar
     */
    public void escreverNFC(String texto) {
        try{
            service.escreverNFC(texto);
        }catch (TecToyException e){
            throw e;
        }

    }

    /**
     * port and baudrate are forwarded as Strings, with no parsing or checking here.
     */
    public void iniciarBalanca(String port, String baudrate) {
        try {
            service.iniciarBalanca(port, baudrate);
        }catch (TecToyException e){
            throw e;
        }
    }

    public String dataHoraBalanca() {
        try{
            return service.dataHoraBalanca();
        }catch (TecToyException e){
            throw e;
        }
    }

    public String macBalanca() {
        try {
            return service.macBalanca();
        }catch (TecToyException e){
            throw e;
        }

    }

    /**
     * All product values are forwarded as raw Strings; no parsing or format check happens in this
     * method.
     */
    public void cadProdutoBalanca(String capacidade, String minimo, String maxima, String preco, String tara, String tipo, String validade) {
        try{
            service.cadProdutoBalanca(capacidade, minimo, maxima, preco, tara, tipo, validade);
        }catch(TecToyException e){
            throw e;
        }
    }

    public void lerPeso(TectoyBalancaCallback callback) {
        try {
            service.lerPeso(callback);
        }catch (TecToyException e ){
            throw e;
        }
    }

    /**
     * Metodo para acionar a guilhotina.
     */
    public void acionarGuilhotina() {
        try {
            service.acionarGuilhotina();
        }catch (TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para posicionar a etiqueta.
     */
    public void posicionarEtiqueta() {
        try {
            service.posicionarEtiqueta();
        }catch (TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para finalizar a etiqueta.
     */
    public void finalEtiqueta() {
        try {
            service.finalEtiqueta();
        }catch(TecToyException e){
            throw e;
        }
    }

    public void abrirGaveta() {
        try {
            service.abrirGaveta();
        }catch (TecToyException e){
            throw e;
        }
    }

    public boolean gavetaAberta() {
        try {
            return service.gavetaAberta();
        }catch(TecToyException e){
            throw e;
        }
    }


    /**
     * Metodo para escrever em uma linha no display.
     * @param texto texto da linha
     */
    public void escreveDisplay(@NonNull String texto) {
        // @NonNull is only an annotation with no runtime check, so a null still reaches the
        // service unchanged.
        try{
            service.escreveDisplay(texto);
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para escrever duas linhas no display.
     * @param linha1 primeira linha
     * @param linha2 segunda linha
     */
    public void escreveDisplay(@NonNull String linha1, @NonNull String linha2) {
        try{
            service.escreveDisplay(linha1, linha2);
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para limpa o display.
     */
    public void limparDisplay() {
        try {
            service.limparDisplay();
        }catch (TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para escrever um QrCode no display.
     * @param qrCode conteudo do QrCode
     */
    public void qrCodeDisplay(@NonNull String qrCode) {
        try{
            service.qrCodeDisplay(qrCode);
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para escrever uma imagem no display.
     * @param bitmap imagem
     */
    public void bmpDisplay(@NonNull Bitmap bitmap) {
        try{
            service.bmpDisplay(bitmap);
        }catch(TecToyException e){
            throw e;
        }
    }

    public void iniciarScanner(@NonNull TecToyScannerCallback callback) {
        try{
            service.iniciarScanner(callback);
        }catch(TecToyException e){
            throw e;
        }
    }

    public String modeloScanner() {
        try{
            return service.modeloScanner();
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo que aplica configurações dependendo do modelo do leitor.
     */
    public void configLeitor() {
        // No try block here, but exceptions propagate to the caller the same way as in the wrapped
        // methods.
        service.configLeitor();
    }

    /**
     * Metodo para imprimir via ESCPOS
     * @param escCommand comando ESCPOS
     */
    public void imprimir(@NonNull String escCommand) {
        try{
            service.imprimir(escCommand);
        }catch(TecToyException e ){
            throw e;
        }
    }

    /**
     * Metodo para imprimir via ESCPOS.
     * @param escCommand comando ESCPOS
     */
    public void imprimir(@NonNull byte[] escCommand) {
        try{
            service.imprimir(escCommand);
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * Metodo para imprimir um QrCode
     *
     * @param content conteudo do QrCode
     * @param label rotulo
     * @param size tamanho
     */
    public void imprimirQrCode(String content, String label, int size) {
        // size is forwarded unchecked.
        try{
            service.imprimirQrCode(content, label, size);
        }catch(TecToyException e){
            throw e;
        }

    }

    public void pararScanner() {
        try{
            service.pararScanner();
        }catch(TecToyException e)
        {
            throw e;
        }
    }

    /**
     * Metodo para imprimir uma imagem bmp.
     *
     * @param imagePath caminho da imagem
     * @return resultado da impressao
     */
    public boolean imprimirImagem(String imagePath) {

        Bitmap mBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 160;
        options.inDensity       = 160;
        try {
            // decodeFile returns null when the file is missing or cannot be decoded; in that case
            // nothing is printed and false is returned. The resized
            // copy, not the decoded original, is what reaches the service.
            Bitmap decoded = BitmapFactory.decodeFile(imagePath);
            if (decoded == null) {
                return false;
            }
            mBitmap = scaleImage(decoded);
            return service.imprimirImagem(mBitmap);
        }catch(TecToyException e){
            throw e;
        }
    }

    public void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback) {
        try{
            service.iniciarCameraProfundidade(callback);
        }catch(TecToyException e)
        {
            throw e;
        }
    }

    /**
     * Metodo para enviar uma imagem para o leitor facial reconhece. o resultado retorna no callback
     * @param bmp imagem
     * @param callback callback do resultado
     */
    public void enviarImagemBiometria(Bitmap bmp, TecToyReconhecimentoFacialCallback callback) {
        try{
            service.enviarImagemBiometria(bmp, callback);
        }catch(TecToyException e)
        {
            throw e;
        }
    }

    public void cadastrarImagemBiometria(Bitmap bitmap, String onetimeID, String faceBook) {
        try{
            service.cadastrarImagemBiometria(bitmap, onetimeID, faceBook);
        }catch(TecToyException e){
            throw e;
        }
    }

    public void desligarLedStatus() {
        try{
            service.desligarLedStatus();
        }catch(TecToyException e){
            throw e;
        }
    }

    public void ligarLedStatus(CorLed cor) {
        try{
            service.ligarLedStatus(cor);
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * count is passed as given, with no lower or upper bound enforced here.
     */
    public void loopLigarStatus(CorLed cor, int count) {
        try{
            service.loopLigarStatus(cor, count);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfhalt() {
        try{
            return service.rfhalt();
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * Arrays are passed by reference, not copied, so anything the service writes into them is
     * visible to the caller after return. The same holds for every array parameter below.
     */
    public int getCPUCardState(byte[] recebido) {
        try{
            return service.getCPUCardState(recebido);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfCard(byte[] bufCardType, byte[] bufCardSnr) {
        try{
            return service.rfCard(bufCardType, bufCardSnr);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfAuthEntication(int keyType, byte[] bufKey) {
        try{
            return service.rfAuthEntication(keyType, bufKey);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfRead(int mblock, byte[] recebido) {
        try{
            return service.rfRead(mblock, recebido);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfWrite(int mblock, byte[] bufVal) {
        try{
            return service.rfWrite(mblock, bufVal);
        }catch(TecToyException e){
            throw e;
        }
    }

    /**
     * The int[] is shared with the service in the same way, without a copy.
     */
    public int rfReadVal(int mblock, int[] recebido) {
        try{
            return service.rfReadVal(mblock, recebido);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfInitVal(int mblock, int bufVal) {
        try{
            return service.rfInitVal(mblock, bufVal);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfIncrement(int mblock, int bufVal) {
        try{
            return service.rfIncrement(mblock, bufVal);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int rfDecrement(int mblock, int bufVal) {
        try{
            return service.rfDecrement(mblock, bufVal);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int readNAN(int tipo, byte[] cartaoHex, byte[] buf, byte[] send_len) {
        try{
            return service.readNAN(tipo, cartaoHex, buf, send_len);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int readSBInfo(byte[] recebido, byte[] send) {
        try{
            return service.readSBInfo(recebido, send);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int getEMID(byte[] cartao, byte[] buf) {
        try{
            return service.getEMID(cartao, buf);
        }catch(TecToyException e){
            throw e;
        }
    }

    public int beep(int count) {
        try{
            return service.beep(count);
        }catch(TecToyException e){
            throw e;
        }
    }

}
