package br.com.tellevia.framework.mobile;

/** Cria o StringBuilder a partir de um texto. */
public final class StringBufferFactory {

    public static StringBuilder of(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder create(String s) {
        return of(s);
    }

    public static StringBuilder normalize(String s) {
        return of(s);
    }
}
