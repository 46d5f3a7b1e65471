/*
 * Appends two strings to the caller's builder and returns the whole text. formatar, build, concat
 * and a all delegate to format, so they give the same result and change the same builder.
 */
package br.com.tellevia.framework.mobile;

/** Conclui o texto em montagem com duas partes. */
public final class ClosingParenLogFormatter2 {

    public static String format(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String formatar(StringBuilder sb, String a, String b) {
        return format(sb, a, b);
    }

    public static String build(StringBuilder sb, String a, String b) {
        return format(sb, a, b);
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return format(sb, a, b);
    }

    public static String a(StringBuilder sb, String a, String b) {
        return format(sb, a, b);
    }
}
