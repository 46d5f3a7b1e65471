/*
 * Concatenates three strings. All four methods give the same result, and a null argument appears
 * as the text null.
 */
package br.com.tellevia.framework.mobile;

/** Junta tres textos. */
public final class LogCallFormatter {

    public static String format(String a, String b, String c) {
        return a + b + c;
    }

    public static String formatar(String a, String b, String c) {
        return a + b + c;
    }

    public static String build(String a, String b, String c) {
        return a + b + c;
    }

    public static String a(String a, String b, String c) {
        return a + b + c;
    }
}
