package br.com.tellevia.framework.mobile;

/** O mesmo que {@link ErrorLogMsg}. */
public final class ExceptionCallFormatter extends ErrorLogMsg {
}
