package br.com.tellevia.framework.mobile;

/** Monta a linha de log de uma chamada com dois parametros. */
public final class TwoParamLogMessageBuilder {

    public static String build(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
