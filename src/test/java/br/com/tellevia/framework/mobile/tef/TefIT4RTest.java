package br.com.tellevia.framework.mobile.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TefIT4RTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> finais = new ArrayList<>();
    private String[] dados;

    /**
     * Only the transaction-data and finalization callbacks are recorded. Progress, value and
     * collection-option messages are ignored.
     */
    private final TefIT4RCallback cb = new TefIT4RCallback() {
        public void retornarMensagemProgresso(String m) { }
        public void retornarValor(String v) { }
        public void retornarOpcaoColeta(String o) { }
        public void retornarDadosTransacao(String a, String b, String c, String d, String e, String f, String g,
                String h, String i, String j, String k, String l, String m, String n) {
            dados = new String[]{a, b, c, d, e, f, g, h, i, j, k, l, m, n};
        }
        public void retornarFinalizacao(String m) { finais.add(m); }
    };

    private ITefIT4R iniciar() {
        return TefIT4R.iniciar(cb, activity, TipoAmbiente.HOMOLOGACAO, "APP", "LOJA", "12345678000199", "1", "2");
    }

    private void idle() {
        // Runs the queued main-looper tasks so the callbacks have fired before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creditoParceladoCanceladoNoObjetoGuardado() {
        ITefIT4R tef = iniciar();
        tef.transacaoCredito("10.50", TipoFinanciamento.PARCELADO_EMISSOR, "3");
        idle();
        assertEquals("TRANSAÇÃO APROVADA", finais.get(0));
        assertEquals("10.50", dados[9]);
        assertEquals("CREDITO", dados[8]);
        assertTrue(dados[11].contains("CREDITO Financ.Adm.\nVALOR: 10.50 PARCELAS: 3"));
        // NSU and date are kept because a cancellation only matches a stored sale on NSU, date and
        // the amount formatted to two decimals.
        String nsu = dados[4], data = dados[3];

        // the sale ended the provider's SDK: the same object configures again, and the store stays active
        tef.cancelarTransacao(nsu, data, "10.50");
        idle();
        // The cancellation copy names the original NSU. The merchant copy at index 12 still
        // carries the CNPJ given to iniciar.
        assertTrue(dados[11].startsWith("VIA CLIENTE\nCANCELAMENTO NSU " + nsu));
        assertTrue(dados[12].contains("CNPJ: 12345678000199"));
    }

    @Test
    public void ultimoComprovanteERelatorioDoDia() {
        ITefIT4R tef = iniciar();
        tef.transacaoDebito("7.25");
        idle();
        String nsu = dados[4], via = dados[11];
        // Cleared so that the next assertion proves ultimoComprovante delivered the data again,
        // rather than leaving the sale's data in place.
        dados = null;
        tef.ultimoComprovante();
        idle();
        assertEquals(via, dados[11]);
        tef.relatorioDiario();
        idle();
        // The daily report lists each of the day's transactions as 'NSU value'. finais index 2 is
        // the report's message, after those of the sale and the reprint.
        assertTrue(dados[11].contains(nsu + " 7.25\n"));
        assertEquals("CONSULTA REALIZADA COM SUCESSO", finais.get(2));
    }

    @Test
    public void cancelarOperacaoFinalizaComoNaoConcluida() {
        iniciar().cancelarOperacao();
        idle();
        assertTrue(finais.get(0).startsWith("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA"));
    }
}
