package br.com.tellevia.framework.mobile;

/** Junta cinco textos. */
public final class LogParamsFormatter {

    public static String format(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
