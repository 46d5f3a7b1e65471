package br.com.tellevia.framework.mobile;

/** Conclui a linha de log em montagem com quatro partes. */
public final class ValueLogMessageBuilder {

    public static String build(StringBuilder sb, String a, String b, String c, String d) {
        return ClosingParenLogFormatter.format(sb, a, b, c, d);
    }
}
