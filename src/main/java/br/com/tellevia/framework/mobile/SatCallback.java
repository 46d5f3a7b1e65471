package br.com.tellevia.framework.mobile;

/** Recebe do framework a resposta do SAT a venda e ao cancelamento. */
public interface SatCallback {

    void XmlRetorno(String retorno);
}
