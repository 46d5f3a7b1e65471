package br.com.tellevia.framework.mobile;

/** Conclui o texto de log em montagem com quatro partes. */
public final class ClosingParenLogFormatter {

    public static String format(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }
}
