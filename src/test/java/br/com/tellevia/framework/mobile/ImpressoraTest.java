package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import printer.ImpressoraRede;
import rede.RedeDispositivo;

/** Printer jobs from the facade, over "@SOCKET(HOST=127.0.0.1;PORT=n)", against the stand-in network printer. */
@RunWith(RobolectricTestRunner.class)
public class ImpressoraTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ImpressoraRede impressora;

    @Before
    public void setUp() throws Exception {
        impressora = new ImpressoraRede();
    }

    @After
    public void tearDown() throws Exception {
        impressora.close();
    }

    private TelleviaMobile fachada(String trataExcecao) {
        return TelleviaMobile.inicializar(context, "@FRAMEWORK(TRATAEXCECAO=" + trataExcecao
                + ")@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ";TIMEOUT=500)");
    }

    @Test
    public void comandosDeTextoEStatusLidoNaConexaoSeguinte() throws Exception {
        TelleviaMobile tm = fachada("FALSE");
        assertEquals(0, tm.iniciarComunicacao());
        assertEquals(0, tm.retornarStatusConexao());
        assertEquals(0, tm.enviarComando("Teste"));
        assertEquals(0, tm.enviarComandoDual("<ce><b>Dual</b></ce><l>"));
        impressora.setPapel(ImpressoraRede.PAPEL_POUCO);
        char[] status = new char[1];
        assertEquals(0, tm.enviarResponderComando("\u0010\u0004\u0004", status));
        assertEquals(0x1E, status[0]);
        assertEquals(0, tm.fecharComunicacao());
        assertEquals("Teste\n\u001Bj\u0001\u001BEDual\u001BF\u001Bj\u0000\n\n\u0010\u0004\u0004\n", impressora.getTexto());
    }

    @Test
    public void quadroFsComChecksumEConferenciaDaResposta() {
        TelleviaMobile tm = fachada("TRUE");
        assertEquals("\u001B\r\u0000", tm.checkSum("\u001CFA")); // XOR 27: second char 13
        char[] resposta = new char[10];
        assertEquals(0, tm.enviarComando_FS_F("216ABC", resposta)); // the printer checks the XOR
        assertTrue(new String(resposta).startsWith(":00000"));
        assertTrue(impressora.getTexto().startsWith("\u001CF\u00D8ABC"));
        try {
            tm.enviarComando_FS("X", "001", resposta);
            fail("erro da impressora aceito");
        } catch (TelleviaECFException e) {
            assertEquals(2, e.getCode());
        }
    }

    @Test
    public void codigoDeBarrasQrESemRespostaDaImpressora() throws Exception {
        TelleviaMobile tm = fachada("FALSE");
        assertEquals(0, tm.ImprimeCodBarras("QRCODE", "http://nfce", "", "3|M"));
        assertTrue(impressora.aguardarTexto("nfce\n", 2000).startsWith("\r\u0000\u0003Mhttp://nfce\n"));
        // unknown type: an empty command goes out and no ":E00" comes back
        assertEquals(-1, tm.ImprimeCodBarras("EAN99", "123", "", "|2|50|"));
    }

    @Test
    public void textoDualComQrCodeNativoOuEmBitmap() throws Exception {
        RedeDispositivo.instalar("127.0.0.1:1");
        TelleviaMobile tm = fachada("FALSE");
        assertEquals(1, tm.iImprimirTexto_DUAL("<ce>Nota</ce><qrcode>abc</qrcode>Fim"));
        assertEquals("\u001Bj\u0001Nota\u001Bj\u0000\n\u0005\u0000\u0003Mabc\nFim\n\n\n", impressora.aguardarTexto("Fim\n\n\n", 2000));
        assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\Impressora", "DARUMADR2100"));
        assertEquals(1, tm.iImprimirTexto_DUAL("<qrcode>abc</qrcode>"));
        // ESC 3 24, then bands of ESC * 33 with 250 columns of 3 bytes
        String texto = impressora.aguardarTexto("\u001B3\u001E", 5000);
        assertTrue(texto.contains("\u001B3\u0018\u001B*\u0021\u00FA\u0000"));
        assertEquals(11, texto.split("\u001B\\*\u0021\u00FA\u0000", -1).length - 1);
    }

    @Test
    public void imagensELogotipoChegamComoBytes() throws Exception {
        // 16 x 8, the left half black
        java.awt.image.BufferedImage imagem = new java.awt.image.BufferedImage(16, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                imagem.setRGB(x, y, x < 8 ? 0 : 0xFFFFFF);
            }
        }
        File png = new File(context.getCacheDir(), "logo.png");
        javax.imageio.ImageIO.write(imagem, "png", png);
        TelleviaMobile tm = fachada("FALSE");
        assertEquals(1, tm.imprimirImagem(png.getPath(), ModeloImpressora.DR800));
        assertEquals(1, tm.imprimirImagem(png.getPath(), ModeloImpressora.MP4200));
        assertEquals(0, tm.eImprimirBMPTecToy(png.getPath()));
        // DLE X / GS v 0 with 3 bytes x 8 rows (width 16 widened to 24), feeds and cut; then the TecToy raster
        String tectoy = "\u001Dv00\u0002\u0000\u0008\u0000" + "\u00FF\u0000".repeat(8);
        String texto = impressora.aguardarTexto(tectoy, 2000);
        assertTrue(texto, texto.matches("(?s)\u0010X\u0000\u0003\u0000\u0008\u0000.{24}\n \n \n\u001Bm"
                + "\u001Dv0\u0000\u0003\u0000\u0008\u0000.{24}\n \n \n\u001Bm" + java.util.regex.Pattern.quote(tectoy)));
        assertEquals(1, tm.eCarregarLogoBMP(png.getPath()));
        assertTrue(impressora.aguardarTexto("\u001Cq", 2000).contains("\u001Cq\u0001\u0002\u0000\u0001\u0000" + "\u00FF".repeat(8) + "\u0000".repeat(8)));
    }

    @Test
    public void bitmapPromocionalEmQuadroFs() throws Exception {
        // BMP de 1 bit, 8 x 64: cabecalho de 62 bytes, linhas de 4 bytes
        byte[] arquivo = new byte[62 + 4 * 64];
        arquivo[18] = 8;
        arquivo[22] = 64;
        for (int i = 62; i < arquivo.length; i += 4) {
            arquivo[i] = 0x0F;
        }
        try (FileOutputStream saida = new FileOutputStream(new File(context.getCacheDir(), "promo.bmp"))) {
            saida.write(arquivo);
        }
        RedeDispositivo.instalar("127.0.0.1:1");
        TelleviaMobile tm = fachada("TRUE");
        assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\LocalArquivos", context.getCacheDir().getPath()));
        // with TRATAEXCECAO=TRUE an error reply (a bad checksum) would throw
        tm.eCarregarBitmapPromocional_ECF("promo.bmp", "1", "7");
        assertTrue(impressora.getTexto().startsWith("\u001CC\u00D8" + "01" + "0069" + "000008000064" + "007" + "240".repeat(64)));
    }

    @Test
    public void semLigacaoOuComParametroFaltandoFalha() {
        TelleviaMobile tm = TelleviaMobile.inicializar(context, "@FRAMEWORK(TRATAEXCECAO=FALSE)");
        assertEquals(-1, tm.iniciarComunicacao());
        assertEquals(-1, tm.enviarComando("x"));
        assertEquals(-1, tm.retornarStatusConexao());
        assertNull(TelleviaMobile.inicializar(context, "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1)"));
    }
}
