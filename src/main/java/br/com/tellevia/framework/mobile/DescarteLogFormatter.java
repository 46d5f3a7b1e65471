package br.com.tellevia.framework.mobile;

/** Conclui o texto de log em montagem com tres partes. */
public final class DescarteLogFormatter {

    public static String formatar(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }
}
