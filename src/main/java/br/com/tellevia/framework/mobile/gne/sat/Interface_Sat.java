package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.util.Random;

/**
 * Base dos drivers de SAT (uma marca cada). Fornece o numero de sessao de cada comando e o
 * registro da emissao no servico de uso, como o NFC-e faz.
 */
public abstract class Interface_Sat extends Utils {

    public abstract boolean abreComunicacao(Context context);

    /** tipo diferente de 0: dados esta no layout NFC-e e e' convertido antes do envio. */
    public abstract String enviaDados(String dados, int tipo);

    public abstract String cancelaUltimaVenda(String dados);

    public abstract int ConsultarStatusOperacional();

    public abstract String ConsultarStatusOperacionalStr();

    public abstract String getCodAvisoErro();

    public abstract String getMsgAvisoErro();

    /**
     * Numero de sessao de 6 digitos, diferente do ultimo usado, gravado em
     * CONFIGURACAO\numeroSessao.
     */
    protected int numeroSessao(Context context) {
        String ultimo = pesquisarValor("CONFIGURACAO\\numeroSessao", 2, context);
        int sessao;
        do {
            sessao = 100000 + new Random().nextInt(900000);
        } while (String.valueOf(sessao).equals(ultimo));
        RegAlterarValor("CONFIGURACAO\\numeroSessao", String.valueOf(sessao), 2, context);
        return sessao;
    }

    /** Consulta a autorizacao de uso; -8 interrompe o comando. */
    protected void verificarWs(Context context) {
        int retorno = ITServiceWs.getInstancia().verificarWs(pesquisarValor("EMIT\\CNPJ", 2, context),
                pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context), pesquisarValor("CONFIGURACAO\\Impressora", 2, context), context);
        if (retorno == -8)
            throw new TelleviaException(retorno, "Usuário não Autorizado");
    }

    /** Registra a emissao (CFe ou cancelamento) com o XML enviado e o devolvido pelo SAT. */
    protected void enviarDadosEmissao(String xmlEnviado, String xmlRetornado, Context context) {
        int retorno = ITServiceWs.getInstancia().enviarDadosEmissao(xmlEnviado, xmlRetornado,
                pesquisarValor("CONFIGURACAO\\EmpPK", 1, context), pesquisarValor("CONFIGURACAO\\Impressora", 2, context),
                pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context), "", String.format("%02d.%02d.%02d", 6, 10, 14),
                pesquisarValor("AVISOSERV\\email", 1, context), pesquisarValor("AVISOSERV\\dias", 1, context), context);
        if (retorno == -8)
            throw new TelleviaException(retorno, "Usuário não Autorizado");
    }
}
