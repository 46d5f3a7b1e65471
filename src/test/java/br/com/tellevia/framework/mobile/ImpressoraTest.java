package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import printer.ImpressoraRede;

/** The printer link the facade builds from "@SOCKET(HOST=...;PORT=...)". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImpressoraTest {

    private ImpressoraRede impressora;
    private Map<String, String> params;

    @Before
    public void setUp() throws Exception {
        impressora = new ImpressoraRede();
        params = new HashMap<>();
        params.put("TIPO", "SOCKET");
        params.put("NOME", "##1");
        params.put("HOST", "127.0.0.1");
        params.put("PORT", String.valueOf(impressora.getPorta()));
    }

    @After
    public void tearDown() throws Exception {
        impressora.close();
    }

    private AComunicacao link() {
        return AComunicacao.getComunicacao(RuntimeEnvironment.getApplication(), params);
    }

    @Test
    public void textoEBytesChegamAImpressora() throws Exception {
        AComunicacao comm = link();
        comm.iniciar();
        assertTrue(comm.escreverDados("Teste"));
        assertTrue(comm.escreverDados(new byte[] { 0x1B, 'm' }));
        assertTrue(impressora.aguardarTexto("\u001Bm", 2000).endsWith("Teste\n\u001Bm"));
    }

    @Test
    public void statusLidoNaConexaoSeguinte() {
        impressora.setPapel(ImpressoraRede.PAPEL_POUCO);
        AComunicacao comm = link();
        comm.iniciar();
        comm.escreverDados("\u0010\u0004\u0004");
        comm.iniciar(); // each send and read of the facade opens a new connection
        char[] resposta = new char[5];
        assertTrue(comm.lerDados(resposta));
        assertEquals(0x1E, resposta[0]);
    }

    @Test
    public void esperaDaImpressaoAvisaFaltaDePapel() {
        AComunicacao comm = link();
        assertEquals(1, comm.fnAguardarTerminoImpressao());
        impressora.setPapel(ImpressoraRede.PAPEL_SEM);
        assertEquals(-51, comm.fnAguardarTerminoImpressao());
    }

    @Test
    public void semLigacaoOuParametroFalha() {
        assertFalha(() -> AComunicacao.COMUNICACAO_PADRAO.escreverDados("x"), "Nenhuma comunicacao");
        params.remove("PORT");
        assertFalha(this::link, "PORT");
        params.put("TIPO", "IRDA");
        assertFalha(this::link, "nao suportado");
    }

    private static void assertFalha(Runnable r, String trecho) {
        try {
            r.run();
            fail("aceitou");
        } catch (TelleviaComunicacaoException e) {
            assertEquals(-1, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains(trecho));
        }
    }
}
