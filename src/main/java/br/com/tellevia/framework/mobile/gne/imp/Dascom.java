/*
 * Keeps every inherited ESC/POS command and sets 48 normal and 64 condensed columns.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora Dascom (ESC/POS, 80 mm). */
public class Dascom extends Formatacao {

	public Dascom(Context context) {
		super(context, 48, 64);
	}
}
