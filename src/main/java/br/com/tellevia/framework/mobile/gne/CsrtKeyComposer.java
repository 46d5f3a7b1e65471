package br.com.tellevia.framework.mobile.gne;

/** Junta dois textos (ex.: CSRT + chave de acesso, nome + extensao). */
public final class CsrtKeyComposer {

    public static String compose(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String a(String a, String b) {
        return a + b;
    }
}
