package br.com.tellevia.framework.mobile.gne;

/** Teste de buffer de caracteres vazio. */
public final class CharArrayUtils {

    public static boolean isBlank(char[] v) {
        return String.valueOf(v).trim().isEmpty();
    }
}
