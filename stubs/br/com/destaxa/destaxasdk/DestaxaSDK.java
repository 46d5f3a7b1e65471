// Stand-in for the Destaxa payment SDK (vendor SDK and pinpad, not obtainable). No host is contacted:
// it approves or refuses locally, computing every field from the operation it is given, and keeps
// the approved transactions so that they can be cancelled, reported and reprinted.
package br.com.destaxa.destaxasdk;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DestaxaSDK {
    private static final List<HashMap<String, String>> transacoes = new ArrayList<>();
    private static int ultimoNsu;
    private final DestaxaSDKTransactionListener listener;
    // Kept by the terminal, not by the SDK object: once activated, the store stays active.
    private static final HashMap<String, String> info = new HashMap<>();

    public static void loadSDK(Context ctx) {
    }

    public DestaxaSDK(DestaxaSDKTransactionListener listener, Activity activity) {
        this.listener = listener;
    }

    public void configurar(String host, int porta, String versaoApp, String nomeApp, String textoPinpad, String macPinpad) {
        info.put("nome", nomeApp);
        info.put("versao", versaoApp);
        info.put("textoPinpad", textoPinpad);
    }

    public void ativarTerminal(String cnpj) {
        info.put("loja", cnpj);
    }

    public String getVersion() {
        return "stand-in";
    }

    public String obterInformacao(String chave) {
        return info.get(chave);
    }

    public void pagar(double valor, String tipo, int parcelas, boolean financiado) {
        listener.onProgress("PROCESSANDO");
        String v = String.format(Locale.ROOT, "%.2f", valor);
        if (valor <= 0 || parcelas < 1 || ("debito".equals(tipo) && parcelas > 1)) {
            abortar(-2);
            return;
        }
        HashMap<String, String> campo = new HashMap<>();
        campo.put("automacao_coleta_mensagem", "CONFIRMA " + v + " EM " + parcelas + "X?");
        campo.put("automacao_coleta_tipo", "X");
        if (!listener.onRequestDynamicField(campo)) {
            abortar(-3);
            return;
        }
        HashMap<String, String> t = new HashMap<>();
        String nsu = String.format(Locale.ROOT, "%06d", ++ultimoNsu);
        String data = new SimpleDateFormat("dd/MM/yy", Locale.ROOT).format(new Date());
        t.put("mensagem", "APROVADA");
        t.put("transacao_nsu", nsu);
        t.put("transacao_nsu_rede", "9" + nsu);
        t.put("transacao_autorizacao", Integer.toString(Integer.parseInt(nsu) * 7919 % 1000000));
        t.put("transacao_valor", v);
        t.put("transacao_parcela", Integer.toString(parcelas));
        t.put("transacao_pagamento", parcelas == 1 ? "A vista" : financiado ? "Financ.Adm." : "Financ.Loja");
        t.put("transacao_tipo_cartao", tipo.toUpperCase(Locale.ROOT));
        t.put("transacao_data", data);
        t.put("transacao_administradora", "");
        t.put("transacao_rede", "");
        t.put("transacao_rede_cnpj", "");
        t.put("transacao_cartao_numero", "");
        t.put("transacao_vencimento", "");
        comprovantes(t, "VENDA");
        transacoes.add(t);
        listener.onTransactionDone(t);
        listener.onEnd();
    }

    public void cancelarTransacao(double valor, String data, String nsu) {
        listener.onProgress("PROCESSANDO");
        for (HashMap<String, String> t : transacoes) {
            if (t.get("transacao_nsu").equals(nsu) && t.get("transacao_data").equals(data)
                    && t.get("transacao_valor").equals(String.format(Locale.ROOT, "%.2f", valor))) {
                transacoes.remove(t);
                HashMap<String, String> c = new HashMap<>(t);
                c.put("mensagem", "CANCELADA");
                c.put("transacao_nsu", String.format(Locale.ROOT, "%06d", ++ultimoNsu));
                comprovantes(c, "CANCELAMENTO NSU " + nsu);
                listener.onTransactionDone(c);
                listener.onEnd();
                return;
            }
        }
        abortar(-4);
    }

    public void cancelarProcessamento() {
        abortar(-1);
    }

    public void obterRelatorio(String data) {
        StringBuilder sb = new StringBuilder();
        double total = 0;
        for (HashMap<String, String> t : transacoes) {
            if (t.get("transacao_data").equals(data)) {
                sb.append(t.get("transacao_nsu")).append(' ').append(t.get("transacao_valor")).append('\n');
                total += Double.parseDouble(t.get("transacao_valor"));
            }
        }
        // Answered as a receipt to print: every transaction field present, no authorization.
        HashMap<String, String> r = new HashMap<>();
        for (String campo : new String[]{"transacao_administradora", "transacao_autorizacao", "transacao_rede_cnpj",
                "transacao_nsu", "transacao_nsu_rede", "transacao_cartao_numero", "transacao_rede",
                "transacao_tipo_cartao", "transacao_vencimento", "via_cliente_sms"}) {
            r.put(campo, "");
        }
        r.put("transacao_data", data);
        r.put("transacao_valor", String.format(Locale.ROOT, "%.2f", total));
        r.put("relatorio_transacoes", sb.toString());
        String via = "RELATORIO " + data + "\n" + sb + "TOTAL: " + r.get("transacao_valor") + "\n";
        r.put("via_cliente", via);
        r.put("via_estabelecimento", via);
        listener.onTransactionDone(r);
        listener.onEnd();
    }

    public void obterComprovante() {
        if (transacoes.isEmpty()) {
            abortar(-4);
            return;
        }
        listener.onTransactionDone(new HashMap<>(transacoes.get(transacoes.size() - 1)));
        listener.onEnd();
    }

    private void abortar(int codigo) {
        listener.onAbort(codigo);
        listener.onEnd();
    }

    private void comprovantes(HashMap<String, String> t, String operacao) {
        String via = operacao + "\n" + t.get("transacao_tipo_cartao") + " " + t.get("transacao_pagamento")
                + "\nVALOR: " + t.get("transacao_valor") + " PARCELAS: " + t.get("transacao_parcela")
                + "\nNSU: " + t.get("transacao_nsu") + " AUT: " + t.get("transacao_autorizacao")
                + "\nDATA: " + t.get("transacao_data") + "\n";
        t.put("via_cliente", "VIA CLIENTE\n" + via);
        t.put("via_estabelecimento", "VIA ESTABELECIMENTO\nCNPJ: " + info.get("loja") + "\n" + via);
        t.put("via_cliente_sms", operacao + " " + t.get("transacao_valor") + " NSU " + t.get("transacao_nsu"));
    }
}
