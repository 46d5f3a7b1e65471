package br.com.tellevia.framework.mobile;

/** O mesmo que {@link StringConcat}. */
public final class TagValueJoiner extends StringConcat {
}
