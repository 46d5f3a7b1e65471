package br.com.tellevia.framework.mobile;

/** Conclui a mensagem em montagem com a mensagem da excecao. */
public final class ExceptionLogBuilder {

    public static String appendMessage(Exception e, StringBuilder sb) {
        return ExceptionMessageFormatter.format(e, sb);
    }
}
