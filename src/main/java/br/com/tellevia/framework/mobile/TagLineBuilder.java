package br.com.tellevia.framework.mobile;

/** Junta "tag" + separador + valor. */
public final class TagLineBuilder {

    public static String build(String a, String b, String c) {
        return a + b + c;
    }
}
