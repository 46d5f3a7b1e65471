package br.com.tellevia.framework.mobile;

/** Junta um texto e um numero. */
public final class IntegerTextFormatter {

    public static String format(String a, int b) {
        return a + b;
    }

    public static String formatar(String a, int b) {
        return a + b;
    }
}
