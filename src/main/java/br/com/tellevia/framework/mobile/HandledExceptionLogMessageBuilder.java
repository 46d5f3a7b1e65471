package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/** Linha de log do erro devolvido como codigo (TRATAEXCECAO=FALSE). */
public final class HandledExceptionLogMessageBuilder {

    public static String build(TelleviaException e, StringBuilder sb, String fim) {
        return ErrorLogMsg.format(e, sb, fim);
    }
}
