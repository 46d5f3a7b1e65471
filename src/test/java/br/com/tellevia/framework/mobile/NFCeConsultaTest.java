/*
 * Checks the query, status and information calls against notes issued by venda(). It reads the
 * answers from char buffers through texto(), and from files under IT4R through arquivo(). Each
 * answer is compared with the key and protocol that the local fiscal server recorded. Some checks
 * compare answers with the server's records, others with files written in the app's storage.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NFC-e queries and status against the fiscal web service. */
@RunWith(RobolectricTestRunner.class)
public class NFCeConsultaTest extends VendaNFCe {

    @Test
    public void consultaPorChaveNumeroEData() throws Exception {
        // Two notes are issued so that the query by number spans both. The key read afterwards
        // belongs to the second note.
        assertEquals(1, venda());
        assertEquals(1, venda());
        String chave = valor("NFCE\\ChaveAcesso");
        char[] r = new char[200];
        // Fields are joined with '+', and each result entry ends with ';'. Asking for fields 2 and
        // 11 yields two tags per note.
        assertEquals(1, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "2+11", r));
        assertEquals("<DocSitCodigo>100</DocSitCodigo><DocChaAcesso>" + chave + "</DocChaAcesso>;", texto(r));
        r = new char[200];
        // With 1, 3 and 1, the query by number returns notes 1 and 2 only, since no third note
        // exists.
        assertEquals(1, tm.rRetornarInformacao_NFCe("NUM", "1", "3", "1", "", "9", r));
        assertEquals("<DocNumero>1</DocNumero>;<DocNumero>2</DocNumero>;", texto(r));
        assertEquals(-99, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", "", "9", r));
        // Field 17 returns the whole XML, which needs a far larger buffer than 200. The entry ends
        // with ¦, the key and ';'.
        r = new char[20000];
        assertEquals(1, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, "17", r));
        assertTrue(texto(r).contains("<nProt>" + sf.documentos.get(chave).protocolo + "</nProt>") && texto(r).endsWith("\u00a6" + chave + ";"));
        // Same query as above, but the result is written to INTERNO.txt under IT4R instead of a
        // buffer.
        assertEquals(1, tm.rRetornarInformacaoArq_NFCe("CHAVE", "", "", "", chave, "11", "INTERNO"));
        assertTrue(new String(Files.readAllBytes(arquivo("INTERNO.txt").toPath())).contains(chave));
        // Today's date in ddMMyyyy form is used as both ends of the range. This makes the call
        // write the note as <key>.xml.
        String hoje = new SimpleDateFormat("ddMMyyyy").format(new Date());
        assertEquals(1, tm.rRecuperarXML_NFCe(hoje, hoje, "100", "INTERNO"));
        assertTrue(new String(Files.readAllBytes(arquivo(chave + ".xml").toPath())).contains("NFe" + chave));

        String consulta = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><ChaveAcesso>" + chave + "</ChaveAcesso></Consulta>";
        r = new char[20000];
        // Sends a raw query XML. With last argument 1 the reply fills r; with 2 the reply is
        // written to documentosRetorno.xml. Input that is not query XML returns -99.
        assertEquals(1, tm.tEnviar_NFCe(consulta, "", 1, 1, r));
        assertTrue(texto(r).contains("<DocProtocolo>" + sf.documentos.get(chave).protocolo));
        assertEquals(1, tm.tEnviar_NFCe(consulta, "", 1, 2, r));
        assertTrue(arquivo("documentosRetorno.xml").exists());
        assertEquals(-99, tm.tEnviar_NFCe("nada", "", 1, 1, r));
    }

    @Test
    public void seriesEReenvioDeXmlAtualizado() {
        // HistoricoXML is set to 1 before the sale whose stored XML is later updated and resent.
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\HistoricoXML", "1");
        assertEquals(1, venda());
        String chave = valor("NFCE\\ChaveAcesso");
        tm.RegAlterarValor_NFCe("NFCE\\RangeCtg", "900;999");
        // After this call nNF reads 2 and ctgNNF reads 1. A first argument of 901 is refused with
        // -124.
        assertEquals(1, tm.confNumSeriesNF_NFCe("1", "900"));
        assertEquals("2", valor("IDE\\nNF"));
        assertEquals("1", valor("IDE\\ctgNNF"));
        assertEquals(-124, tm.confNumSeriesNF_NFCe("901", "900"));

        // The request count is taken before the update. With last argument "0" the call returns -1
        // and the count stays the same. With "1" the next request carries the new natOp.
        int pedidos = sf.requisicoes.size();
        assertEquals(-1, tm.eAtualizarEnviarXML_NFCe_Tellevia(chave + ".xml", "ide\\natOp=VENDA BALCAO", "0"));
        assertEquals(pedidos, sf.requisicoes.size());
        assertEquals(1, tm.eAtualizarEnviarXML_NFCe_Tellevia(chave + ".xml", "ide\\natOp=VENDA BALCAO", "1"));
        assertTrue(sf.requisicoes.get(pedidos).contains("&lt;natOp&gt;VENDA BALCAO&lt;/natOp&gt;"));
    }

    @Test
    public void statusEInformacoes() throws Exception {
        assertEquals(1, venda());
        assertEquals(1, tm.rStatusWS_NFCe());
        // a receives the certificate expiry date and b receives the second value.
        char[] a = new char[10], b = new char[5];
        assertEquals(1, tm.rValidadeCertificado_NFCe(a, b));
        String recebido = new String(Files.readAllBytes(arquivo("RetornoWS.xml").toPath()));
        // The regex swaps the three numeric groups of CertDtaVencimento from RetornoWS.xml. A
        // value of 2030-12-31, for example, becomes 31-12-2030, the form returned in a.
        assertEquals(recebido.replaceAll("(?s).*<CertDtaVencimento>(\\d+)-(\\d+)-(\\d+)<.*", "$3-$2-$1"), texto(a));
        char[] r = new char[50];
        // The comparison returns five fields, all +0, against the local server.
        assertEquals(1, tm.eCompararDataHora_NFCe(r));
        assertEquals("+0+0+0+0+0", texto(r));
        r = new char[50];
        // Returns 10.00, the same as the unit price and total of the single item sold.
        assertEquals(1, tm.rInfoEstendida_NFCe("1", r));
        assertEquals("10.00", texto(r));
        assertEquals(5, tm.rCFVerificarStatus_NFCe());
        r = new char[300];
        assertEquals(1, tm.rURLQrcode_NFCe(r));
        // The QR URL starts with ?p=, the current key and |2|2|1|.
        assertTrue(texto(r).startsWith("?p=" + valor("NFCE\\ChaveAcesso") + "|2|2|1|"));
        char[] c = new char[10], d = new char[100];
        assertEquals(1, tm.rAvisoErro_NFCe(c, d));
        assertEquals("100", texto(c));
        // Pointing the address at an unreachable host makes the status call return -14 instead of
        // 1.
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", NFCeContingenciaTest.INALCANCAVEL);
        assertEquals(-14, tm.rStatusWS_NFCe());
    }
}
