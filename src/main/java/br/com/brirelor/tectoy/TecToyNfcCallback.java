package br.com.brirelor.tectoy;

public interface TecToyNfcCallback {
    /** Texto lido da tag/cartão NFC. */
    void retornarValor(String valor);
}
