package br.com.tellevia.framework.mobile.exception;

/** Erro na comunicacao com o web service fiscal. */
public class TelleviaWebServiceException extends TelleviaException {

    public TelleviaWebServiceException(String msg) {
        super(-1, msg);
    }
}
