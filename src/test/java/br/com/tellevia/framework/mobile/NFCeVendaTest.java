/*
 * Drives the TelleviaMobile facade end to end with its own setup instead of VendaNFCe. The setup
 * holds full emitter and tax settings for SP, a local fiscal server and a network printer. Tests
 * build sales item by item or from item XML. They then check the totals and tax values in the XML
 * that reached the server, the DANFE text at the printer, and the facade's return codes. Other
 * tests cover code mapping, setting persistence, reprinting, printer status, QR codes and TEF
 * text.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import printer.ImpressoraRede;
import rede.RedeDispositivo;
import servidorfiscal.ServidorFiscal;

/** NFC-e from the facade: settings, sale to the fiscal web service, DANFE at the printer. */
@RunWith(RobolectricTestRunner.class)
public class NFCeVendaTest {

    /**
     * Robolectric application context. It gives the IT4R directory under the external files dir
     * where the facade writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServidorFiscal servidor;
    private ImpressoraRede impressora;
    private TelleviaMobile tm;

    @Before
    public void setUp() throws Exception {
        // Fixes the default time zone before the facade is created or any date is formatted.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        servidor = new ServidorFiscal();
        impressora = new ImpressoraRede();
        RedeDispositivo.instalar("127.0.0.1:" + servidor.getPorta());
        // TRATAEXCECAO=FALSE makes errors come back as codes. One test switches it to TRUE to
        // catch TelleviaException.
        tm = TelleviaMobile.inicializar(ctx, "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")");
        String[] conf = {"CONFIGURACAO\\EnderecoServidor", servidor.getEndereco(), "CONFIGURACAO\\EmpPK", "pk",
            "CONFIGURACAO\\EmpCK", "ck", "CONFIGURACAO\\EmpCO", "co", "CONFIGURACAO\\IdToken", "1", "CONFIGURACAO\\Token", "TK",
            "EMIT\\CNPJ", "11222333000181",
            "EMIT\\IE", "111111111111", "EMIT\\xNome", "LOJA", "EMIT\\ENDEREMIT\\xLgr", "RUA A", "EMIT\\ENDEREMIT\\Nro", "1",
            "EMIT\\ENDEREMIT\\xBairro", "CENTRO", "EMIT\\ENDEREMIT\\cMun", "3550308", "EMIT\\ENDEREMIT\\xMun", "SAO PAULO",
            "EMIT\\ENDEREMIT\\UF", "SP", "EMIT\\ENDEREMIT\\CEP", "01001000", "IDE\\cUF", "35", "IDE\\cMunFG", "3550308",
            "PROD\\NCM", "21069090", "IMPOSTO\\ICMS\\ICMSSN102\\orig", "0", "IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102",
            "IMPOSTO\\PIS\\PISNT\\CST", "07", "IMPOSTO\\COFINS\\COFINSNT\\CST", "07"};
        // Passing the key as the message names the setting whose write did not return 1.
        for (int i = 0; i < conf.length; i += 2) {
            assertEquals(conf[i], 1, tm.RegAlterarValor_NFCe(conf[i], conf[i + 1]));
        }
    }

    @After
    public void tearDown() throws Exception {
        servidor.parar();
        impressora.close();
    }

    /** Two items, a discount on the second, cash and credit card. */
    private int vender() {
        // Return codes are not checked here; only the closing code is returned. CAFE is 2 × 5.00 =
        // 10.00 and BOLO is 20.00, so vProd is 30.00. The 2.00 discount on item 2 gives vNF 28.00,
        // paid exactly by 10.00 in cash and 18.00 by card.
        tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        tm.aCFVender_NFCe("F", "2", "5.00", "D$", "0", "001", "UN", "CAFE");
        tm.aCFVender_NFCe("F", "1", "20.00", "D$", "0", "002", "UN", "BOLO");
        tm.aCFLancarDescontoItem_NFCe("2", "D$", "2.00");
        tm.aCFTotalizar_NFCe("D$", "0");
        tm.aCFEfetuarPagamento_NFCe("01", "10.00");
        tm.aCFEfetuarPagamento_NFCe("03", "18.00");
        return tm.tCFEncerrar_NFCe("");
    }

