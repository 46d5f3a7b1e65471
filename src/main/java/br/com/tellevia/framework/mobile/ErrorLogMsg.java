package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/** Linha de log do erro devolvido como codigo (TRATAEXCECAO=FALSE). */
public class ErrorLogMsg {

    public static String format(TelleviaException e, StringBuilder sb, String fim) {
        return sb.append(e.toStringErrorCode()).append(fim).toString();
    }
}
