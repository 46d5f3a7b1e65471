package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

/** Impressora Nonus (ESC/POS, 80 mm). */
public class Nonus extends Formatacao {

	public Nonus(Context context) {
		super(context, 48, 64);
	}

	/**
	 * Sem buffer, o comando do QR Code vai para ComandoQRCodeNonus.txt, que TelleviaMobile le
	 * (Utils.fnLerArquivoTexto) e envia depois dos itens.
	 */
	@Override
	public void gerarQrCode(String dados, StringBuffer sb) {
		if (sb != null) {
			super.gerarQrCode(dados, sb);
			return;
		}
		Utils.apagarArquivo("ComandoQRCodeNonus.txt", context);
		Utils.gerarArquivo(comandoQrCode(dados), "ComandoQRCodeNonus.txt", context);
	}
}
