/*
 * Exercises the item-by-item SAT CF-e path (SATNATIVO=TRUE) of the facade. A sale is opened, items
 * are sold with per-item tax groups, then it is totalled, paid and closed. The CF-e XML handed to
 * the SAT library is captured and compared. setUp stores the SAT settings and installs a SatGerLib
 * subclass whose EnviarDadosVenda copies the XML into enviado before delegating. With
 * TRATAEXCECAO=FALSE all checks are on integer return codes. tearDown clears the facade's static
 * native-SAT fields so that the next test's first call builds the engine again.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.phi.gertec.sat.satger.SatGerLib;
import java.lang.reflect.Field;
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

/** SAT CF-e built item by item (SATNATIVO=TRUE) from the facade. */
@RunWith(RobolectricTestRunner.class)
public class SatNativoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorFiscal servidor;
    private ImpressoraRede impressora;
    private TelleviaMobile tm;
    /**
     * XML last passed to EnviarDadosVenda. It stays null when no sale reaches the SAT, as
     * estadosDaVenda checks.
     */
    private String enviado;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        servidor = new ServidorFiscal();
        impressora = new ImpressoraRede();
        RedeDispositivo.instalar("127.0.0.1:" + servidor.getPorta());
        tm = TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=FALSE;SATNATIVO=TRUE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")");
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EmpPK", "pk");
        // Key/value pairs, so the array length must stay even for the loop that steps by two.
        String[] conf = {"CONFIGURACAO\\marcaSAT", "EPSON", "CONFIGURACAO\\codigoDeAtivacao", "12345678", "CONFIGURACAO\\EnviarXML", "0",
            "IDENTIFICACAO_CFE\\CNPJ", "16716114000172", "IDENTIFICACAO_CFE\\signAC", "ASSINATURA", "EMIT\\CNPJ", "11222333000181",
            "EMIT\\IE", "111111111111", "PROD\\NCM", "21069090", "IMPOSTO\\ICMS\\ICMSSN102\\Orig", "0", "IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102",
            "IMPOSTO\\PIS\\PISSN\\CST", "49", "IMPOSTO\\COFINS\\COFINSSN\\CST", "49"};
        for (int i = 0; i < conf.length; i += 2) {
            // The key is the assertion message, so a rejected setting names itself.
            assertEquals(conf[i], 1, tm.RegAlterarValor_SAT(conf[i], conf[i + 1]));
        }
        tm.iniciarSatEPSON(new SatGerLib() {
            @Override
            public String EnviarDadosVenda(int sessao, String cod, String xml) throws InterruptedException {
                enviado = xml;
                return super.EnviarDadosVenda(sessao, cod, xml);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Reset before the endpoints stop so that no engine built in this test survives into the
        // next one.
        reiniciarSatNativo();
        servidor.parar();
        impressora.close();
    }

    /** The next facade call builds the SAT engine again, from the persisted sale, as after an app restart. */
    private static void reiniciarSatNativo() throws Exception {
        // Both fields are static (set is called with a null target) and must exist under these
        // exact names, or getDeclaredField throws and the test fails. The boolean gets false and
        // the object gets null.
        for (String nome : new String[] {"isSatNativo", "satNativo"}) {
            Field f = TelleviaMobile.class.getDeclaredField(nome);
            f.setAccessible(true);
            f.set(null, nome.startsWith("is") ? false : null);
        }
    }

    /**
     * Builds an expected det element around the given prod content and ICMS group, always with
     * PISNT and COFINSNT CST 07.
     */
    private static String det(int n, String prod, String icms) {
        return "<det nItem=\"" + n + "\"><prod>" + prod + "</prod><imposto><ICMS>" + icms + "</ICMS><PIS><PISNT><CST>07</CST></PISNT></PIS>"
                + "<COFINS><COFINSNT><CST>07</CST></COFINSNT></COFINS></imposto></det>";
    }

    /**
     * ICMS00 group at a 00.00 rate, expected for both items of vendaItemAItemSerializadaNoCFe.
     */
    private static final String ICMS_ISENTO = "<ICMS00><Orig>0</Orig><CST>00</CST><pICMS>00.00</pICMS></ICMS00>";

    /**
     * Totals with a 1.00 discount on the subtotal (vDescSubtot 1.00 in the expected XML), pays the
     * given amount with code 01 and closes. The test expects 1 on a normal close and 2 in
     * contingency.
     */
    private int pagarEEncerrar(String valor) {
        assertEquals(1, tm.aCFTotalizar_SAT("D$", "1.00"));
        assertEquals(1, tm.aCFEfetuarPagamento_SAT("01", valor, "", ""));
        return tm.tCFEncerrar_SAT("", "");
    }

    @Test
    public void vendaItemAItemSerializadaNoCFe() throws Exception {
        assertEquals(1, tm.aCFAbrir_SAT("12345678909", "CLIENTE", "", "", "", "", "", ""));
        // First item: 2 × 5.00 = 10.00. The second item is 20.00 less a 2.00 item discount, which
        // is 18.00. The subtotal of 28.00 minus 1.00 gives 27.00, and paying 50.00 leaves 23.00 of
        // change.
        assertEquals(1, tm.aCFVender_SAT("F1", "2", "5.00", "D$", "0", "001", "UN", "CAFE"));
        assertEquals(1, tm.aCFVender_SAT("F1", "1", "20", "D$", "2.00", "002", "UN", "BOLO"));
        assertEquals(1, pagarEEncerrar("50.00"));
        String ncm = "<NCM>21069090</NCM><CFOP>5102</CFOP><uCom>UN</uCom>";
        assertEquals("<CFe><infCFe versaoDadosEnt=\"0.07\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA</signAC><numeroCaixa>001"
                + "</numeroCaixa></ide><emit><CNPJ>11222333000181</CNPJ><IE>111111111111</IE><cRegTribISSQN>1</cRegTribISSQN><indRatISSQN>N"
                + "</indRatISSQN></emit><dest><CPF>12345678909</CPF><xNome>CLIENTE</xNome></dest>"
                + det(1, "<cProd>001</cProd><xProd>CAFE</xProd>" + ncm + "<qCom>2.0000</qCom><vUnCom>5.00</vUnCom><indRegra>A</indRegra>", ICMS_ISENTO)
                + det(2, "<cProd>002</cProd><xProd>BOLO</xProd>" + ncm + "<qCom>1.0000</qCom><vUnCom>20.00</vUnCom><indRegra>A</indRegra>"
                        + "<vDesc>2.00</vDesc>", ICMS_ISENTO)
                + "<total><DescAcrEntr><vDescSubtot>1.00</vDescSubtot></DescAcrEntr></total><pgto><MP><cMP>01</cMP><vMP>50.00</vMP></MP>"
                + "</pgto></infCFe></CFe>", enviado);
        // A 5-char buffer fits "27.00" exactly. A 2-char buffer is too small and code 6 returns
        // -99.
        char[] valor = new char[5];
        assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("6", valor));
        assertEquals("27.00", new String(valor));
        assertEquals(-99, tm.rInfoEstendida_SAT_Tellevia("6", new char[2]));
        // The receipt prints with a comma as the decimal mark: total 27,00 and change 23,00.
        assertTrue(impressora.aguardarTexto("Troco", 3000).matches("(?s).*TOTAL R\\$ +27,00.*Troco R\\$ +23,00.*"));
    }

    @Test
    public void cancelamentoDaUltimaVendaEnviado() throws Exception {
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFVender_SAT("F1", "1", "8.00", "D$", "0", "001", "UN", "SUCO");
        assertEquals(1, pagarEEncerrar("7.00"));
        // A 47-char buffer, compared whole without trim against the chCanc attribute and the key
        // returned for code 4.
        char[] chave = new char[47];
        tm.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta", chave);
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\ImpressaoCompleta", "2");
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EnderecoServidor", servidor.getEndereco());
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\EmpCK", "ck");
        tm.RegAlterarValor_NFCe("EMIT\\CNPJ", "11222333000181");
        // These NFC-e settings, together with EnviarXML=1, let the cancellation reach the local
        // server.
        tm.RegAlterarValor_SAT("CONFIGURACAO\\EnviarXML", "1");
        assertEquals(1, tm.tCFeCancelar_SAT());
        String canc = servidor.cfesRecebidos.get(0);
        assertTrue(canc, canc.startsWith("<CFeCanc>") && canc.contains("chCanc=\"" + new String(chave) + "\""));
        char[] chCanc = new char[47];
        assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("4", chCanc));
        assertEquals(new String(chave), new String(chCanc));
    }

    @Test
    public void estadosDaVenda() {
        // Before any sale is open, selling and tax configuration return -131. A second open
        // returns -130. Paying before totalling returns -134. Closing before full payment returns
        // -135.
        assertEquals(-131, tm.aCFVender_SAT("F1", "1", "8.00", "D$", "0", "001", "UN", "SUCO"));
        assertEquals(-131, tm.aCFConfImposto_SAT("PISNT", "07"));
        assertEquals(1, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
        assertEquals(-130, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
        assertEquals(1, tm.aCFVender_SAT("F1", "1", "8.00", "D$", "0", "001", "UN", "SUCO"));
        assertEquals(-134, tm.aCFEfetuarPagamento_SAT("01", "8.00", "", ""));
        assertEquals(-135, tm.tCFEncerrar_SAT("", ""));
        assertEquals(1, tm.aCFTotalizar_SAT("D$", "0"));
        // Once totalled, selling returns -132 and an item discount returns -100. After a 5.00
        // payment on 8.00, closing still returns -135.
        assertEquals(-132, tm.aCFVender_SAT("F1", "1", "8.00", "D$", "0", "002", "UN", "PAO"));
        assertEquals(-100, tm.aCFLancarDescontoItem_SAT("1", "D$", "1.00"));
        assertEquals(1, tm.aCFEfetuarPagamento_SAT("01", "5.00", "", ""));
        assertEquals(-135, tm.tCFEncerrar_SAT("", ""));
        // Cancelling the open sale succeeds and leaves no sale, so a payment is again -131, and
        // nothing was sent to the SAT.
        assertEquals(1, tm.tCFeCancelar_SAT());
        assertEquals(-131, tm.aCFEfetuarPagamento_SAT("01", "8.00", "", ""));
        assertEquals(null, enviado);
    }

    @Test
    public void gruposDeImpostoPorItem() {
        // ICMS99, and PISALIQ with only a CST, are rejected with -99. Fields are Orig;CST;rate, so
        // "0;00;18" yields pICMS 18.00 and PISALIQ takes a rate of 0.0165.
        tm.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig", "");
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        assertEquals(-99, tm.aCFConfImposto_SAT("ICMS99", "0;99"));
        assertEquals(-99, tm.aCFConfImposto_SAT("PISALIQ", "01"));
        assertEquals(1, tm.aCFConfImposto_SAT("ICMS00", "0;00;18"));
        assertEquals(1, tm.aCFConfImposto_SAT("PISALIQ", "01;;0.0165"));
        // The groups configured before item 1 (empty tax code) appear only in item 1. The F1 item
        // falls back to ICMSSN102 and PISNT.
        assertEquals(1, tm.aCFVender_SAT("", "1", "10.00", "D$", "0", "001", "UN", "SUCO"));
        assertEquals(1, tm.aCFVender_SAT("F1", "1", "5.00", "D$", "0", "002", "UN", "PAO"));
        assertEquals(-99, tm.aCFVender_SAT("X1", "1", "5.00", "D$", "0", "003", "UN", "BOLO"));
        assertEquals(1, pagarEEncerrar("20.00"));
        // The X1 item was rejected with -99 and never added, so the split gives the header plus
        // two items, which is 3 parts.
        String[] itens = enviado.split("<det ");
        assertTrue(itens[1], itens[1].contains("<ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00>")
                && itens[1].contains("<PISALIQ><CST>01</CST><vBC>10.00</vBC><pPIS>0.0165</pPIS></PISALIQ>"));
        assertTrue(itens[2], itens[2].contains("<ICMSSN102><Orig>0</Orig><CSOSN>102</CSOSN></ICMSSN102>") && itens[2].contains("<PISNT>"));
        assertEquals(3, itens.length);
    }

    @Test
    public void separadorDeImpostoComCaracterDeExpressaoRegular() {
        tm.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig", "");
        // '|' is a regular-expression metacharacter. The expected pICMS 18.00 shows that "0|00|18"
        // was still read as the three fields Orig, CST and rate.
        assertEquals(1, tm.RegAlterarValor_SAT("CONFIGURACAO\\CaracterSeparador", "|"));
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        assertEquals(1, tm.aCFConfImposto_SAT("ICMS00", "0|00|18"));
        assertEquals(1, tm.aCFVender_SAT("", "1", "10.00", "D$", "0", "001", "UN", "SUCO"));
        assertEquals(1, pagarEEncerrar("9.00"));
        assertTrue(enviado, enviado.contains("<ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00>"));
    }

    @Test
    public void descontoPercentualDoItemTruncado() {
        // With indRegra T, 7.6% of 1.71 = 0.12996 becomes 0.12, where rounding would give 0.13.
        assertEquals(1, tm.RegAlterarValor_SAT("PROD\\indRegra", "T"));
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFVender_SAT("F1", "1", "1.71", "D$", "0", "001", "UN", "BALA");
        assertEquals(1, tm.aCFLancarDescontoItem_SAT("1", "D%", "7.6"));
        assertEquals(1, pagarEEncerrar("1.00"));
        assertTrue(enviado, enviado.contains("<vDesc>0.12</vDesc>"));
    }

    @Test
    public void totalComDescontoPercentual() {
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFVender_SAT("F1", "1", "90.00", "D$", "0", "001", "UN", "SUCO");
        // 10% of 90.00 is 9.00, so the total is 81.0, which fills the 4-char buffer exactly.
        assertEquals(1, tm.aCFTotalizar_SAT("D%", "10"));
        char[] total = new char[4];
        assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("1", total));
        assertEquals("81.0", new String(total));
        assertEquals(1, tm.aCFEfetuarPagamento_SAT("01", "81.00", "", ""));
        assertEquals(1, tm.tCFEncerrar_SAT("", ""));
        assertTrue(enviado, enviado.contains("<DescAcrEntr><vDescSubtot>9.00</vDescSubtot></DescAcrEntr>"));
    }

    @Test
    public void estornoMoveValorParaOutraForma() throws Exception {
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFVender_SAT("F1", "1", "50.00", "D$", "0", "001", "UN", "SUCO");
        tm.aCFTotalizar_SAT("D$", "0");
        tm.aCFEfetuarPagamento_SAT("01", "50.00", "", "");
        // Moving 20.00 out of form 03 fails with -1 because only form 01 was paid. Moving 01 to 03
        // splits the 50.00 into 30.00 and 20.00.
        assertEquals(-1, tm.aCFEstornarPagamento_SAT("03", "01", "20.00"));
        assertEquals(1, tm.aCFEstornarPagamento_SAT("01", "03", "20.00"));
        // Rebuilds the engine before closing, so the split must come from the persisted sale.
        reiniciarSatNativo();
        assertEquals(1, tm.tCFEncerrar_SAT("", ""));
        assertTrue(enviado, enviado.contains("<pgto><MP><cMP>01</cMP><vMP>30.00</vMP></MP><MP><cMP>03</cMP><vMP>20.00</vMP></MP></pgto>"));
    }

    @Test
    public void cancelamentoDeFormaDePagamento() {
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFVender_SAT("F1", "1", "50.00", "D$", "0", "001", "UN", "SUCO");
        tm.aCFTotalizar_SAT("D$", "0");
        tm.aCFEfetuarPagamento_SAT("01", "20.00", "", "");
        tm.aCFEfetuarPagamento_SAT("03", "30.00", "", "");
        // An empty index is rejected with -99. Index "1" drops the first payment (01, 20.00),
        // which a 04 payment of 20.00 then replaces.
        assertEquals(-99, tm.aCFeCancelarFormaPagamento_SAT(""));
        assertEquals(1, tm.aCFeCancelarFormaPagamento_SAT("1"));
        assertEquals(1, tm.aCFEfetuarPagamento_SAT("04", "20.00", "", ""));
        assertEquals(1, tm.tCFEncerrar_SAT("", ""));
        assertTrue(enviado, enviado.contains("<pgto><MP><cMP>03</cMP><vMP>30.00</vMP></MP><MP><cMP>04</cMP><vMP>20.00</vMP></MP></pgto>"));
    }

    @Test
    public void descontoDoItemRefazBaseDoPis() {
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFConfImposto_SAT("PISALIQ", "01;;0.0165");
        tm.aCFVender_SAT("F1", "1", "10.00", "D$", "0", "001", "UN", "SUCO");
        assertEquals(1, tm.aCFLancarDescontoItem_SAT("1", "D$", "2.00"));
        assertEquals(1, pagarEEncerrar("7.00"));
        // The 2.00 item discount makes the PIS base 10.00 - 2.00 = 8.00.
        assertTrue(enviado, enviado.contains("<PISALIQ><CST>01</CST><vBC>8.00</vBC>"));
    }

    @Test
    public void encerradoEmContingenciaFechaAVenda() {
        tm.RegAlterarValor_SAT("CONFIGURACAO\\EnviarXML", "2");
        tm.aCFAbrir_SAT("", "", "", "", "", "", "", "");
        tm.aCFVender_SAT("F1", "1", "8.00", "D$", "0", "001", "UN", "SUCO");
        // With EnviarXML=2 the close returns 2. A six-digit CF-e number is still readable, and a
        // new sale can be opened at once.
        assertEquals(2, pagarEEncerrar("7.00"));
        char[] nCFe = new char[6];
        assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("1", nCFe));
        assertTrue(new String(nCFe).matches("\\d{6}"));
        assertEquals(1, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
    }
}
