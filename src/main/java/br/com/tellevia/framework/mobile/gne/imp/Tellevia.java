package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Impressora Tellevia (80 mm): negrito ESC E / ESC F, centralizado ESC j n, condensado SI / DC2,
 * expandido ESC W n, status por ENQ, QR Code ESC 0x81, guilhotina ESC m.
 */
public class Tellevia extends Formatacao {

	public Tellevia(Context context) {
		this(context, 48, 57);
	}

	protected Tellevia(Context context, int colunas, int colunasCondensado) {
		super(context, colunas, colunasCondensado);
		negritoLiga = ESC + "E";
		negritoDesliga = ESC + "F";
		centLiga = ESC + "j\u0001";
		centDesliga = ESC + "j\u0000";
		condLiga = "\u000F";
		condDesl = "\u0012";
		expandLiga = ESC + "W\u0001";
		expandDesl = ESC + "W\u0000";
		logo = "";
		status = "\u0005";
	}

	/** Resposta do ENQ: bit 0 ocupada, bit 3 erro (fora de linha), bit 5 pouco papel, bit 6 sem papel. */
	@Override
	public HashMap<String, String> identificaStatus(String bits) {
		int valor = lerBits(bits);
		return mapaStatus((valor & 0x08) == 0, (valor & 0x40) != 0, (valor & 0x20) != 0);
	}

	@Override
	protected String comandoQrCode(String dados) {
		return ESC + "\u0081" + Utils.montaQrCode(dados, "M", "3");
	}
}