    private static String tag(String xml, String tag) {
        // The greedy leading (?s).* makes this return the last occurrence of the tag, such as a
        // total after the items. If the tag is absent, replaceAll returns the whole XML unchanged.
        return xml.replaceAll("(?s).*<" + tag + ">([^<]*)</" + tag + ">.*", "$1");
    }

    @Test
    public void vendaAutorizadaEDanfeImpresso() throws Exception {
        assertEquals(1, vender());
        assertEquals(1, servidor.documentos.size());
        ServidorFiscal.Documento doc = servidor.documentos.values().iterator().next();
        assertEquals("30.00", tag(doc.xml, "vProd"));
        assertEquals("2.00", tag(doc.xml, "vDesc"));
        assertEquals("28.00", tag(doc.xml, "vNF"));
        // Waits up to 3000 ms for printed text that contains the protocol.
        String danfe = impressora.aguardarTexto(doc.protocolo, 3000);
        assertTrue(danfe, danfe.contains(doc.protocolo) && danfe.matches("(?s).*VALOR A PAGAR R\\$ +28,00.*"));
        // The key starts with 35 from IDE\cUF, then four digits, then the emitter CNPJ. It goes on
        // with 65001000000001, which ends in nine digits holding number 1, then ten more digits,
        // the last being the check digit.
        assertTrue(doc.chave, doc.chave.matches("35\\d{4}1122233300018165001000000001\\d{10}"));
        // Modulo 11 check: weights 2 to 9 repeat from the rightmost of the first 43 digits
        // leftwards. A remainder of 0 or 1 gives digit 0, otherwise 11 minus the remainder. A sum
        // of 200, for example, leaves 2 and gives 9.
        int soma = 0;
        for (int i = 0; i < 43; i++) {
            soma += (doc.chave.charAt(42 - i) - '0') * (2 + i % 8);
        }
        assertEquals(soma % 11 < 2 ? 0 : 11 - soma % 11, doc.chave.charAt(43) - '0');
        char[] nNF = new char[3];
        tm.regRetornarValor_NFCe("IDE\\nNF", nNF);
        // The counter has moved to the next number. The 3-char buffer is read through its first
        // char only.
        assertEquals('2', nNF[0]);
    }

