package br.com.tellevia.framework.mobile;

/** Acrescenta quatro partes a linha de log em montagem e a devolve para continuar. */
public final class AppendLogMessageBuilder {

    public static StringBuilder build(StringBuilder sb, String a, String b, String c, String d) {
        return ChainedArgFormatter.chain(sb, a, b, c, d);
    }
}
