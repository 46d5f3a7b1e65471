package br.com.tellevia.framework.mobile.exception;

/** Falha de comunicacao com o dispositivo (codigo -1: quem chama tenta de novo). */
public class TelleviaComunicacaoException extends TelleviaException {

    public TelleviaComunicacaoException(String msg) {
        super(-1, msg);
    }
}
