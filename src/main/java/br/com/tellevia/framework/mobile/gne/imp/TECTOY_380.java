package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora TecToy 80 mm (ESC/POS); o logotipo vai em bitmap. */
public class TECTOY_380 extends Formatacao {

	public TECTOY_380(Context context) {
		super(context, 48, 64);
		logo = MARCA_LOGO;
	}
}
