package br.com.tellevia.framework.mobile;

/** Monta a linha de log do retorno de uma chamada. */
public final class IntArgLogFormatter {

    public static String format(String a, int b, String c) {
        return a + b + c;
    }
}
