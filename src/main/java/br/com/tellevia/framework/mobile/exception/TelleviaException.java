/*
 * Carries an integer return code along with the message of an unchecked exception. It can render
 * the error as "code: message" or as the full printed stack trace.
 */
package br.com.tellevia.framework.mobile.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Erro do framework: leva o codigo de retorno que os metodos publicos devolvem
 * quando TRATAEXCECAO=FALSE.
 */
public class TelleviaException extends RuntimeException {

    private final int code;

    public TelleviaException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * The one-argument form uses code -1, the same code the communication and web service
     * subclasses pass.
     */
    public TelleviaException(String msg) {
        this(-1, msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }

    public String toStringErrorCode() {
        return code + ": " + getMessage();
    }

    public String toStringStackTrace() {
        StringWriter sw = new StringWriter();
        printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
