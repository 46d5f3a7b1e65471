package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

/** Impressoras DR2100 e DRM380: comandos Tellevia, logotipo em bitmap, condensado de 64 colunas. */
public class Tellevia_2100 extends Tellevia {

	public Tellevia_2100(Context context) {
		super(context, 48, 64);
		logo = MARCA_LOGO;
	}

	/** ESC 0x81, tamanho (dados + 3), largura do modulo 4, correcao M, versao automatica, dados. */
	@Override
	protected String comandoQrCode(String dados) {
		char[] tamanho = Utils.maiorMenorByteDR2100(dados);
		return ESC + "\u0081" + tamanho[1] + tamanho[0] + "\u0004M\u0000" + dados;
	}
}
