/*
 * Drives the NFS-e flow of the TelleviaMobile facade against a local fiscal server and a network
 * printer, both started fresh for each test. setUp points the device network at the server, writes
 * back the settings file saved by the previous test, initializes the facade with the printer
 * socket and stores the company keys. tearDown saves that file again before stopping both
 * endpoints. Each test issues an RPS through emitir and then checks what the server received, what
 * was printed, or the next RPS number the facade stored.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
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
import servidorfiscal.ServidorFiscal;

/** NFS-e from the facade: the RPS goes to the fiscal web service, is polled until authorized and printed. */
@RunWith(RobolectricTestRunner.class)
public class NFSeTest {

    /** GSE_Framework.xml kept from test to test: the NFS-e settings holders are static and link their tree once
     *  per process, so, as on a device, the file lives as long as the process. */
    private static byte[] ajustes;
    private File arquivo;
    private ServidorFiscal servidor;
    private ImpressoraRede impressora;
    private TelleviaMobile tm;

    @Before
    public void setUp() throws Exception {
        // Pins the JVM default zone so every run formats dates in the same zone, whatever the
        // host.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        servidor = new ServidorFiscal();
        impressora = new ImpressoraRede();
        rede.RedeDispositivo.instalar("127.0.0.1:" + servidor.getPorta());
        arquivo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IT4R/GSE_Framework.xml");
        // The first test of the process finds nothing saved. Later tests write back the file the
        // previous test left, so settings changed in one test carry into the next.
        if (ajustes != null) {
            arquivo.getParentFile().mkdirs();
            Files.write(arquivo.toPath(), ajustes);
        }
        // With TRATAEXCECAO=TRUE the tests below expect failures as thrown TelleviaException
        // subclasses, not as return codes.
        tm = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(),
                "@FRAMEWORK(TRATAEXCECAO=TRUE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")");
        tm.RegAlterarValor_NFCe("CONFIGURACAO\\HabilitarSAT", "0"); // the send reads the NFC-e settings too
        tm.RegAlterarValor_NFSe("NFSe\\EmpPK", "PK123");
        tm.RegAlterarValor_NFSe("NFSe\\EmpCK", "CK456");
        tm.RegAlterarValor_NFSe("NFSe\\EmpCO", "11222333000181");
    }

    @After
    public void tearDown() throws Exception {
        // Read before the endpoints stop so that the next setUp can write the file back.
        ajustes = Files.readAllBytes(arquivo.toPath());
        servidor.parar();
        impressora.close();
    }

    /**
     * Opens an NFS-e with the given RPS number, sells one 80.00 service item and closes, returning
     * the close result. The printed ISS of 4.00 checked below is 5% of 80.00. An empty number uses
     * the stored one.
     */
    private int emitir(String rps) {
        assertEquals(1, tm.aCFAbrir_NFSe(rps, "1", "1", "1", "", "1", "11222333000181", "12345", "12345678909", "", "Joao da Silva", ""));
        assertEquals(1, tm.acfVender_NFSe("1401", "5", "Troca de oleo", "1", "Troca de oleo", "80.00", "1", "UN", "0", "", "4520001", "", ""));
        return tm.tcfEncerrar_NFSe("");
    }

    /**
     * The buffer starts as ten '\0' chars, and trim drops the unused ones because it strips every
     * char up to space.
     */
    private String rpsNumero() {
        char[] c = new char[10];
        tm.RegRetornarValor_NFSe("NFSe\\rpsNumero", c);
        return new String(c).trim();
    }

    @Test
    public void nfseAutorizadaEImpressa() throws Exception {
        assertEquals(1, emitir("57"));
        // Waits up to 3000 ms for the printer to receive text containing the marker and returns
        // what was printed.
        String impresso = impressora.aguardarTexto("Consulte a NFS-e", 3000);
        assertTrue(impresso, impresso.contains("RPS 57 Serie 1") && impresso.contains("TOMADOR: Joao da Silva")
                && impresso.contains("ISS: 4.00") && impresso.contains("/nfse/"));
    }

    @Test
    public void rpsLevaOIndicadorTributavelDosAjustes() {
        tm.RegAlterarValor_NFSe("NFSe\\Tributavel", "S");
        assertEquals(1, emitir("57"));
        String envio = servidor.requisicoes.toString();
        // The RPS travels escaped inside the request, hence the &lt; and &gt; forms.
        assertTrue(envio, envio.contains("&lt;Tributavel&gt;S&lt;/Tributavel&gt;"));
    }

    @Test
    public void numeroDoRpsAvancaSoQuandoAutorizado() {
        assertEquals(1, emitir("57"));
        // After 57 is authorized the stored number is 58. The empty argument uses it, and the
        // second authorization advances it to 59.
        assertEquals(1, emitir("")); // no number given: the stored one, 58
        assertEquals("59", rpsNumero());
        // The server keys received RPS as CNPJ/number/series.
        assertTrue(servidor.rpsRecebidos.containsKey("11222333000181/58/1"));
        try {
            emitir("58");
            fail("RPS repetido aceito");
        } catch (TelleviaException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("204"));
        }
        // The explicit 58 replaced the stored 59, and because the send was rejected it was not
        // advanced.
        assertEquals("58", rpsNumero());
    }

    @Test
    public void semChaveDaEmpresaNadaEEnviado() {
        tm.RegAlterarValor_NFSe("NFSe\\EmpPK", "");
        try {
            emitir("57");
            fail("enviado sem EmpPK");
        } catch (TelleviaComunicacaoException e) {
            assertEquals("Contingencia", e.getMessage());
        }
        // Without EmpPK the close throws before any request reaches the server, and the given 57
        // stays stored.
        assertTrue(servidor.requisicoes.isEmpty());
        assertEquals("57", rpsNumero());
    }
}
