package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora do terminal M10 (ESC/POS pelo PrinterManager, 58 mm); o logotipo vai em bitmap. */
public class M10 extends Formatacao {

	public M10(Context context) {
		super(context, 32, 42);
		logo = MARCA_LOGO;
	}
}
