package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Texto sem comandos (impressora Tellevia 250 e arquivo PDF): o QR Code e' a linha "QRCODE",
 * trocada pela imagem no PDF.
 */
public class Tellevia_250 extends Formatacao {

	public Tellevia_250(Context context) {
		super(context, 48, 48);
		negritoLiga = negritoDesliga = sublinhadoLiga = sublinhadoDesl = "";
		centLiga = centDesliga = condLiga = condDesl = expandLiga = expandDesl = "";
		reiniciar = logo = status = "";
	}

	@Override
	protected String comandoQrCode(String dados) {
		return "\nQRCODE\n";
	}
}
