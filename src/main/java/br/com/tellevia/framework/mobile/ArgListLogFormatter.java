package br.com.tellevia.framework.mobile;

/** Monta a linha de log de uma chamada com dois parametros. */
public class ArgListLogFormatter {

    public static String format(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
