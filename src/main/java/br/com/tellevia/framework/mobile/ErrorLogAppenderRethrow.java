package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/** Linha de log do erro relancado ao chamador. */
public class ErrorLogAppenderRethrow {

    public static String format(TelleviaException e, StringBuilder sb, String fim) {
        return sb.append(e.toStringStackTrace()).append(fim).toString();
    }
}
