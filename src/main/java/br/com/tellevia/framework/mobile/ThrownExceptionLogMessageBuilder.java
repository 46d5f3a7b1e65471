package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/** Linha de log do erro relancado ao chamador. */
public final class ThrownExceptionLogMessageBuilder {

    public static String build(TelleviaException e, StringBuilder sb, String fim) {
        return ErrorLogAppenderRethrow.format(e, sb, fim);
    }
}
