/*
 * Checks that the ICMS00 and PIS rate groups format rates with a fixed number of decimals and
 * accept a comma as the decimal separator. Bad input must be rejected with
 * TelleviaCheckedException code -99, naming the offending field.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import org.junit.Test;

/** The CF-e tax groups normalise their rates and name the first field that fails. */
public class ImpostosTest {

    @Test
    public void icms00NormalizaAliquota() {
        assertEquals("7.00", new Icms00("0", "00", "7").getpICMS());
        assertEquals("7.50", new Icms00("0", "00", "7,5").getpICMS());
    }

    @Test
    public void icms00RejeitaNomeandoPrimeiroCampo() {
        // Each case breaks one more field, moving from pICMS back to Orig, so the message always
        // names the first invalid field in the order Orig, CST, pICMS.
        assertRejeita(() -> new Icms00("0", "00", "12.345"), "(pICMS)");
        assertRejeita(() -> new Icms00("0", "0", "12.345"), "(CST)");
        assertRejeita(() -> new Icms00("x", "0", "7"), "(Orig)");
    }

    @Test
    public void pisAliquotaQuatroCasas() {
        // Two decimals become four: 0,65 gives 0.6500, while 1.5 is refused and the message names
        // pPIS.
        assertEquals("0.6500", new Pisaliq("01", "0,65").getpPIS());
        assertRejeita(() -> new Pisaliq("01", "1.5"), "(pPIS)");
    }

    private static void assertRejeita(Runnable r, String campo) {
        try {
            r.run();
            fail("aceitou");
        } catch (TelleviaCheckedException e) {
            assertEquals(-99, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains(campo));
        }
    }
}
