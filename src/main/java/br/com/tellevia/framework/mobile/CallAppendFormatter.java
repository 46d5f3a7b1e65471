package br.com.tellevia.framework.mobile;

/** Inicia a linha de log de uma chamada com um valor inteiro, para continuar com append. */
public final class CallAppendFormatter {

    public static StringBuilder format(String a, int b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }
}
