package br.com.tellevia.framework.mobile.exception;

/** Erro na resposta de um comando de impressora fiscal (ECF). */
public class TelleviaECFException extends TelleviaException {

    public TelleviaECFException(int code, String msg) {
        super(code, msg);
    }
}
