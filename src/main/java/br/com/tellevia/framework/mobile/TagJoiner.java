package br.com.tellevia.framework.mobile;

/** O mesmo que {@link StringConcat}. */
public final class TagJoiner extends StringConcat {
}
