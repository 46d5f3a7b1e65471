/*
 * Runs CF-e sales through the SAT device path of the facade against a local fiscal server and a
 * network printer. It covers a full sale XML, a sale built through the NFC-e calls with SAT
 * enabled, contingency storage with later upload, other SAT brands, and where the settings file is
 * read from. setUp writes back SAT_Framework.xml saved by the previous test, initializes the
 * facade, stores NFC-e and SAT settings in pairs and starts an EPSON SAT with a plain SatGerLib.
 * tearDown saves the file again before stopping the endpoints.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import com.phi.gertec.sat.satger.SatGerLib;
import dimep.DimepSat;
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

/** SAT CF-e through the device driver: sale from XML and from an NFC-e, status, print, upload, contingency. */
@RunWith(RobolectricTestRunner.class)
public class SatTest {

    /**
     * Two items, 2 × 5.00 + 1 × 20.00 = 30.00, paid with 50.00. These give the vProd 30.00 and
     * vTroco 20.00 checked in vendaDoXmlImpressaEEnviada.
     */
    static final String VENDA = "<CFe><infCFe versaoDadosEnt=\"0.08\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA</signAC>"
            + "<numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>11222333000181</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit><dest/>"
            + item(1, "CAFE", "2.0000", "5.00") + item(2, "BOLO", "1.0000", "20.00")
            + "<total/><pgto><MP><cMP>01</cMP><vMP>50.00</vMP></MP></pgto></infCFe></CFe>";

    /**
     * Builds a det element with the product code "00" + n and fixed ICMSSN102, PISSN and COFINSSN
     * groups.
     */
    static String item(int n, String desc, String q, String v) {
        return "<det nItem=\"" + n + "\"><prod><cProd>00" + n + "</cProd><xProd>" + desc + "</xProd><NCM>21069090</NCM><CFOP>5102</CFOP>"
                + "<uCom>UN</uCom><qCom>" + q + "</qCom><vUnCom>" + v + "</vUnCom><indRegra>A</indRegra></prod><imposto><ICMS><ICMSSN102>"
                + "<Orig>0</Orig><CSOSN>102</CSOSN></ICMSSN102></ICMS><PIS><PISSN><CST>49</CST></PISSN></PIS><COFINS><COFINSSN><CST>49</CST>"
                + "</COFINSSN></COFINS></imposto></det>";
    }

