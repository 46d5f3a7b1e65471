package br.com.tellevia.framework.mobile;

/** Inicia a linha de log de uma chamada com cinco partes, para continuar com append. */
public final class ParamLogMessageBuilder {

    public static StringBuilder build(String a, String b, String c, String d, String e) {
        return ArgListFormatter.format(a, b, c, d, e);
    }
}
