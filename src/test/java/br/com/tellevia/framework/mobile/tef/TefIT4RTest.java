package br.com.tellevia.framework.mobile.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.tellevia.framework.mobile.tef.providers.destaxa.DestaxaProvider;

@RunWith(RobolectricTestRunner.class)
public class TefIT4RTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> finais = new ArrayList<>();
    private String[] dados;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creditoParceladoEDepoisCancelado() {
        iniciar().transacaoCredito("10.50", TipoFinanciamento.PARCELADO_EMISSOR, "3");
        idle();
        assertEquals("TRANSAÇÃO APROVADA", finais.get(0));
        assertEquals("10.50", dados[9]);
        assertEquals("CREDITO", dados[8]);
        assertTrue(dados[11].contains("CREDITO Financ.Adm.\nVALOR: 10.50 PARCELAS: 3"));
        assertTrue(dados[12].contains("CNPJ: 12345678000199"));
        String nsu = dados[4], data = dados[3];

        iniciar().cancelarTransacao(nsu, data, "10.50");
        idle();
        assertTrue(dados[11].startsWith("VIA CLIENTE\nCANCELAMENTO NSU " + nsu));
        assertEquals(2, finais.size());

        iniciar().cancelarTransacao(nsu, data, "10.50");
        idle();
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [-4]", finais.get(2));
    }

    @Test
    public void cancelarOperacaoAborta() {
        iniciar().cancelarOperacao();
        idle();
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [-1]", finais.get(0));
        iniciar().transacaoCredito("10.50", TipoFinanciamento.A_VISTA, "0");
        idle();
        assertEquals("TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [-2]", finais.get(1));
    }

    @Test
    public void provedorMapeiaCampos() {
        DestaxaProvider p = new DestaxaProvider(activity);
        p.setHandler(new Handler(Looper.getMainLooper()));
        HashMap<String, String> m = new HashMap<>();
        m.put("transacao_nsu", "77");
        m.put("transacao_rede_cnpj", "1");
        m.put("via_cliente_sms", "sms");
        m.put("relatorio_transacoes", "r");
        p.onTransactionDone(m);
        assertEquals("77", p.getDadosTransacao().getNsu());
        assertEquals("1", p.getDadosTransacao().getCnpjRede());
        assertEquals("sms", p.getDadosTransacao().getViaSMS());
        assertEquals("CONSULTA REALIZADA COM SUCESSO", p.getMensagem());
    }
}
