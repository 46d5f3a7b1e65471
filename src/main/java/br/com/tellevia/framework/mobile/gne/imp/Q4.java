package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora Q4 (ESC/POS, 80 mm); o logotipo vai em bitmap. */
public class Q4 extends Formatacao {

	public Q4(Context context) {
		super(context, 48, 64);
		logo = MARCA_LOGO;
	}
}
