/*
 * Covers how notes end up in contingency and how they leave it. A failed or timed-out send stores
 * the note in .ctg files, which later unit or bulk sends deliver and delete. Service codes 108 and
 * 109 switch to online contingency, where the number advances. The server's paralisado field
 * chooses the failure and null clears it. The file also holds VendaNFCe, the shared base class.
 * Before each test it starts a local fiscal server and a network printer, then initialises the
 * facade and writes the settings. After each test it stops both.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import printer.ImpressoraRede;
import rede.RedeDispositivo;
import servidorfiscal.ServidorFiscal;

/** NFC-e contingency: offline store on a failed send and later send; online contingency on 108/109. */
@RunWith(RobolectricTestRunner.class)
public class NFCeContingenciaTest extends VendaNFCe {

    /**
     * Address used when a send must fail. The status test in NFCeConsultaTest also uses it and
     * expects -14.
     */
    static final String INALCANCAVEL = "https://servidor.invalido/arecepcao.aspx";

    @Test
    public void offlineGuardaEEnviaDepois() throws Exception {
        // With the server unreachable, both sales still return 1 and are kept as contingency files
        // named after their keys.
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", INALCANCAVEL);
        assertEquals(1, venda());
        String chave = valor("NFCE\\ChaveAcesso");
        assertEquals(1, venda());
        // The stored .ctg file does not contain the infNFe tag as plain text.
        assertFalse(new String(Files.readAllBytes(arquivo(chave + ".ctg").toPath())).contains("infNFe")); // stored obfuscated
        assertEquals(2, tm.rNumDocsContingencia_NFCe());
        char[] r = new char[100];
        assertEquals(1, tm.rRetornarInformacaoContingencia_NFCe(chave, "", "", "1", r));
        assertTrue(texto(r).contains(chave));

        // Restores the working address before any stored note is sent.
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", sf.getEndereco());
        char[][] c = new char[6][100];
        // c[3] receives the protocol, c[4] the key and c[5] the status of the one note sent. At
        // this point the server holds exactly one document.
        assertEquals(1, tm.tEnvioUnitContingenciaOffLine_NFCe(c[0], c[1], c[2], c[3], c[4], c[5])); // one note
        assertEquals(1, sf.documentos.size());
        assertEquals(sf.documentos.get(texto(c[4])).protocolo, texto(c[3]));
        assertEquals("100", texto(c[5]));
        assertEquals(1, tm.tEnviarContingenciaOffline_NFCe(0)); // the rest
        assertEquals(2, sf.documentos.size());
        // Once delivered, the .ctg file is gone and the note reached the server with tpEmis 9.
        // With nothing left, both bulk sends return 0 rather than 1.
        assertFalse(arquivo(chave + ".ctg").exists());
        assertTrue(sf.documentos.get(chave).xml.contains("<tpEmis>9</tpEmis>"));
        assertEquals(0, tm.rNumDocsContingencia_NFCe());
        assertEquals(0, tm.tEnviarContingenciaOffline_NFCe(0));
        assertEquals(0, tm.rNumDocsContingenciaCanc_NFCe());
        assertEquals(0, tm.tEnviarContingenciaCancOffline_NFCe(0));
    }

    @Test
    public void timeoutGuardaNotaComParametrosDeSubstituicao() {
        sf.paralisado = "999"; // taken by the code as a timeout
        assertEquals(1, venda());
        String chave = valor("NFCE\\ChaveAcesso");
        // A timeout stores, besides the .ctg file, a .ctgParam file that the later send consumes
        // and deletes.
        assertTrue(arquivo(chave + ".ctg").exists() && arquivo(chave + ".ctgParam").exists());
        sf.paralisado = null;
        assertEquals(1, tm.tEnviarContingenciaOffline_NFCe(0));
        assertFalse(arquivo(chave + ".ctgParam").exists());
        // The resent request asks the server to replace document number 1 of the emitter CNPJ.
        assertTrue(ultimoPedido().contains("&lt;SubstituirDocumento&gt;&lt;CNPJ_emit&gt;11222333000181&lt;/CNPJ_emit&gt;&lt;nNF&gt;1&lt;"));
        assertTrue(sf.documentos.containsKey(chave));
    }

    @Test
    public void timeoutSemReenvioGeraDescarte() {
        tm.RegAlterarValor_NFCe("NFCE\\NaoReenvioCont", "1");
        sf.paralisado = "999";
        // With NaoReenvioCont at 1, a timed-out sale returns 7, leaves DescarteNum11.tmp and
        // switches tpEmis to 9.
        assertEquals(7, venda());
        assertTrue(arquivo("DescarteNum11.tmp").exists());
        assertEquals("9", valor("IDE\\tpEmis"));
        sf.paralisado = null;
        assertEquals(1, venda()); // the next note goes in contingency and carries the discard of number 1
        assertFalse(arquivo("DescarteNum11.tmp").exists());
        assertTrue(ultimoPedido().contains("&lt;DescartarDocumento&gt;"));
        assertTrue(ultimoPedido().contains("&lt;Numero&gt;1&lt;/Numero&gt;"));
        // After the discard is carried, tpEmis returns to 1.
        assertEquals("1", valor("IDE\\tpEmis"));
    }

