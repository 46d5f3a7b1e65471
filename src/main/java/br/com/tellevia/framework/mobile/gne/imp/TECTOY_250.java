package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora TecToy 58 mm (ESC/POS); o logotipo vai em bitmap. */
public class TECTOY_250 extends Formatacao {

	public TECTOY_250(Context context) {
		super(context, 32, 42);
		logo = MARCA_LOGO;
	}
}
