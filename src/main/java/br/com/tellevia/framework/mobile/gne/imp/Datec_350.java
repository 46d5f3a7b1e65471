/*
 * Keeps the default ESC/POS commands and sets 48 normal and 64 condensed columns.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora Datec 80 mm (ESC/POS). */
public class Datec_350 extends Formatacao {

	public Datec_350(Context context) {
		super(context, 48, 64);
	}
}
