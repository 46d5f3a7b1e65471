/*
 * Exercises the TelleviaMobile facade under Robolectric. It builds the facade from an
 * '@SECTION(KEY=VALUE;...)' configuration string, reads and changes framework and communication
 * parameters, and checks the per-instance memory log. Each test creates its own facades from the
 * application context.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The facade's own jobs: creation from the configuration string, its parameters and the memory log. */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileTest {

    /**
     * Robolectric's application context is enough for inicializar to build a facade without a
     * device.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void criaFachadaEFalhaComFormatoIncorreto() {
        // A string of @-prefixed sections with known keys gives a facade. A missing leading @ or
        // an unknown key gives null instead of throwing.
        assertNotNull(TelleviaMobile.inicializar(context, "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=9100)"));
        assertNull(TelleviaMobile.inicializar(context, "FRAMEWORK(TRATAEXCECAO=FALSE)"));
        assertNull(TelleviaMobile.inicializar(context, "@FRAMEWORK(CHAVEDESCONHECIDA=1)"));
        try {
            // TRATAEXCECAO=TRUE is set in the same string and LOGMEMORIA has no value. The test
            // expects a TelleviaException with code -1 here, rather than null.
            TelleviaMobile.inicializar(context, "@FRAMEWORK(TRATAEXCECAO=TRUE;LOGMEMORIA)");
            fail("aceitou parametro sem valor");
        } catch (TelleviaException e) {
            assertEquals(-1, e.getCode());
        }
    }

    @Test
    public void parametrosLidosEAlterados() {
        // Only the FRAMEWORK section is given, so the SOCKET key HOST reads as null, as does an
        // unknown framework key.
        TelleviaMobile tm = TelleviaMobile.inicializar(context, "@FRAMEWORK(TIMEOUTWS=5000)");
        assertEquals("5000", tm.retornarParametroFramework("TIMEOUTWS"));
        assertNull(tm.retornarParametroComunicacao("HOST"));
        assertNull(tm.retornarParametroFramework("INEXISTENTE"));

        // confParametros returns 0 and changes the parameters of the existing facade. TIMEOUTWS
        // from the first string is not cleared, as the later read of 5000 shows.
        assertEquals(0, tm.confParametros("@FRAMEWORK(TRATAEXCECAO=TRUE;APLICACONFIGURACAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=9200)"));
        assertEquals("127.0.0.1", tm.retornarParametroComunicacao("HOST"));
        String[] valores = new String[3];
        // Keys are comma-separated inside a section, and values fill the array in request order
        // across sections: TRATAEXCECAO, TIMEOUTWS, then PORT go into indexes 0 to 2.
        assertEquals(0, tm.retornarParametros("@FRAMEWORK(TRATAEXCECAO,TIMEOUTWS)@SOCKET(PORT)", valores));
        assertEquals("TRUE", valores[0]);
        assertEquals("5000", valores[1]);
        assertEquals("9200", valores[2]);
        try {
            // Once TRATAEXCECAO=TRUE is set, an unknown key throws a TelleviaException whose
            // message names the key.
            tm.retornarParametros("@FRAMEWORK(NADA)", valores);
            fail("chave inexistente aceita");
        } catch (TelleviaException e) {
            assertTrue(e.getMessage().contains("NADA"));
        }
    }

    @Test
    public void logEmMemoriaGuardaChamadasDestaFachadaEmOrdem() {
        // The three-argument form takes a label that prefixes each log line as [LOG_A]. The second
        // facade, with LOGMEMORIA=0, must not write into the first one's log.
        TelleviaMobile tm = TelleviaMobile.inicializar(context, "LOG_A", "@FRAMEWORK(LOGMEMORIA=10)@SOCKET(HOST=127.0.0.1;PORT=9100)");
        TelleviaMobile outra = TelleviaMobile.inicializar(context, "LOG_B", "@FRAMEWORK(LOGMEMORIA=0)@SOCKET(HOST=127.0.0.1;PORT=9100)");
        tm.retornarParametros("@FRAMEWORK(TIMEOUTWS)", new String[1]);
        outra.retornarParametros("@FRAMEWORK(LOGMEMORIA)", new String[1]);

        // Ten slots match LOGMEMORIA=10. Unused slots stay null and are filtered out before
        // joining.
        String[] linhas = new String[10];
        assertEquals(0, tm.mostrarLog(linhas));
        String todas = String.join("\n", java.util.Arrays.stream(linhas).filter(l -> l != null).toArray(String[]::new));
        assertTrue(todas, todas.contains("[LOG_A] - retornarParametros(@FRAMEWORK(TIMEOUTWS), )"));
        // The entry with the call's arguments comes before the entry with its return code and
        // output array. 10000 is what TIMEOUTWS reads when the configuration string does not set
        // it.
        assertTrue(todas.indexOf("retornarParametros(@FRAMEWORK(TIMEOUTWS), )") < todas.indexOf("retornarParametros(0, [10000])"));
        assertTrue(!todas.contains("LOG_B"));

        // After resetarLog the log is empty, and mostrarLog throws with a message containing
        // 'Vazia' instead of returning an empty array.
        assertEquals(0, tm.resetarLog());
        try {
            tm.mostrarLog(linhas);
            fail("log vazio");
        } catch (TelleviaException e) {
            assertTrue(e.getMessage().contains("Vazia"));
        }
    }
}
