package br.com.tellevia.framework.mobile.gne.nfce;

/** O mesmo que {@link TagValueFormatter}. */
public final class NumberFormatter extends TagValueFormatter {
}
