package br.com.tellevia.framework.mobile;

/** Junta "tag" + separador + valor. */
public final class TagValueJoiner {

    public static String join(String a, String b, String c) {
        return a + b + c;
    }
}
