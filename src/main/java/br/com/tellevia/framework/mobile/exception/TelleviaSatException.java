package br.com.tellevia.framework.mobile.exception;

/** Erro devolvido pelo SAT ou na montagem do CF-e. */
public class TelleviaSatException extends TelleviaException {

    public TelleviaSatException(int code, String msg) {
        super(code, msg);
    }
}
