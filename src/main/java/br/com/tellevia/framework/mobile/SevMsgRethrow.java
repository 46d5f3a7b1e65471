package br.com.tellevia.framework.mobile;

/** O mesmo que {@link ErrorLogAppenderRethrow}. */
public final class SevMsgRethrow extends ErrorLogAppenderRethrow {
}
