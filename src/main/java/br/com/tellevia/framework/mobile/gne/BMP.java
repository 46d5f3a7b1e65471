package br.com.tellevia.framework.mobile.gne;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.BitSet;

/** Imagens para a impressora: QR Code em bitmap, bits da imagem e gravacao do logotipo. */
public class BMP {

	/** Lado do QR Code em pontos (cabe nas bobinas de 58 e de 80 mm). */
	private static final int LADO_QRCODE = 250;

	public BMP() {
	}

	public Bitmap fnGerarQrcodeBMP(String conteudo) {
		return Utils.fnGerarQrCode(conteudo, "", LADO_QRCODE, LADO_QRCODE, null);
	}

	/** Um bit por pixel (indice y * largura + x), ligado quando o pixel e' escuro; transparente conta como branco. */
	public BitSet getBitsImageData(Bitmap imagem) {
		int largura = imagem.getWidth();
		BitSet bits = new BitSet(largura * imagem.getHeight());
		for (int y = 0; y < imagem.getHeight(); y++) {
			for (int x = 0; x < largura; x++) {
				int cor = imagem.getPixel(x, y);
				int luminancia = (299 * Color.red(cor) + 587 * Color.green(cor) + 114 * Color.blue(cor)) / 1000;
				if (Color.alpha(cor) >= 128 && luminancia < 128) {
					bits.set(y * largura + x);
				}
			}
		}
		return bits;
	}

	public byte[] buildPOSCommand(byte[] comando, byte... argumentos) {
		byte[] resultado = new byte[comando.length + argumentos.length];
		System.arraycopy(comando, 0, resultado, 0, comando.length);
		System.arraycopy(argumentos, 0, resultado, comando.length, argumentos.length);
		return resultado;
	}

	/**
	 * Monta em buffer o comando que grava o logotipo na impressora (FS q 1: colunas de bytes
	 * verticais, bit mais alto em cima).
	 *
	 * @return 1 quando o comando esta pronto para envio
	 */
	public int fnCarregarLogoBMP(String arquivo, byte[] buffer) {
		Bitmap imagem = BitmapFactory.decodeFile(arquivo);
		if (imagem == null) {
			throw new TelleviaException(Utils.D_RET_ERRO_ARQUIVO, "Erro encontrado: Erro na leitura do arquivo " + arquivo);
		}
		int largura = imagem.getWidth();
		int altura = imagem.getHeight();
		int x = (largura + 7) / 8;
		int y = (altura + 7) / 8;
		if (7 + x * 8 * y > buffer.length) {
			throw new TelleviaException(-1, "Erro encontrado: Logotipo maior que o permitido (" + largura + "x" + altura + ")");
		}
		BitSet bits = getBitsImageData(imagem);
		byte[] cabecalho = { 0x1C, 0x71, 1, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8) };
		System.arraycopy(cabecalho, 0, buffer, 0, cabecalho.length);
		int posicao = cabecalho.length;
		for (int coluna = 0; coluna < x * 8; coluna++) {
			for (int faixa = 0; faixa < y; faixa++) {
				int valor = 0;
				for (int b = 0; b < 8; b++) {
					int linha = faixa * 8 + b;
					if (coluna < largura && linha < altura && bits.get(linha * largura + coluna)) {
						valor |= 0x80 >> b;
					}
				}
				buffer[posicao++] = (byte) valor;
			}
		}
		return 1;
	}
}
