package br.com.tellevia.framework.mobile;

/** O mesmo que {@link LogMessageBuilder}. */
public final class TagLineBuilder extends LogMessageBuilder {
}
