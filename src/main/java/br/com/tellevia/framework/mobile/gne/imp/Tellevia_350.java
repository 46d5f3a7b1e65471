package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/** Impressora Tellevia 350: texto sem comandos, como a Tellevia 250. */
public class Tellevia_350 extends Tellevia_250 {

	public Tellevia_350(Context context) {
		super(context);
	}
}
