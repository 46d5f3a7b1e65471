/*
 * Holds the constants shared by the card-payment (TEF) provider code: numeric provider IDs, text
 * labels for transaction and payment types, numeric codes for the steps of a payment flow, two
 * server hosts with their ports, and keys read from a configuration file. It also holds numeric
 * request codes, provider registration names, and the line-skip count and delimiter used when
 * registering a provider. It has no methods or state; other code compares its values against
 * these.
 */
package br.com.tellevia.framework.mobile.tef.providers.destaxa;

public class TefDefinesDestaxa {

    //ID DOS PROVIDER
    public static final Integer DEFAULT = 0;
    public static final Integer DESTAXA = 1;

    //TIPO DA TRANSACAO
    public static final String DEBITO = "debito";
    public static final String CREDITO = "credito";

    //TIPO PAGAMENTO
    public static final String A_VISTA = "A vista";
    public static final String PARCELADO_ADM = "Financ.Adm.";
    public static final String PARCELADO_LOJA = "Financ.Loja";

    //TIPOS DE FUNCOES
    public static final Integer INICIAR = 0;
    public static final Integer MENSAGEM = 1;
    public static final Integer OPCAO_COLETA = 2;
    public static final Integer INFORMAR_VALOR = 3;
    public static final Integer DADOS_TRANSACAO = 4;
    public static final Integer FINALIZAR = 5;

    //AMBIENTES DESTAXA
    public static final String HOMOLOG = "app-partner.destaxa.cloud";
    public static final String PROD = "app-prod.destaxa.cloud";

    //PORTA
    public static final Integer PORT = 60906;
    /**
     * PORT_HML has the same value as PORT, so both hosts are reached on one port number.
     */
    public static final Integer PORT_HML = 60906;

    //TEMPO DE ESPERA AO FINALIZAR
    public static final Integer WAITING_FINISH = 3000;

    //NOME DO ARQUIVO DE CONFIGURE
    public static final String CONFIGURE_FILE = "com.elgin.e1.digitalhub.configure.TefConfigure";

    //VALORES CONFIGURE
    public static final String CONFIGURE_NOME = "nome";
    public static final String CONFIGURE_VERSAO = "versao";
    public static final String CONFIGURE_PINPAD = "textoPinpad";
    public static final String CONFIGURE_MAC = "macPinpad";
    public static final String CONFIGURE_ESTABELECIMENTO = "estabelecimento";
    public static final String CONFIGURE_LOJA = "loja";
    public static final String CONFIGURE_TERMINAL = "terminal";

    //REQUESTS
    public static final Integer REQUEST_CANCELAR = 1;
    public static final Integer REQUEST_REIMPRIMIR = 2;
    public static final Integer REQUEST_RELATORIO = 3;

    //REGISTRO PROVIDER - NOMES
    public static final String DESTAXA_NAME = "DestaxaSDK";
    public static final String ELGIN_NAME = "ElginTef";

    //REGISTRO PROVIDER - CONFIGURACOES
    public static final Integer SALTO_LINHAS = 15;
    public static final String DELIMITER = "\n";

}
