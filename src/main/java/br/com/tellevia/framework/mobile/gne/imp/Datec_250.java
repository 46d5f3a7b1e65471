/*
 * Keeps the default ESC/POS commands and sets 32 normal and 42 condensed columns.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora Datec 58 mm (ESC/POS). */
public class Datec_250 extends Formatacao {

	public Datec_250(Context context) {
		super(context, 32, 42);
	}
}
