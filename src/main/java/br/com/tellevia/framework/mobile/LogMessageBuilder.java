package br.com.tellevia.framework.mobile;

/** Monta a linha de log de uma chamada com um parametro. */
public class LogMessageBuilder {

    public static String build(String a, String b, String c) {
        return a + b + c;
    }
}
