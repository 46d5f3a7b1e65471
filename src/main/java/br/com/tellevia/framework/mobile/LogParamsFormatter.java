package br.com.tellevia.framework.mobile;

/** O mesmo que {@link ArgListLogFormatter}. */
public final class LogParamsFormatter extends ArgListLogFormatter {
}