    @Test
    public void vendaPeloEmissorRest() throws Exception {
        // Switches to the REST emitter at /api/v1 on the same local server, with longer keys and
        // indPres 4.
        String[] conf = {"CONFIGURACAO\\Emissor", "ELGIN", "CONFIGURACAO\\EnderecoServidor", "https://127.0.0.1:" + servidor.getPorta() + "/api/v1",
            "CONFIGURACAO\\EmpPK", "PK0123456789012345678901234567890123456789", "CONFIGURACAO\\EmpCK",
            "CK0123456789012345678901234567890123456789", "IDE\\indPres", "4"};
        for (int i = 0; i < conf.length; i += 2) {
            tm.RegAlterarValor_NFCe(conf[i], conf[i + 1]);
        }
        assertEquals(1, tm.aCFAbrirNumSerie_NFCe("7", "2", "12345678909", "CLIENTE", "", "", "", "", "", "", ""));
        assertEquals(1, tm.aCFIdentificarConsumidor_NFCe("12345678909", "CLIENTE", "RUA B", "10", "CENTRO", "3550308", "SAO PAULO", "SP", "01001000", "c@x.com"));
        assertEquals(1, tm.aCFConfICMS00_NFCe("0", "00", "3", "18.00"));
        assertEquals(1, tm.aCFConfPisAliq_NFCe("01", "1.65"));
        assertEquals(1, tm.aCFConfCofinsAliq_NFCe("01", "7.60"));
        // PAO is 3 × 2.50 = 7.50 with a 10% discount of 0.75. Once one unit is cancelled, the base
        // is 5.00 − 0.75 = 4.25, and ICMS at 18% is 0.765, rounded to 0.77. SUCO is cancelled, so
        // vNF is 4.25 + 4.00 from LEITE = 8.25.
        assertEquals(1, tm.aCFVenderCompleto_NFCe("T18.00", "3", "2.50", "D%", "10", "010", "", "", "UN", "PAO", ""));
        assertEquals(1, tm.aCFVenderXml_NFCe("<prod><cProd>020</cProd><xProd>LEITE</xProd><NCM>04012010</NCM><CFOP>5102</CFOP><uCom>UN</uCom>"
                + "<qCom>1</qCom><vUnCom>4.00</vUnCom></prod><imposto><ICMS><ICMSSN102><orig>0</orig><CSOSN>102</CSOSN></ICMSSN102></ICMS></imposto>"));
        assertEquals(1, tm.aCFVender_NFCe("F", "1", "9.00", "D$", "0", "030", "UN", "SUCO"));
        assertEquals(1, tm.aCFLancarAcrescimoItem_NFCe("2", "A$", "0.50"));
        assertEquals(1, tm.aCFCancelarAcrescimo_NFCe("2"));
        assertEquals(1, tm.aCFLancarDescontoItem_NFCe("3", "D$", "1.00"));
        assertEquals(1, tm.aCFCancelarDescontoItem_NFCe("3"));
        assertEquals(1, tm.aCFCancelarItemParcial_NFCe("1", "1"));
        assertEquals(1, tm.aCFCancelarItem_NFCe("3"));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFIdentificarTransportadora_NFCe("11222333000181", "TRANSP", "", "RUA C", "SAO PAULO", "SP"));
        assertEquals(1, tm.aCFEfetuarPagamentoCartao_NFCe("03", "5.00", "1", "11222333000181", "01", "AUT1", "C"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "10.00"));
        // The 10.00 moved from DINHEIRO to CHEQUE shows up in the XML as tPag 02.
        assertEquals(1, tm.aCFEstornarPagamento_NFCe("DINHEIRO", "CHEQUE", "10.00"));
        assertEquals(1, tm.aCFMsgPromocional_NFCe("VOLTE SEMPRE", ""));
        assertEquals(1, tm.tCFEncerrarConfigMsg_NFCe("", "OBRIGADO"));
        // Index 1 is the second request received, the one that carried the note XML.
        assertTrue(servidor.requisicoes.get(1).startsWith("/api/v1/nfce/xml"));
        String xml = servidor.documentos.values().iterator().next().xml;
        assertTrue(xml.contains("<vBC>4.25</vBC><pICMS>18.00</pICMS><vICMS>0.77</vICMS>"));
        assertEquals("8.25", tag(xml, "vNF"));
        assertTrue(xml.contains("<tPag>02</tPag><vPag>10.00</vPag>"));
    }

    /** The tax groups of sale XMLs reach the note; a sale XML with an invalid tag is refused. */
    @Test
    public void gruposDeImpostoDaVendaPorXml() {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        String prod = "<prod><cProd>020</cProd><xProd>LEITE</xProd><NCM>04012010</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>1</qCom><vUnCom>10.00</vUnCom>";
        // The three accepted items are 10.00 each, which the 30.00 payment covers.
        assertEquals(1, tm.aCFVenderXml_NFCe(prod + "</prod><imposto><vTotTrib>1.00</vTotTrib><ICMS><ICMSSN900><orig>0</orig><CSOSN>900</CSOSN><modBC>3</modBC><pICMS>18.00</pICMS></ICMSSN900></ICMS>"
                + "<PIS><PISAliq><CST>01</CST><vBC>10.00</vBC><pPIS>1.65</pPIS><vPIS>0.17</vPIS></PISAliq></PIS>"
                + "<COFINS><COFINSAliq><CST>01</CST><vBC>10.00</vBC><pCOFINS>7.60</pCOFINS><vCOFINS>0.76</vCOFINS></COFINSAliq></COFINS></imposto>"));
        assertEquals(1, tm.aCFVenderXml_NFCe(prod + "</prod><imposto><ICMS><ICMSST><orig>0</orig><CST>60</CST><vBCSTRet>1.00</vBCSTRet>"
                + "<vICMSSTRet>2.00</vICMSSTRet><vBCSTDest>3.00</vBCSTDest><vICMSSTDest>4.00</vICMSSTDest></ICMSST></ICMS>"
                + "<PIS><PISQtde><CST>03</CST><qBCProd>1.0000</qBCProd><vAliqProd>0.50</vAliqProd><vPIS>0.50</vPIS></PISQtde></PIS>"
                + "<COFINS><COFINSQtde><CST>03</CST><qBCProd>1.0000</qBCProd><vAliqProd>0.25</vAliqProd><vCOFINS>0.25</vCOFINS></COFINSQtde></COFINS></imposto>"));
        assertEquals(1, tm.aCFVenderXml_NFCe(prod + "</prod><imposto><ICMS><ICMSSN102><orig>0</orig><CSOSN>102</CSOSN></ICMSSN102></ICMS>"
                + "<PIS><PISOutr><CST>99</CST><vBC>10.00</vBC><pPIS>2.00</pPIS><vPIS>0.20</vPIS></PISOutr></PIS>"
                + "<COFINS><COFINSOutr><CST>99</CST><vBC>10.00</vBC><pCOFINS>3.00</pCOFINS><vCOFINS>0.30</vCOFINS></COFINSOutr></COFINS></imposto>"));
        // A CEST tag inside prod makes the item be refused with -120, so it does not count toward
        // the total.
        assertEquals(-120, tm.aCFVenderXml_NFCe(prod + "<CEST>123</CEST></prod><imposto><ICMS><ICMSSN102><orig>0</orig><CSOSN>102</CSOSN></ICMSSN102></ICMS></imposto>"));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "30.00"));
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String xml = servidor.documentos.values().iterator().next().xml;
        // No field may reach the XML as the text null.
        assertTrue(xml, !xml.contains(">null<") && xml.contains("<CSOSN>900</CSOSN>") && xml.contains("<vICMSSTRet>2.00</vICMSSTRet><vBCSTDest>3.00</vBCSTDest><vICMSSTDest>4.00</vICMSSTDest>"));
        // tag() takes the last vPIS, the total: 0.17 + 0.50 + 0.20 = 0.87. COFINS likewise is 0.76
        // + 0.25 + 0.30 = 1.31.
        assertEquals("0.87", tag(xml, "vPIS"));
        assertEquals("1.31", tag(xml, "vCOFINS"));
    }

    /** ICMS groups of sale XMLs, with PIS and COFINS NT, reach the note in their own fields. */
    @Test
    public void gruposDeIcmsDaVendaPorXml() {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        String[] grupos = {"<ICMS51><orig>0</orig><CST>51</CST><modBC>3</modBC><pRedBC>20.00</pRedBC><pICMS>18.00</pICMS><vICMSOp>1.44</vICMSOp>"
                + "<pDif>100.00</pDif><vICMSDif>1.44</vICMSDif><pFCP>2.00</pFCP></ICMS51>",
            "<ICMS60><orig>0</orig><CST>60</CST><vBCSTRet>8.00</vBCSTRet><pST>18.00</pST><vICMSSubstituto>0.50</vICMSSubstituto>"
                + "<vICMSSTRet>0.94</vICMSSTRet><pRedBCEfet>0.00</pRedBCEfet><vBCEfet>10.00</vBCEfet><pICMSEfet>18.00</pICMSEfet><vICMSEfet>1.80</vICMSEfet></ICMS60>",
            "<ICMS70><orig>0</orig><CST>70</CST><modBC>3</modBC><pRedBC>20.00</pRedBC><pICMS>18.00</pICMS><modBCST>4</modBCST><pMVAST>40.00</pMVAST>"
                + "<pRedBCST>0.00</pRedBCST><vBCST>14.00</vBCST><pICMSST>18.00</pICMSST><vICMSDeson>0.36</vICMSDeson><motDesICMS>9</motDesICMS></ICMS70>",
            "<ICMSSN201><orig>0</orig><CSOSN>201</CSOSN><modBCST>4</modBCST><pMVAST>40.00</pMVAST><pRedBCST>0.00</pRedBCST><vBCST>14.00</vBCST>"
                + "<pICMSST>18.00</pICMSST><vICMSST>2.52</vICMSST><pCredSN>2.00</pCredSN><vCredICMSSN>0.20</vCredICMSSN></ICMSSN201>",
            "<ICMSSN202><orig>0</orig><CSOSN>202</CSOSN><modBCST>4</modBCST><pMVAST>40.00</pMVAST><pRedBCST>0.00</pRedBCST><vBCST>14.00</vBCST>"
                + "<pICMSST>18.00</pICMSST><vICMSST>2.52</vICMSST></ICMSSN202>",
            "<ICMSSN500><orig>0</orig><CSOSN>500</CSOSN><vBCSTRet>8.00</vBCSTRet><pST>18.00</pST><vICMSSubstituto>0.50</vICMSSubstituto>"
                + "<vICMSSTRet>0.94</vICMSSTRet><pRedBCEfet>0.00</pRedBCEfet><vBCEfet>10.00</vBCEfet><pICMSEfet>18.00</pICMSEfet><vICMSEfet>1.80</vICMSEfet></ICMSSN500>"};
        // One 10.00 item is sold per ICMS group. The group is the assertion message, so a refused
        // group names itself.
        for (String grupo : grupos) {
            assertEquals(grupo, 1, tm.aCFVenderXml_NFCe("<prod><cProd>020</cProd><xProd>LEITE</xProd><NCM>04012010</NCM><CFOP>5102</CFOP><uCom>UN</uCom>"
                    + "<qCom>1</qCom><vUnCom>10.00</vUnCom></prod><imposto><ICMS>" + grupo + "</ICMS><PIS><PISNT><CST>07</CST></PISNT></PIS>"
                    + "<COFINS><COFINSNT><CST>07</CST></COFINSNT></COFINS></imposto>"));
        }
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "70.00"));
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String xml = servidor.documentos.values().iterator().next().xml;
        assertTrue(xml, xml.contains("<CST>51</CST><modBC>3</modBC><pRedBC>20.00</pRedBC>") && xml.contains("<pFCP>2.00</pFCP>"));
        assertTrue(xml, xml.contains("<vICMSDeson>0.36</vICMSDeson><motDesICMS>9</motDesICMS>") && xml.contains("<vICMSEfet>1.80</vICMSEfet>"));
    }

    @Test
    public void itemCanceladoFicaForaDoDescontoNoTotal() {
        tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        tm.aCFVender_NFCe("F", "2", "5.00", "D$", "0", "001", "UN", "CAFE");
        tm.aCFVender_NFCe("F", "1", "20.00", "D$", "0", "002", "UN", "BOLO");
        // Cancelling CAFE leaves only BOLO at 20.00. The 2.00 total discount is then taken
        // entirely from it: vNF 18.00, with nothing apportioned to the cancelled item.
        assertEquals(1, tm.aCFCancelarItem_NFCe("1"));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "2.00"));
        tm.aCFEfetuarPagamento_NFCe("01", "18.00");
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String xml = servidor.documentos.values().iterator().next().xml;
        assertTrue(xml, !xml.contains("CAFE") && xml.contains("<vProd>20.00</vProd>"));
        assertEquals("2.00", tag(xml, "vDesc"));
        assertEquals("18.00", tag(xml, "vNF"));
    }

    /** Cancelling one of an item's discount and surcharge recomputes the ICMS on what the other leaves. */
    @Test
    public void cancelarDescontoOuAcrescimoMantemOOutroNaBase() {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        // Each item is 10.00 + 1.00 − 2.00. Dropping item 1's discount leaves a base of 11.00,
        // taxed 1.98 at 18%. Dropping item 2's surcharge leaves 8.00, taxed 1.44. The payment is
        // 11.00 + 8.00 = 19.00.
        for (String codigo : new String[] {"001", "002"}) {
            assertEquals(1, tm.aCFConfICMS00_NFCe("0", "00", "3", "18.00"));
            assertEquals(1, tm.aCFVender_NFCe("T18.00", "1", "10.00", "D$", "0", codigo, "UN", "CAFE"));
            assertEquals(1, tm.aCFLancarAcrescimoItem_NFCe(codigo, "A$", "1.00"));
            assertEquals(1, tm.aCFLancarDescontoItem_NFCe(codigo, "D$", "2.00"));
        }
        assertEquals(1, tm.aCFCancelarDescontoItem_NFCe("1"));
        assertEquals(1, tm.aCFCancelarAcrescimo_NFCe("2"));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "19.00"));
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String xml = servidor.documentos.values().iterator().next().xml;
        assertTrue(xml, xml.contains("<vBC>11.00</vBC><pICMS>18.00</pICMS><vICMS>1.98</vICMS>"));
        assertTrue(xml, xml.contains("<vBC>8.00</vBC><pICMS>18.00</pICMS><vICMS>1.44</vICMS>"));
    }

    /** A surcharge of 1.00 over three items of 1.00: the cent left by the split goes to vOutro too. */
    @Test
    public void sobraDoRateioDoAcrescimoNoTotal() {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        for (String codigo : new String[] {"001", "002", "003"}) {
            assertEquals(1, tm.aCFVender_NFCe("F", "1", "1.00", "D$", "0", codigo, "UN", "CAFE"));
        }
        // 1.00 split over three items gives 0.33 each, or 0.99. The leftover cent still lands in
        // vOutro, which reads 1.00 against 3.00 of goods, giving vNF 4.00.
        assertEquals(1, tm.aCFTotalizar_NFCe("A$", "1.00"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "4.00"));
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String xml = servidor.documentos.values().iterator().next().xml;
        assertEquals("1.00", tag(xml, "vOutro"));
        assertEquals("4.00", tag(xml, "vNF"));
    }

    /** ICMS10 with MVA 40% and ST 18%: the ST takes off the own ICMS, also when an item discount recomputes it. */
    @Test
    public void icmsStDoIcms10DescontaOIcmsProprio() {
        assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        // Item 1: base 100.00 and own ICMS 18.00. The ST base is 100.00 × 1.40 = 140.00, and ST is
        // 25.20 − 18.00 = 7.20. After its 10.00 discount, item 2 has 90.00, 16.20, an ST base of
        // 126.00 and ST 22.68 − 16.20 = 6.48.
        assertEquals(1, tm.aCFConfICMS10_NFCe("0", "10", "3", "18.00", "4", "40.00", "", "0.00", "18.00"));
        assertEquals(1, tm.aCFVender_NFCe("T18.00", "1", "100.00", "D$", "0", "001", "UN", "CAFE"));
        assertEquals(1, tm.aCFConfICMS10_NFCe("0", "10", "3", "18.00", "4", "40.00", "", "0.00", "18.00"));
        assertEquals(1, tm.aCFVender_NFCe("T18.00", "1", "100.00", "D$", "0", "002", "UN", "BOLO"));
        assertEquals(1, tm.aCFLancarDescontoItem_NFCe("2", "D$", "10.00"));
        // modBCST 5 with no MVA keeps the ST base at 90.00 after the discount. ST is 16.20 − 16.20
        // = 0.00.
        assertEquals(1, tm.aCFConfICMS10_NFCe("0", "10", "3", "18.00", "5", "", "", "0.00", "18.00"));
        assertEquals(1, tm.aCFVender_NFCe("T18.00", "1", "100.00", "D$", "0", "003", "UN", "PAO"));
        assertEquals(1, tm.aCFLancarDescontoItem_NFCe("3", "D$", "10.00"));
        assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
        assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "400.00"));
        assertEquals(1, tm.tCFEncerrar_NFCe(""));
        String xml = servidor.documentos.values().iterator().next().xml;
        assertTrue(xml, xml.contains("<vBC>100.00</vBC><pICMS>18.00</pICMS><vICMS>18.00</vICMS>"));
        assertTrue(xml, xml.contains("<vBCST>140.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>7.20</vICMSST>"));
        assertTrue(xml, xml.contains("<vBC>90.00</vBC><pICMS>18.00</pICMS><vICMS>16.20</vICMS><modBCST>4</modBCST><pMVAST>40.00</pMVAST>"
                + "<vBCST>126.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>6.48</vICMSST>"));
        assertTrue(xml, xml.contains("<modBCST>5</modBCST><vBCST>90.00</vBCST><pICMSST>18.00</pICMSST><vICMSST>0.00</vICMSST>"));
    }

    /** On a device in the Brazilian locale, a fractional PIS rate and a carrier with IE. */
    @Test
    public void aliquotaPisEIeDaTransportadoraNoXml() {
        assertEquals(1, tm.RegAlterarValor_NFCe("IDE\\indPres", "4"));
        Locale local = Locale.getDefault();
        // In pt-BR the default decimal separator is a comma. The original locale is restored in
        // finally.
        Locale.setDefault(Locale.forLanguageTag("pt-BR"));
        try {
            assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
            assertEquals(1, tm.aCFConfPisAliq_NFCe("01", "0.0165"));
            assertEquals(1, tm.aCFVender_NFCe("F", "1", "10.00", "D$", "0", "001", "UN", "CAFE"));
            assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0"));
            assertEquals(1, tm.aCFIdentificarTransportadora_NFCe("11222333000181", "TRANSP", "123456789", "RUA C", "SAO PAULO", "SP"));
            assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "10.00"));
            assertEquals(1, tm.tCFEncerrar_NFCe(""));
        } finally {
            Locale.setDefault(local);
        }
        String xml = servidor.documentos.values().iterator().next().xml;
        // The rate given as the fraction 0.0165 appears as 1.6500 with a dot. The carrier IE sits
        // between xNome and xEnder.
        assertTrue(xml, xml.contains("<pPIS>1.6500</pPIS>"));
        assertTrue(xml, xml.contains("<xNome>TRANSP</xNome><IE>123456789</IE><xEnder>"));
    }

    @Test
    public void retornoDaSefazViraCodigo() {
        // Pairs of cStat and expected code. 999 stands for any code not mapped, which yields -1.
        int[][] casos = {{100, 1}, {150, 1}, {204, -6}, {539, -6}, {203, -2}, {215, -3}, {606, -8}, {607, -9}, {502, -14}, {999, -1}};
        for (int[] c : casos) {
            assertEquals("cStat " + c[0], c[1], NFCe.fnTrataRetornoNFCe(String.valueOf(c[0])));
        }
    }

    @Test
    public void numeroRepetidoRecusadoECnpjVazio() {
        assertEquals(1, vender());
        // Reusing number 1 makes the server refuse the sale with -6, and it keeps a single
        // document.
        tm.RegAlterarValor_NFCe("IDE\\nNF", "1");
        assertEquals(-6, vender());
        assertEquals(1, servidor.documentos.size());
        tm.RegAlterarValor_NFCe("EMIT\\CNPJ", "");
        tm.RegAlterarValor_NFCe("IDE\\nNF", "5");
        // From here errors are thrown. An empty CNPJ fails with code -99 before any request: the
        // count stays at 2, the first sale's and the refused one's.
        tm.confParametros("@FRAMEWORK(TRATAEXCECAO=TRUE)");
        try {
            vender();
            fail("CNPJ vazio aceito");
        } catch (TelleviaException e) {
            assertEquals(-99, e.getCode());
        }
        assertEquals(2, servidor.requisicoes.size());
    }

    @Test
    public void configuracaoEmMemoriaEPersistida() throws Exception {
        File arq = new File(ctx.getExternalFilesDir(null), "IT4R/GNE_Framework.xml");
        // The third argument false changes the value in memory only, as the file check below
        // shows. The 9-char buffer exactly fits DEVOLUCAO, with no '\0' left over.
        assertEquals(1, tm.RegAlterarValor_NFCe("IDE\\natOP", "DEVOLUCAO", false));
        char[] v = new char[9];
        assertEquals(1, tm.regRetornarValor_NFCe("IDE\\natOP", v));
        assertEquals("DEVOLUCAO", new String(v));
        assertTrue(!new String(Files.readAllBytes(arq.toPath())).contains("DEVOLUCAO"));
        assertEquals(1, tm.RegPersistirXML_NFCe());
        assertTrue(new String(Files.readAllBytes(arq.toPath())).contains("<natOP>DEVOLUCAO</natOP>"));
        assertTrue(arq.delete());
        // With the file deleted, GerarXML writes it again holding natOP VENDA rather than the
        // value changed in memory. An unknown group such as NADA is refused with -99.
        tm.GerarXML();
        assertTrue(new String(Files.readAllBytes(arq.toPath())).contains("<natOP>VENDA</natOP>"));
        assertEquals(-99, tm.RegAlterarValor_NFCe("NADA\\natOP", "X"));
    }

    @Test
    public void reimpressaoDaUltimaPorChaveEPorNumero() throws Exception {
        assertEquals(1, vender());
        String chave = servidor.documentos.keySet().iterator().next();
        // Reprints the last note, then by key, then by number and series. A number without a
        // series is refused with -99.
        assertEquals(1, tm.iCFReImprimir_NFCe("", "", ""));
        assertEquals(1, tm.iCFReImprimir_NFCe("", "", chave));
        assertEquals(1, tm.iCFReImprimir_NFCe("1", "1", ""));
        assertEquals(-99, tm.iCFReImprimir_NFCe("1", "", ""));
        // FIM marks the end of the printed text to wait for.
        tm.enviarComando("FIM");
        String texto = impressora.aguardarTexto("FIM", 3000);
        // Four copies: the DANFE of the sale plus three reprints. Split length minus one counts
        // the occurrences, since the text goes on after the last one.
        assertEquals(4, texto.split(servidor.documentos.get(chave).protocolo).length - 1);
    }

    @Test
    public void danfeImpressoDosArquivosDaVenda() throws Exception {
        assertEquals(1, vender());
        String chave = servidor.documentos.keySet().iterator().next();
        assertEquals(1, tm.iCFImprimir_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 1, 1));
        // TxtLivre=VOLTE prints free text that also serves as the end marker waited for.
        assertEquals(1, tm.iCFImprimirParametrizado_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 1, 1, "TxtLivre=VOLTE"));
        String texto = impressora.aguardarTexto("VOLTE", 3000);
        assertEquals(3, texto.split("Protocolo autoriza").length - 1);
        // The sale DANFE and the two prints from files make three. The key is printed in groups of
        // four digits: the regex adds a space after each group and trim drops the last one.
        assertEquals(3, texto.split(chave.replaceAll("(\\d{4})", "$1 ").trim()).length - 1);
    }

    @Test
    public void statusDaImpressora() {
        assertEquals(1, tm.rStatusImpressora_NFCe());
        impressora.setPapel(ImpressoraRede.PAPEL_SEM);
        // With the printer set to PAPEL_SEM, the status call returns -51 instead of 1.
        assertEquals(-51, tm.rStatusImpressora_NFCe());
    }

    @Test
    public void qrCodeGuardaSoAUrl() throws Exception {
        String url = "https://www.fazenda.sp.gov.br/nfce/qrcode?p=35240611222333000181650010000000011000000005|2|1|1|ABC";
        assertEquals(1, tm.eGerarQrCode_NFCe(url, "qr.jpg"));
        BufferedImage img = ImageIO.read(new File(ctx.getExternalFilesDir(null), "IT4R/qr.jpg"));
        // The JPEG is decoded back with ZXing, and the text must equal the URL exactly. This shows
        // the code holds only the URL.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText());
        // An input of 651 characters is refused with -99.
        assertEquals(-99, tm.eGerarQrCode_NFCe(new String(new char[651]), "x.jpg"));
    }

    @Test
    public void respostaTefImpressaNasDuasVias() throws Exception {
        // The TEF file holds one line, 029-001 = "VIA CLIENTE", ended by CRLF.
        Files.write(new File(ctx.getExternalFilesDir(null), "IT4R/tef.txt").toPath(), "029-001 = \"VIA CLIENTE\"\r\n".getBytes());
        // This call returns 0, not 1. The printout must show the line twice in a row, once per
        // copy.
        assertEquals(0, tm.iTEF_ImprimirResposta_NFCe("tef.txt", 2, 1, 1));
        assertTrue(impressora.aguardarTexto("VIA CLIENTE\r\nVIA CLIENTE", 3000).contains("VIA CLIENTE\r\nVIA CLIENTE\r\n"));
    }
}
