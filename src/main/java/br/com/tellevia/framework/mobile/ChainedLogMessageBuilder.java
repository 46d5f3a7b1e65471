package br.com.tellevia.framework.mobile;

/** Conclui o texto em montagem com duas partes. */
public final class ChainedLogMessageBuilder {

    public static String build(StringBuilder sb, String a, String b) {
        return ClosingParenLogFormatter2.format(sb, a, b);
    }
}
