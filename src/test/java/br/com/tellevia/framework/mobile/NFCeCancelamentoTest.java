/*
 * Checks the cancel, voiding and discard calls against a fresh fiscal server set up by VendaNFCe.
 * Return codes are compared with what the server recorded in its documents, voided numbers and
 * requests. The cancel tests first issue notes with venda() and read each key back from the
 * NFCE\ChaveAcesso setting. The voiding and discard tests use numbers that were never issued.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NFC-e cancel (online and offline), number voiding and discard. */
@RunWith(RobolectricTestRunner.class)
public class NFCeCancelamentoTest extends VendaNFCe {

    /**
     * Justification shared by the cancel calls. The voiding test passes an empty one to show the
     * -99 refusal.
     */
    static final String JUST = "Cancelamento pedido pelo cliente";

    @Test
    public void cancelaNotaAutorizadaUmaVez() {
        assertEquals(1, venda());
        String chave = valor("NFCE\\ChaveAcesso");
        assertEquals(1, tm.tCFCancelar_NFCe("1", "1", chave, JUST, ""));
        assertEquals("101", sf.documentos.get(chave).situacao);
        assertEquals("6", valor("CONFIGURACAO\\EstadoCFe"));
        // A second cancel of the same key is refused with -1. So is the next call, which uses
        // number 9 and a key made of the first 43 digits plus 0.
        assertEquals(-1, tm.tCFCancelar_NFCe("1", "1", chave, JUST, ""));
        assertEquals(-1, tm.tCFCancelar_NFCe("9", "1", chave.substring(0, 43) + "0", JUST, ""));
    }

    @Test
    public void cancelamentoOffLineImprimeGuardaEEnviaDepois() throws Exception {
        assertEquals(1, venda());
        String primeira = valor("NFCE\\ChaveAcesso");
        assertEquals(1, venda());
        String segunda = valor("NFCE\\ChaveAcesso");
        // The setup leaves ImpressaoCompleta at 2. Setting it to 1 precedes the offline cancel
        // whose printout the next check waits for, up to 2000 ms.
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\ImpressaoCompleta", "1");
        assertEquals(1, tm.tCFCancelarOffLine_NFCe("1", "1", primeira, JUST));
        assertTrue(impressora.aguardarTexto("0000 0004", 2000).contains("Cancelamento NFCe EM CONTING"));
        assertEquals(1, tm.tCFCancelarOffLine_NFCe("2", "1", segunda, JUST));
        assertTrue(arquivo("11222333000181_11.ctgCanc").exists());
        assertEquals(2, tm.rNumDocsContingenciaCanc_NFCe());
        char[][] c = new char[6][100];
        // Sends one stored cancel and writes its key into c[4]. The two cancels may be sent in
        // either order, so the other key is picked next; it keeps situation 100 until the bulk
        // send.
        assertEquals(1, tm.tEnvioUnitContingenciaCancOffLine_NFCe(c[0], c[1], c[2], c[3], c[4], c[5]));
        String outra = texto(c[4]).equals(primeira) ? segunda : primeira;
        assertEquals("101", sf.documentos.get(texto(c[4])).situacao);
        assertEquals("100", sf.documentos.get(outra).situacao);
        assertEquals(1, tm.tEnviarContingenciaCancOffline_NFCe(0));
        assertEquals("101", sf.documentos.get(outra).situacao);
        assertEquals(0, tm.rNumDocsContingenciaCanc_NFCe());
    }

    @Test
    public void inutilizaFaixaUmaVez() {
        assertEquals(1, tm.tCFInutilizar_NFCe("5", "7", "1", "Inutilizacao de faixa nao usada"));
        // Voided numbers are stored as series/number, so number 6 of series 1 inside the range 5
        // to 7 appears as 1/6.
        assertTrue(sf.inutilizados.contains("1/6"));
        assertEquals(-1, tm.tCFInutilizar_NFCe("6", "6", "1", "Inutilizacao de faixa nao usada"));
        assertEquals(-99, tm.tCFInutilizar_NFCe("8", "8", "1", ""));
    }

    @Test
    public void descarteComCadaOpcao() {
        assertEquals(1, tm.tDescartarNota_NFCe("8", "1", "I"));
        assertTrue(sf.inutilizados.contains("1/8"));
        assertEquals(-1, tm.tDescartarNota_NFCe("9", "1", "CI"));
        assertEquals(-1, tm.tDescartarNota_NFCe("10", "1", ""));
        assertEquals(-1, tm.tDescartarNota_NFCe("10;11", "1;1", "C"));
        // Requests are stored with the XML escaped, hence the &lt; and &gt; in the checks. The
        // calls that returned -1 above still sent numbers 9 and 10 and substitute 11.
        String enviados = String.join("", sf.requisicoes);
        assertTrue(enviados.contains("&lt;Numero&gt;9&lt;/Numero&gt;") && enviados.contains("&lt;Numero&gt;10&lt;/Numero&gt;"));
        assertTrue(enviados.contains("&lt;NumeroSubstituta&gt;11&lt;/NumeroSubstituta&gt;"));
        assertEquals(-1, tm.tDescartarNota_NFCe("12", "1", "C")); // cancel with no key: refused
        // Two numbers with only one series are refused with -99, as is the unknown option on the
        // next line.
        assertEquals(-99, tm.tDescartarNota_NFCe("10;11", "1", "C"));
        assertEquals(-99, tm.tDescartarNota_NFCe("10", "1", "X"));
    }
}
