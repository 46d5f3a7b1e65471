package br.com.tellevia.framework.mobile.tef.providers.destaxa;

import g.i_2;

import h.b_2;

/**
 * Holds one provider result. TefElgin reads a finished transaction back by the same strings given
 * in these annotations, so renaming one makes its lookup there miss.
 */
public class RetornoTefDestaxa
{
    @b_2("autorizacao")
    private String autorizacao;

    @b_2("numeroCartao")
    private String numeroCartao;

    @b_2("mensagem")
    private String mensagem;

    /**
     * parcelas, pagamento, mensagem, relatorioTransacoes and mensagemResultado are kept here but
     * are not among the values TefElgin passes to retornarDadosTransacao.
     */
    @b_2("parcelas")
    private String parcelas;

    @b_2("nsu")
    private String nsu;

    @b_2("nsuRede")
    private String nsuRede;

    @b_2("rede")
    private String rede;

    @b_2("cnpjRede")
    private String cnpjRede;

    @b_2("viaCliente")
    private String viaCliente;

    @b_2("viaEstabelecimento")
    private String viaEstabelecimento;

    @b_2("viaSMS")
    private String viaSMS;

    @b_2("data")
    private String data;

    @b_2("pagamento")
    private String pagamento;

    @b_2("administradora")
    private String administradora;

    @b_2("tipoCartao")
    private String tipoCartao;

    @b_2("valor")
    private String valor;

    @b_2("vencimento")
    private String vencimento;

    @b_2("relatorioTransacoes")
    private String relatorioTransacoes;

    /**
     * Filled from "automacao_coleta_mensagem" during a collection request, not from a finished
     * transaction.
     */
    @b_2("mensagemResultado")
    private String mensagemResultado;

    /**
     * These two keep the provider's raw map key names instead of camelCase. The JSON posted under
     * INFORMAR_VALOR carries them under these names.
     */
    @b_2("automacao_coleta_mascara")
    private String marcara;

    @b_2("automacao_coleta_tipo")
    private String tipoColeta;

    /**
     * The provider fills fields from the SDK map after this; any field it does not set stays null.
     */
    public RetornoTefDestaxa()
    {

    }

    /**
     * Used when no transaction data exists, so the JSON carries only the message.
     */
    public RetornoTefDestaxa(String _mensagem)
    {
        this.mensagem = _mensagem;
    }

    public String getTipoColeta()
    {
        return this.tipoColeta;
    }

    public void setTipoColeta(String _tipoColeta)
    {
        this.tipoColeta = _tipoColeta;
    }

    public String getMarcara()
    {
        return this.marcara;
    }

    public void setMarcara(String _marcara)
    {
        this.marcara = _marcara;
    }

    public String getMensagemResultado()
    {
        return this.mensagemResultado;
    }

    public void setMensagemResultado(String _mensagemResultado)
    {
        this.mensagemResultado = _mensagemResultado;
    }

    public String getAutorizacao() {
        return this.autorizacao;
    }

    public void setAutorizacao(String _autorizacao)
    {
        this.autorizacao = _autorizacao;
    }

    public String getNumeroCartao()
    {
        return this.numeroCartao;
    }

    public void setNumeroCartao(String _numeroCartao)
    {
        this.numeroCartao = _numeroCartao;
    }

    public String getMensagem()
    {
        return this.mensagem;
    }

    public void setMensagem(String _mensagem)
    {
        this.mensagem = _mensagem;
    }

    public String getParcelas()
    {
        return this.parcelas;
    }

    public void setParcelas(String _parcelas)
    {
        this.parcelas = _parcelas;
    }

    public String getNsu()
    {
        return this.nsu;
    }

    public void setNsu(String _nsu)
    {
        this.nsu = _nsu;
    }

    public String getNsuRede()
    {
        return this.nsuRede;
    }

    public void setNsuRede(String _nsuRede)
    {
        this.nsuRede = _nsuRede;
    }

    public String getRede()
    {
        return this.rede;
    }

    public void setRede(String _rede)
    {
        this.rede = _rede;
    }

    public String getCnpjRede()
    {
        return this.cnpjRede;
    }

    public void setCnpjRede(String _cnpjRede)
    {
        this.cnpjRede = _cnpjRede;
    }

    public String getViaCliente()
    {
        return this.viaCliente;
    }

    public void setViaCliente(String _viaCliente)
    {
        this.viaCliente = _viaCliente;
    }

    public String getViaEstabelecimento()
    {
        return this.viaEstabelecimento;
    }

    public void setViaEstabelecimento(String _viaEstabelecimento)
    {
        this.viaEstabelecimento = _viaEstabelecimento;
    }

    public String getViaSMS()
    {
        return this.viaSMS;
    }

    public void setViaSMS(String _viaSMS)
    {
        this.viaSMS = _viaSMS;
    }

    public String getData()
    {
        return this.data;
    }

    public void setData(String _data)
    {
        this.data = _data;
    }

    public String getPagamento()
    {
        return this.pagamento;
    }

    public void setPagamento(String _pagamento)
    {
        this.pagamento = _pagamento;
    }

    public String getAdministradora()
    {
        return this.administradora;
    }

    public void setAdministradora(String _administradora)
    {
        this.administradora = _administradora;
    }

    public String getTipoCartao()
    {
        return this.tipoCartao;
    }

    public void setTipoCartao(String _tipoCartao)
    {
        this.tipoCartao = _tipoCartao;
    }

    public String getValor()
    {
        return this.valor;
    }

    public void setValor(String _valor)
    {
        this.valor = _valor;
    }

    public String getVencimento()
    {
        return this.vencimento;
    }

    public void setVencimento(String _vencimento)
    {
        this.vencimento = _vencimento;
    }

    public String getRelatorioTransacoes()
    {
        return this.relatorioTransacoes;
    }

    public void setRelatorioTransacoes(String _relatorioTransacoes)
    {
        this.relatorioTransacoes = _relatorioTransacoes;
    }

    /**
     * A new serializer is built on each call, and exceptions propagate to the caller. TefElgin
     * compares this output with "{}" to detect an empty result.
     */
    public String toJson()
    {
        try
        {
            // Converte objeto para json
            i_2 gson = new i_2();
            String jsonDados = gson.a(this);
            return jsonDados;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
