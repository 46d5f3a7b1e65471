/*
 * Holds one Destaxa SDK result as strings. The provider fills it from the SDK's key map, and Gson
 * turns it into JSON whose keys are the SerializedName values. The handler in this document parses
 * that JSON and reads the fields by name. With Gson's default settings, null fields are left out
 * of the output, so the JSON holds only the fields the SDK supplied.
 */
package br.com.tellevia.framework.mobile.tef.providers.destaxa;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class RetornoTefDestaxa
{
    /**
     * These key names are the names the handler looks up in the parsed JSON, so renaming one
     * breaks that lookup.
     */
    @SerializedName("autorizacao")
    private String autorizacao;

    @SerializedName("numeroCartao")
    private String numeroCartao;

    @SerializedName("mensagem")
    private String mensagem;

    @SerializedName("parcelas")
    private String parcelas;

    @SerializedName("nsu")
    private String nsu;

    @SerializedName("nsuRede")
    private String nsuRede;

    @SerializedName("rede")
    private String rede;

    @SerializedName("cnpjRede")
    private String cnpjRede;

    @SerializedName("viaCliente")
    private String viaCliente;

    @SerializedName("viaEstabelecimento")
    private String viaEstabelecimento;

    @SerializedName("viaSMS")
    private String viaSMS;

    @SerializedName("data")
    private String data;

    @SerializedName("pagamento")
    private String pagamento;

    @SerializedName("administradora")
    private String administradora;

    @SerializedName("tipoCartao")
    private String tipoCartao;

    @SerializedName("valor")
    private String valor;

    @SerializedName("vencimento")
    private String vencimento;

    /**
     * A non-null report makes the provider's definirMensagemOperacao pick the consultation text
     * whenever the transaction test fails.
     */
    @SerializedName("relatorioTransacoes")
    private String relatorioTransacoes;

    /**
     * Filled from the SDK's automacao_coleta_mensagem entry, but serialized under
     * mensagemResultado.
     */
    @SerializedName("mensagemResultado")
    private String mensagemResultado;

    /**
     * This field and tipoColeta keep the SDK's own key names in JSON, unlike the other fields.
     */
    @SerializedName("automacao_coleta_mascara")
    private String marcara;

    @SerializedName("automacao_coleta_tipo")
    private String tipoColeta;

    /**
     * Leaves every field null. The provider fills it through the setters, and the same object
     * stays valid for Gson serialization.
     */
    public RetornoTefDestaxa()
    {

    }

    /**
     * Sets only mensagem. Used when no transaction data is stored, so its JSON holds just that one
     * key, or is {} when the text itself is null.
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
     * Serializes with a new Gson for each call. An object whose fields are all null gives {}, and
     * the handler skips the data callback when it sees that string.
     */
    public String toJson()
    {
        try
        {
            // Converte objeto para json
            Gson gson = new Gson();
            String jsonDados = gson.toJson(this);
            return jsonDados;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
