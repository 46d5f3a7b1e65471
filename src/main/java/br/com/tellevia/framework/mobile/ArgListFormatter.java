package br.com.tellevia.framework.mobile;

/** Inicia um texto de log ou XML com cinco partes, para continuar com append. */
public final class ArgListFormatter {

    public static StringBuilder format(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder formatar(String a, String b, String c, String d, String e) {
        return format(a, b, c, d, e);
    }
}