    @Test
    public void servicoParalisadoEntraEmContingenciaOnline() {
        sf.paralisado = "108"; // the note is sent again as a contingency note with the next number
        assertEquals(1, venda());
        // The only stored document is number 2, with tpEmis 9, and the counter moves on to 3.
        ServidorFiscal.Documento doc = sf.documentos.values().iterator().next();
        assertEquals("2", doc.numero);
        assertTrue(doc.xml.contains("<tpEmis>9</tpEmis>"));
        assertEquals("3", valor("IDE\\nNF"));
        sf.paralisado = "109"; // nothing is sent again
        assertEquals(1, venda());
        // The server still holds one document, yet the number advances to 4.
        assertEquals(1, sf.documentos.size());
        assertEquals("4", valor("IDE\\nNF"));
    }

    @Test
    public void xmlDeContingenciaLevaNumeroESerie() {
        Op_XmlContingencia cont = new Op_XmlContingencia(RuntimeEnvironment.getApplication());
        // The trailing space in "5 " is gone in the output, so the number is trimmed before it
        // goes into nNF.
        assertTrue(cont.gerarXmlContingencia("5 ", "1").contains("<SubstituirDocumento><nNF>5</nNF><serie>1</serie></SubstituirDocumento>"));
        assertTrue(cont.gerarXmlContingencia("6", "2").contains("<SubstituirDocumento><nNF>6</nNF><serie>2</serie></SubstituirDocumento>"));
    }
}

/** The shared setup: fiscal server, network and printer stand-ins, settings and a sale as an app makes it. */
abstract class VendaNFCe {
    /**
     * Local fiscal server. Tests read its documents, requests and inutilizados, and set paralisado
     * to make it fail.
     */
    ServidorFiscal sf;
    ImpressoraRede impressora;
    TelleviaMobile tm;

    @Before
    public void preparar() throws Exception {
        // Fixes the default time zone before the facade is created or any date is formatted.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        sf = new ServidorFiscal();
        impressora = new ImpressoraRede();
        // Registers the fiscal server's port with RedeDispositivo.
        RedeDispositivo.instalar("127.0.0.1:" + sf.getPorta());
        // TRATAEXCECAO=FALSE makes the facade return error codes instead of throwing. The SOCKET
        // part routes printing to the test printer's port.
        tm = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")");
        // Key and value pairs. The loop steps by two and requires each write to return 1.
        // ImpressaoCompleta starts at 2; the offline cancel test changes it.
        String[] cfg = {"CONFIGURACAO\\EnderecoServidor", sf.getEndereco(), "CONFIGURACAO\\EmpPK", "PK1", "CONFIGURACAO\\EmpCK", "CK1",
            "CONFIGURACAO\\EmpCO", "PDV1", "CONFIGURACAO\\IdToken", "1", "CONFIGURACAO\\Token", "TOKEN1", "EMIT\\CNPJ", "11222333000181",
            "EMIT\\IE", "123456789", "EMIT\\xNome", "LOJA TESTE", "EMIT\\ENDEREMIT\\UF", "RS", "EMIT\\ENDEREMIT\\cMun", "4314902",
            "IDE\\cUF", "43", "IMPOSTO\\ICMS\\ICMSSN102\\orig", "0", "IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102",
            "CONFIGURACAO\\ImpressaoCompleta", "2"};
        for (int i = 0; i < cfg.length; i += 2) {
            assertEquals(1, tm.RegAlterarValor_NFCe(cfg[i], cfg[i + 1]));
        }
    }

    @After
    public void encerrar() throws Exception {
        sf.parar();
        impressora.close();
    }

    /**
     * Issues one note: a single item at 10.00 with T18.00, no total discount, and cash of 10.00.
     * Each step must return 1. The closing code is returned unchecked, so tests can expect 7 or
     * failures.
     */
    int venda() {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        assertEquals(1, tm.aCFVenderCompleto_NFCe("T18.00", "1", "10.00", "D$", "0", "001", "21069090", "5102", "UN", "PRODUTO", ""));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "10.00"));
        return tm.tCFEncerrar_NFCe("");
    }

    /**
     * Reads a setting into a 100-char buffer, so longer values are cut to 100 characters.
     */
    String valor(String chave) {
        char[] c = new char[100];
        tm.regRetornarValor_NFCe(chave, c);
        return texto(c);
    }

    /**
     * Most recent request received by the server, in the escaped form the checks match.
     */
    String ultimoPedido() {
        return sf.requisicoes.get(sf.requisicoes.size() - 1);
    }

    /**
     * Buffers are filled past the written text with '\0'. These are removed and spaces trimmed
     * before comparing.
     */
    static String texto(char[] c) {
        return new String(c).replace("\0", "").trim();
    }

    /**
     * Resolves a name under IT4R in the app's external files directory, where the facade writes
     * its files.
     */
    static File arquivo(String nome) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IT4R/" + nome);
    }
}
