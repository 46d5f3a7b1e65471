package br.com.brirelor.tectoy.service;

import android.graphics.Bitmap;

/*
* Funções de bytes para impressão de imagens (raster de 1 bit por ponto)
* */
public class BytesUtil {

    /**
     * xL xH yL yH seguidos das linhas da imagem, 8 pontos por byte (bit 7 = ponto à esquerda);
     * ponto preto quando algum canal não passa de 160.
     */
    public static byte[] getBytesFromBitMap(Bitmap bitmap) {
        int largura = bitmap.getWidth();
        int altura = bitmap.getHeight();
        int bytesLinha = (largura + 7) / 8;
        byte[] dados = new byte[4 + bytesLinha * altura];
        dados[0] = (byte) bytesLinha;
        dados[1] = (byte) (bytesLinha >> 8);
        dados[2] = (byte) altura;
        dados[3] = (byte) (altura >> 8);
        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                int cor = bitmap.getPixel(x, y);
                if (!(((cor >> 16) & 0xff) > 160 && ((cor >> 8) & 0xff) > 160 && (cor & 0xff) > 160)) {
                    dados[4 + y * bytesLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return dados;
    }

    public static byte[] byteMerger(byte[] primeiro, byte[] segundo) {
        byte[] dados = new byte[primeiro.length + segundo.length];
        System.arraycopy(primeiro, 0, dados, 0, primeiro.length);
        System.arraycopy(segundo, 0, dados, primeiro.length, segundo.length);
        return dados;
    }
}
