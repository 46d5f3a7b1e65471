package br.com.brirelor.tectoy;

public interface TecToyScannerCallback {
    /** Código lido pelo leitor. */
    void retornarValor(String valor);
}
