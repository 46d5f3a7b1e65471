package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Formatacao do texto para as impressoras nao fiscais. Os comandos padrao sao os ESC/POS;
 * cada modelo troca os que diferem e define as colunas da bobina.
 */
public abstract class Formatacao {

	protected static final String ESC = "\u001B";
	protected static final String GS = "\u001D";
	/** Marca onde TelleviaMobile imprime o logotipo em bitmap (CONFIGURACAO\LocalLogo). */
	protected static final String MARCA_LOGO = "<BMP></BMP>";

	public String negritoLiga = ESC + "E\u0001";
	public String negritoDesliga = ESC + "E\u0000";
	public String sublinhadoLiga = ESC + "-\u0001";
	public String sublinhadoDesl = ESC + "-\u0000";
	public String centLiga = ESC + "a\u0001";
	public String centDesliga = ESC + "a\u0000";
	public String condLiga = ESC + "M\u0001";
	public String condDesl = ESC + "M\u0000";
	public String expandLiga = GS + "!\u0010";
	public String expandDesl = GS + "!\u0000";
	public String reiniciar = ESC + "@";
	/** Imprime o logotipo gravado na impressora (FS p 1 0). */
	public String logo = "\u001Cp\u0001\u0000";
	/** Pedido de status (DLE EOT 4: sensor de papel). */
	public String status = "\u0010\u0004\u0004";

	protected Context context;
	protected int colunas;
	private final int colunasNormal;
	private final int colunasCondensado;

	protected Formatacao(Context context, int colunas, int colunasCondensado) {
		this.context = context;
		this.colunas = colunas;
		this.colunasNormal = colunas;
		this.colunasCondensado = colunasCondensado;
	}

	/**
	 * Le o byte de status (digitos binarios, com ou sem zeros a esquerda) do DLE EOT 4: bits 1 e 4
	 * sempre ligados, bits 2/3 papel perto do fim, bits 5/6 sem papel.
	 */
	public HashMap<String, String> identificaStatus(String bits) {
		int valor = lerBits(bits);
		return mapaStatus((valor & 0x93) == 0x12, (valor & 0x60) != 0, (valor & 0x0C) != 0);
	}

	protected static int lerBits(String bits) {
		try {
			return Integer.parseInt(bits.trim(), 2);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected static HashMap<String, String> mapaStatus(boolean operacional, boolean semPapel, boolean poucoPapel) {
		HashMap<String, String> mapa = new HashMap<String, String>();
		mapa.put("IMP", operacional ? "OPERACIONAL" : "ERRO");
		mapa.put("PAPEL", semPapel ? "SEM" : poucoPapel ? "POUCO" : "OK");
		return mapa;
	}

	public void logotipo(StringBuffer sb, boolean liga) {
		if (liga) {
			sb.append(logo);
		}
	}

	public void reiniciarParam(StringBuffer sb) {
		sb.append(reiniciar);
		colunas = colunasNormal;
	}

	public void negrito(StringBuffer sb, String texto, boolean liga) {
		if (liga) {
			sb.append(negritoLiga);
		}
		escreverPadrao(texto, sb);
		if (!liga) {
			sb.append(negritoDesliga);
		}
	}

	/** Largura dupla: metade das colunas. */
	public void expandido(StringBuffer sb, String texto, boolean liga) {
		if (liga) {
			sb.append(expandLiga);
		}
		Utils.escreverPadrao(texto, sb, colunas / 2);
		if (!liga) {
			sb.append(expandDesl);
		}
	}

	public void sublinhado(StringBuffer sb, boolean liga) {
		sb.append(liga ? sublinhadoLiga : sublinhadoDesl);
	}

	/** @param trocaColunas true quando o texto seguinte e' distribuido nas colunas do modo condensado */
	public void condensado(StringBuffer sb, boolean liga, boolean trocaColunas) {
		sb.append(liga ? condLiga : condDesl);
		if (trocaColunas) {
			colunas = liga ? colunasCondensado : colunasNormal;
		}
	}

	public void centralizar(StringBuffer sb, boolean liga) {
		sb.append(liga ? centLiga : centDesliga);
	}

	/** Alinha a esquerda. */
	public void justificar(StringBuffer sb, boolean liga) {
		if (liga) {
			sb.append(centDesliga);
		}
	}

	/** Linha da largura da bobina (sem tracos: as vias da contingencia sao separadas por tracos). */
	public void linhaDivisoria(StringBuffer sb) {
		for (int i = 0; i < colunas; i++) {
			sb.append('_');
		}
	}

	public void escreverPadrao(String texto, StringBuffer sb) {
		Utils.escreverPadrao(texto, sb, colunas);
	}

	public void escreverVenda(String texto, StringBuffer sb) {
		Utils.escrever(texto, sb, colunas, context);
	}

	public void gerarQrCode(String dados, StringBuffer sb) {
		sb.append(comandoQrCode(dados));
	}

	/** QR Code ESC/POS (GS ( k): modelo 2, modulo 4, correcao M, grava e imprime. */
	protected String comandoQrCode(String dados) {
		int tamanho = dados.length() + 3;
		return GS + "(k\u0004\u00001A2\u0000" + GS + "(k\u0003\u00001C\u0004" + GS + "(k\u0003\u00001E1"
				+ GS + "(k" + (char) (tamanho & 0xFF) + (char) (tamanho >> 8) + "1P0" + dados
				+ GS + "(k\u0003\u00001Q0";
	}
}
