package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora EPSON (ESC/POS, 80 mm); o logotipo vai em bitmap. */
public class EPSON extends Formatacao {

	public EPSON(Context context) {
		super(context, 48, 64);
		logo = MARCA_LOGO;
	}
}