    /** SAT_Framework.xml kept from test to test: its default tree is a static singleton linked once per process,
     *  so, as on a device, the file lives as long as the process. */
    private static byte[] ajustes;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File arquivo = new File(ctx.getExternalFilesDir(null), "IT4R/SAT_Framework.xml");
    private ServidorFiscal servidor;
    private ImpressoraRede impressora;
    private TelleviaMobile tm;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        servidor = new ServidorFiscal();
        impressora = new ImpressoraRede();
        RedeDispositivo.instalar("127.0.0.1:" + servidor.getPorta());
        // The first test of the process finds nothing saved. Later tests write back the previous
        // test's file, so settings persist across tests.
        if (ajustes != null) {
            arquivo.getParentFile().mkdirs();
            Files.write(arquivo.toPath(), ajustes);
        }
        tm = TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")");
        // Key/value pairs written through the NFC-e settings. The SAT path reads the server
        // address and company keys from them.
        String[] nfce = {"CONFIGURACAO\\EnderecoServidor", servidor.getEndereco(), "CONFIGURACAO\\EmpPK", "pk", "CONFIGURACAO\\EmpCK", "ck",
            "EMIT\\CNPJ", "11222333000181"};
        String[] sat = {"CONFIGURACAO\\marcaSAT", "EPSON", "CONFIGURACAO\\codigoDeAtivacao", "12345678", "CONFIGURACAO\\EnviarXML", "1",
            "IDENTIFICACAO_CFE\\CNPJ", "16716114000172", "IDENTIFICACAO_CFE\\signAC", "ASSINATURA", "EMIT\\CNPJ", "11222333000181",
            "EMIT\\IE", "111111111111"};
        for (int i = 0; i < nfce.length; i += 2) {
            assertEquals(nfce[i], 1, tm.RegAlterarValor_NFCe(nfce[i], nfce[i + 1]));
        }
        for (int i = 0; i < sat.length; i += 2) {
            assertEquals(sat[i], 1, tm.RegAlterarValor_SAT(sat[i], sat[i + 1]));
        }
        assertEquals(1, tm.iniciarSatEPSON(new SatGerLib()));
    }

    @After
    public void tearDown() throws Exception {
        ajustes = Files.readAllBytes(arquivo.toPath());
        servidor.parar();
        impressora.close();
    }

    /**
     * Reads the access key of the last CF-e into a 47-char buffer without trimming.
     */
    private String chave() {
        char[] c = new char[47];
        tm.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta", c);
        return new String(c);
    }

    @Test
    public void vendaDoXmlImpressaEEnviada() throws Exception {
        String[] retorno = new String[1];
        // The callback receives the SAT return text, which must carry the same Id as the stored
        // key.
        tm.setSatCallback(r -> retorno[0] = r);
        assertEquals(1, tm.tCFeEnviar_SAT(VENDA));
        String chave = chave();
        assertTrue(retorno[0], retorno[0].contains("Id=\"" + chave + "\""));
        String cfe = servidor.cfesRecebidos.get(0);
        assertTrue(cfe, cfe.contains("Id=\"" + chave + "\"") && cfe.contains("<vProd>30.00</vProd>") && cfe.contains("<vTroco>20.00</vTroco>"));
        String extrato = impressora.aguardarTexto("Troco", 3000);
        // The printed key drops the first 3 chars and is grouped in fours. The (?!$) lookahead
        // stops a space after the last group.
        assertTrue(extrato, extrato.matches("(?s).*TOTAL R\\$ +30,00.*") && extrato.contains(chave.substring(3).replaceAll("(.{4})(?!$)", "$1 ")));
        // Sending by file name re-uploads the stored XML, so the server's second copy equals the
        // first.
        assertEquals(1, tm.tEnviarXML_SAT_Tellevia(chave + ".xml"));
        assertEquals(cfe, servidor.cfesRecebidos.get(1));
        assertEquals(1, tm.iImprimirCFe_SAT(cfe, "1"));
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\HabilitarSAT", "1");
        assertEquals(1, tm.rStatusWS_NFCe());
    }

    @Test
    public void vendaNFCeComSatHabilitado() {
        String[] conf = {"CONFIGURACAO\\HabilitarSAT", "1", "CONFIGURACAO\\IdToken", "1", "CONFIGURACAO\\Token", "TK", "EMIT\\IE", "111111111111",
            "EMIT\\xNome", "LOJA", "EMIT\\ENDEREMIT\\xLgr", "RUA A", "EMIT\\ENDEREMIT\\Nro", "1", "EMIT\\ENDEREMIT\\xBairro", "CENTRO",
            "EMIT\\ENDEREMIT\\cMun", "3550308", "EMIT\\ENDEREMIT\\xMun", "SAO PAULO", "EMIT\\ENDEREMIT\\UF", "SP", "EMIT\\ENDEREMIT\\CEP", "01001000",
            "IDE\\cUF", "35", "IDE\\cMunFG", "3550308", "PROD\\NCM", "21069090", "IMPOSTO\\ICMS\\ICMSSN102\\orig", "0",
            "IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102"};
        for (int i = 0; i < conf.length; i += 2) {
            assertEquals(conf[i], 1, tm.RegAlterarValor_NFCe(conf[i], conf[i + 1]));
        }
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        for (String item : new String[] {"2;5.00;001;CAFE", "1;20.00;002;BOLO"}) {
            String[] p = item.split(";");
            // PIS and COFINS SN CST 49 are set before each item, and the CF-e shows PISSN CST 49.
            assertEquals(1, tm.aCFConfPisSn_SAT("49"));
            assertEquals(1, tm.aCFConfCofinsSn_SAT("49"));
            assertEquals(1, tm.aCFVender_NFCe("F", p[0], p[1], "D$", "0", p[2], "UN", p[3]));
        }
        tm.aCFTotalizar_NFCe("D$", "0");
        tm.aCFEfetuarPagamento_NFCe("01", "30.00");
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String cfe = servidor.cfesRecebidos.get(0);
        assertTrue(cfe, cfe.contains("<xProd>BOLO</xProd>") && cfe.contains("<vCFe>30.00</vCFe>") && cfe.contains("<PISSN><CST>49</CST>"));
    }

    @Test
    public void contingenciaGuardadaEEnviadaDepois() throws Exception {
        tm.RegAlterarValor_SAT("CONFIGURACAO\\EnviarXML", "2");
        // With EnviarXML=2 the sale returns 2 and is kept pending instead of uploaded. Sending
        // from index 0 empties the queue.
        assertEquals(2, tm.tCFeEnviar_SAT(VENDA));
        assertTrue(servidor.cfesRecebidos.isEmpty());
        assertEquals(1, tm.rNumDocsContingencia_SAT());
        assertEquals(1, tm.tEnviarContingencia_SAT(0));
        assertTrue(servidor.cfesRecebidos.get(0).contains(chave()));
        assertEquals(0, tm.rNumDocsContingencia_SAT());
    }

    @Test
    public void clienteBloqueadoNoLinkTellevia() {
        // The TELLEVIA brand returns -8 and no CF-e reaches the server.
        tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", "TELLEVIA");
        assertEquals(-8, tm.tCFeEnviar_SAT(VENDA));
        assertTrue(servidor.cfesRecebidos.isEmpty());
    }

    @Test
    public void satDimepInformaOStatusECancelaAVendaQueEmitiu() {
        tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", "DIMEP");
        // The DIMEP driver reports status 1, and cancelling through the NFC-e call returns 0.
        assertEquals(1, tm.iniciarSatDimep(new DimepSat()));
        tm.tCFeEnviar_SAT(VENDA);
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\HabilitarSAT", "1");
        assertEquals(1, tm.rStatusWS_NFCe());
        assertEquals(0, tm.tCFCancelar_NFCe("", "", "", "", ""));
    }

    /** The USB link of the SAT-CR stays open for the process, so a facade made later uses it too. */
    @Test
    public void satCrAtendeUmaSegundaFachada() {
        // A second facade, made without a printer socket, still gets a status containing
        // "|10000|".
        tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", "SATCR");
        assertTrue(tm.rConsultaStatusOperacional().contains("|10000|"));
        TelleviaMobile outra = TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=FALSE)");
        assertTrue(outra.rConsultaStatusOperacional().contains("|10000|"));
    }

    @Test
    public void ajustesSoNaPastaDownloadsSaoLidos() throws Exception {
        // Puts a copy with the activation code changed into Downloads and deletes the app's own
        // file, so the value read can only come from the copy.
        byte[] original = Files.readAllBytes(arquivo.toPath());
        File baixado = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SAT_Framework.xml");
        baixado.getParentFile().mkdirs();
        Files.write(baixado.toPath(), new String(original, "UTF-8").replace("12345678", "87654321").getBytes("UTF-8"));
        Files.delete(arquivo.toPath());
        char[] codigo = new char[47];
        assertEquals(1, tm.RegRetornarValor_SAT("CONFIGURACAO\\codigoDeAtivacao", codigo));
        // The app file is restored before the assertion so that tearDown can read it again.
        Files.write(arquivo.toPath(), original);
        Files.delete(baixado.toPath());
        assertEquals("87654321", new String(codigo).trim());
    }
}
