package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import com.phi.gertec.sat.satger.SatGerLib;
import java.util.Map;
import lombok.SneakyThrows;

/**
 * Every NFCe method follows one pattern: build the NFCe object on first use, call
 * GerarXmlAuxiliar, delegate, then log with level 1 on entry and 16 on exit. On TelleviaException,
 * TRATAEXCECAO decides the outcome: exactly "FALSE" (case-sensitive) returns the exception code,
 * and any other value logs and rethrows. The map must contain that key, since a null from get
 * makes equals throw NullPointerException.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private SatGerLib objSatGetecEpson;
    private NFCe nf;
    private Sat sat;
    private Map<String, String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    private boolean iniciadoSAT = false;
    private StringBuilder empCK_Nfce;
    private StringBuilder empPK_Nfce;
    private StringBuilder empCO_Nfce;
    private Context context;
    private SatCallback satCallback = null;

    public int aCFVenderXml_NFCe( String xml ){
        int retorno = 0;
        final String method = "aCFVenderXml_NFCe(";
        log(1, method + xml + ")");
        try {

            if (!iniciadoNFCe) {
                this.construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            // Escapa o '&' antes da leitura do XML
            if(xml.contains("&"))
                xml = xml.replace("&", "&amp;");
            retorno = nf.fnLerXmlVenda( xml );

            log(16, method + retorno + ")");
            return retorno;
        } catch (TelleviaException excecao) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                   ErrorLogMsg.format(excecao, new StringBuilder("aCFVenderXml_NFCe("), ")"));
                return retorno;
            } else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFVenderXml_NFCe("), ")"));
                throw excecao;
            }

        }
    }

    public int aCFCancelarItem_NFCe(String nItem) {
        int retorno = 0;
        // Result and error logs use "aCFCancelarItem(" while the entry log uses the full method
        // name, so log searches need both names.
        final String method = "aCFCancelarItem(";
        log(1, "aCFCancelarItem_NFCe(" + nItem + ")");

        try {
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
			retorno = nf.fnCancelarItemNFCePersistencia( nItem );
			log(16, 
			     method + retorno + ", Item cancelado: " + nItem + ")");
			return retorno;
        }
        catch(TelleviaException excecao) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarItem("), ")"));
                return retorno;
            } else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFCancelarItem("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFCancelarItemParcial_NFCe(String nItem, String Qtd ) {
        int retorno = 0;
        final String method = "aCFCancelarItemParcial_NFCe(";
                   
        log(1, method + nItem + ", " + Qtd + ")");

        try {
        	
        	 if( !iniciadoNFCe )
    			this.construtorNFCe();
        	
        	 nf.GerarXmlAuxiliar();
        	 
        	 retorno = nf.fnCancelarItemParcialNFCePersistencia( nItem, Qtd );
        	 log(16, 
        	     method + retorno + ", Item cancelado parcialmente: " + nItem + ")");
        	 return retorno;
        }
        catch(TelleviaException excecao) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarItemParcial_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFCancelarItemParcial_NFCe( "), ")"));
                throw excecao;
            }
        }
    }
    
    public int aCFCancelarDescontoItem_NFCe(String nItem) {
        int retorno = 0;
        final String METHOD = "aCFCancelarDescontoItem_NFCe(";
        log(1, METHOD + nItem + ")");

        try {
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
        	retorno = nf.fnCancelarDescAcresItemPersistencia( nItem, "DESCONTO" );
        	log(16, 
        	    METHOD + retorno + ", Desconto cancelado no item " + nItem + ")");
        	return retorno;
        }
        catch( TelleviaException excecao ) {
            if( mpConstFramework.get("TRATAEXCECAO").equals( "FALSE" ) ) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFCancelarAcrescimo_NFCe(String nItem) {
        int retorno = 0;
        final String method = "aCFCancelarAcrescimo_NFCe(";
        log(1, method + nItem + ")");

        try {
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
        	retorno = nf.fnCancelarDescAcresItemPersistencia( nItem, "ACRESCIMO" );
        	log(16, 
        	     method + retorno + ", Acrescimo cancelado no item " + nItem + ")");
        	return retorno;
        }
        catch( TelleviaException excecao ) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                   SevMsgRethrow.format( excecao, new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFLancarDescontoItem_NFCe(String nItem, String Type,
                                           String Valor) {
        int retorno = 0;
        final String method = "aCFLancarDescontoItem_NFCe(";
        
        log(1, method + nItem + ", " + Type + ", " + Valor + ")");

        try {
        	if( !iniciadoNFCe )
					this.construtorNFCe();
        	nf.GerarXmlAuxiliar();			
			
        	// The check is a substring test, so any Type containing an uppercase "A" is refused
        	// with -99. It runs after construction and GerarXmlAuxiliar have already run. A null
        	// Type throws NullPointerException, which is outside the TelleviaException handling.
        	if( Type.contains("A") )
        		throw new TelleviaException(-99, "Parametro invalido ou nulo");
        	
			retorno = nf.fnLancarDescAcresItemNFCePersistencia( nItem, Type, Valor );
			log(16, 
			    method + retorno + ", Desconto no item: " + nItem + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFLancarDescontoItem_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                  SevMsgRethrow.format(excecao, new StringBuilder("aCFLancarDescontoItem_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFLancarAcrescimoItem_NFCe(String nItem, String Type,
                                            String Valor) {
        int retorno = 0;
        final String method = "aCFLancarAcrescimoItem_NFCe(";
        log(1, method + nItem + ", " + Type + ", " + Valor + ")");

        try {						
			if( !iniciadoNFCe )
				this.construtorNFCe();
			
			// Any Type containing an uppercase "D" is refused with -99. A null Type throws
			// NullPointerException instead of a TelleviaException.
			if( Type.contains("D") )
        		throw new TelleviaException(-99, "Parametro invalido ou nulo");
        	
			retorno = nf.fnLancarDescAcresItemNFCePersistencia( nItem, Type, Valor );
			log(16, 
			    method + retorno + ", Acrescimo no item: " + nItem + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                   ErrorLogMsg.format(excecao, new StringBuilder("aCFLancarAcrescimoItem_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                  SevMsgRethrow.format(excecao, new StringBuilder("aCFLancarAcrescimoItem_NFCe("), ")"));
                throw excecao;
            }
        }
    }
    
    public int aCFTotalizar_NFCe( String a, String b ) {
        int retorno = 0;
        final String METHOD = "aCFTotalizar_NFCe(";
        log(1, METHOD + a + ", " + b + ")");
        try{        	
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
			
			// a and b are passed positionally in this order.
			retorno = nf.fnTotalizarNFCePersistencia( new String[] {a, b } );
			log(16, METHOD + retorno + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFTotalizar_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                   SevMsgRethrow.format(excecao, new StringBuilder("aCFTotalizar_NFCe("), ")"));
                throw excecao;
            }
        }
    }

    public int aCFIdentificarTransportadora_NFCe(String modFrete, String nome,
                                                  String cnpj, String endereco,
                                                  String inscEstadual, 
                                                  String municipio) {
        int retorno = 0;
        final String method = "aCFIdentificarTransportadora_NFCe(";
        log(1, method + modFrete + ", " + nome + ", " + cnpj + ", " + endereco + ", "
               + inscEstadual + ", " + municipio + ")");

        try{        	
			if( !iniciadoNFCe )
				this.construtorNFCe();
			nf.GerarXmlAuxiliar();
			
			// The array order must match the six parameters as declared.
			retorno = nf.fnIdentificarTranspNFCePersistencia(
        		new String[] {modFrete, nome, cnpj, endereco, inscEstadual, municipio});
			log(16, 
			    method + retorno + ", Transportadora identificada: " + nome + ")");
			return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                   ErrorLogMsg.format(excecao, new StringBuilder("aCFIdentificarTransportadora_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFIdentificarTransportadora_NFCe("), 
                    		      ")"));
                throw excecao;
            }
        }
    }

    public int aCFEfetuarPagamento_NFCe(String IndicadorFormaPagamento,
                                         String ValorPago ) {
        int retorno = 0;
        final String method = "aCFEfetuarPagamento_NFCe(";
        log(1, method + IndicadorFormaPagamento + ", " + ValorPago + ")");

        try{        	
			if( !iniciadoNFCe )
				this.construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
    		retorno = nf.fnPagarNFCePersistencia( 
    			new String[] {IndicadorFormaPagamento, ValorPago} );
    		log(16, method + retorno + ")");
    		return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFEfetuarPagamento_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                   SevMsgRethrow.format(excecao, new StringBuilder("aCFEfetuarPagamento_NFCe("), 
                		         ")"));
                throw excecao;
            }
        }
    }

    public int aCFEfetuarPagamentoCartao_NFCe(String IndFormaPagamento, 
                                               String ValorPago, 
                                               String IndMeioPagamentoCartao, 
                                               String IndBandeiraCartao, 
                                               String CNPJCredenciadora, 
                                               String NumAutorizacao, 
                                               String DebitoOuCredito ) {
        int retorno = 0;
        final String method = "aCFEfetuarPagamentoCartao_NFCe(";
        log(1, method + 
            IndFormaPagamento + ", " + ValorPago + ", " + IndMeioPagamentoCartao + ", " + 
            IndBandeiraCartao + ", " + CNPJCredenciadora + ", " + 
            NumAutorizacao + ", " + DebitoOuCredito + ")");
        try{
			if( !iniciadoNFCe )
				this.construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
    		retorno = nf.fnPagarCartaoNFCePersistencia(
    			new String[] {IndFormaPagamento, ValorPago, IndMeioPagamentoCartao, 
    						  IndBandeiraCartao, CNPJCredenciadora, 
    						  NumAutorizacao } );
    		log(16, method + retorno + ")");
    		return retorno;
        }
        catch( TelleviaException excecao ) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = excecao.getCode();
                log(16, 
                    ErrorLogMsg.format(excecao, new StringBuilder("aCFEfetuarPagamentoCartao_NFCe("), ")"));
                return retorno;
            }
            else {
                log(16, 
                    SevMsgRethrow.format(excecao, new StringBuilder("aCFEfetuarPagamentoCartao_NFCe("), 
                    		      ")"));
                throw excecao;
            }
        }
    }
    

    public int aCFEstornarPagamento_NFCe(String FormaPagto, String ValorEstornado, String IDNaoFiscal) {
        int retorno = 0;
        final String method = "aCFEstornarPagamento_NFCe(";
        log(1, method + FormaPagto + ", " + ValorEstornado + ", " + IDNaoFiscal + ")");


        try{
           if(!iniciadoNFCe)
                this.construtorNFCe();
            
            nf.GerarXmlAuxiliar();
            
            retorno = nf.fnEstornarPagamentoNFCePersistencia(FormaPagto, ValorEstornado, IDNaoFiscal);
            log(16, 
                 method + retorno + ", Estorno do pagamento: " + FormaPagto + ")");
            return retorno;
        }
        catch(TelleviaException ExcecaoTellevia){
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                retorno = ExcecaoTellevia.getCode();
                log(16, 
                    ErrorLogMsg.format(ExcecaoTellevia, new StringBuilder("aCFEstornarPagamento_NFCe("), ")"));
                return retorno;
            }
            else {                
                log(16, 
                   SevMsgRethrow.format(ExcecaoTellevia, new StringBuilder("aCFEstornarPagamento_NFCe("), ")"));
                throw ExcecaoTellevia;
            }
        }
    }

    public void setSatCallback(SatCallback satCallback) {
        this.satCallback = satCallback;
    }

    public String rConsultaStatusOperacional() {
        try {
            if( !iniciadoSAT )
                construtorSAT();

            // Communication is opened on every call, not only when the SAT object is first built.
            sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);
            String status = sat.ConsultarStatusOperacionalStr();
            log(16, "Status retornado pelo SAT [ " + status + " ]");

            // Any failure in this block, including the empty-status case just below and unchecked
            // exceptions, ends as the same TelleviaException(-1) from the catch. The original cause
            // is dropped, and TRATAEXCECAO is not consulted, so this method always throws on
            // failure and never returns a code.
            if( status.isEmpty() )
                throw new TelleviaException(-1, "Erro de Comunicacao com o SAT");

            return status;
        }
        catch(Exception excecao) {
            throw new TelleviaException(-1, "Erro de Comunicacao com o SAT");
        }
    }

    public int rStatusWS_NFCe() {
        final String METHOD = "rStatusWS_NFCe()";
        int retorno = 0;
        
        log(1, METHOD);

        try{
            if(!iniciadoNFCe)
                construtorNFCe();
            
            // Only the exact value "1" routes the check to the SAT. Any other value, including an
            // empty one, goes to the web service path.
            String lMetodoConexao = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context);
            if( lMetodoConexao.equals("1") ) {
            	 if( !iniciadoSAT )
            		 construtorSAT();
            
            	 // Communication is reopened on every status query, after the SAT object is built
            	 // on first use.
            	 sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);
                 retorno = sat.ConsultarStatusOperacional();
                 log(16, "Status retornado pelo SAT [ " + retorno + " ]");
                              
                 // Only 10000 counts as success here and is reported as 1. Any other SAT code is
                 // thrown with that code, so with TRATAEXCECAO "FALSE" the caller gets the raw SAT
                 // code.
                 if( retorno != 10000 ){
                     throw new TelleviaException(retorno, "Erro de Comunicacao com o SAT");
                 }
                 else
                	 retorno = 1;
            }
            else {
            	nf.GerarXmlAuxiliar();
	            // A fixed probe document, used only to test connectivity.
	            String lXml[] = new String[1];
				lXml[0] = "<teste>testaComunicacao</teste>";
				
				String [] lPastaCertificados = new String[2];
				
				// Must run before empPK_Nfce, empCO_Nfce and empCK_Nfce are read below. Those
				// fields have no initializer, so calling toString on them would fail while they
				// are still null.
				memorizarInformacoesEnvioNfce();
				
				// A non-numeric TipoAmbiente throws NumberFormatException, which is not caught by
				// the TelleviaException handler.
				int lTipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
				
				retorno = wsVerificaStatusNFCe( 
							lXml, 
							empPK_Nfce.toString(), 
							empCO_Nfce.toString(), 
							empCK_Nfce.toString(), 
							"", 
							"1.0", 
							1, 
							lPastaCertificados,
							lTipoAmbiente,
							false,
							false );
				
				// Web service codes 606, 607 and 203 are remapped to -8, -9 and -2, and 0 becomes
				// 1. Every other value is returned as received.
				if( retorno == 606 )
					retorno = -8;
				else if ( retorno == 607)
					retorno = -9;
				else if ( retorno == 203)
					retorno = -2;
				else if ( retorno == 0)
					retorno = 1;
            } 
        } 
        catch(TelleviaException ExcecaoTellevia) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = ExcecaoTellevia.getCode();
                log(16, 
                    ErrorLogMsg.format(ExcecaoTellevia, new StringBuilder("rStatusWS_NFCe("), ")"));
                return retorno;
            }
            else {                
                log(16, 
                    SevMsgRethrow.format(ExcecaoTellevia, new StringBuilder("rStatusWS_NFCe ("), ")"));
                throw ExcecaoTellevia;
            }
        }
        
        // The SAT path leaves 1 or throws, so this only affects a 0 that was not remapped above.
        if( retorno == 0 ) 
            retorno = 1;
        
        log(16, "rStatusWS_NFCe(" + retorno + ")");
        
        return retorno;
    }
    
    
    /**
     * Needed because new String(bytes, "ISO-8859-1") declares the checked
     * UnsupportedEncodingException; Lombok lets it propagate without a throws clause.
     */
    @SneakyThrows
    public int rValidadeCertificado_NFCe(char[] DtaVencimento, char[] DiasValidade) {
        int retorno = 0;
        final String METHOD = "rValidadeCertificado_NFCe(";
        final String in = " , ";
        
        // Only the separator is logged; the two output arrays are not printed.
        log(1, METHOD + in + ")");

        try{
        	if( !iniciadoNFCe )
                construtorNFCe();

             String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
         	 String cnpj	= Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
				 String cUF	= Utils.pesquisarValor("IDE\\cUF", 1, context);            
            
				 String[] ls = new String[1];
				 
				 String cVersaoConsultaNFCe = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
				 
				 // "15002" becomes "3.10" and any number from 400 up becomes "4.00", e.g. "400"
				 // gives "4.00". A number below 400 such as "310" is sent unchanged. Any other
				 // non-numeric text throws NumberFormatException, which escapes the
				 // TelleviaException handler.
				 if( cVersaoConsultaNFCe.equals("15002" ) )
					 cVersaoConsultaNFCe = "3.10";
				 else if ( Integer.parseInt(cVersaoConsultaNFCe) >= 400 )
					 cVersaoConsultaNFCe = "4.00";
										
				 // NumeroInicial and NumeroFinal are 0 and the other filters are empty, so the
				 // query is built only from version, environment, issuer CNPJ and UF.
				 ls[0] = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>" + 
						 cVersaoConsultaNFCe + "</Versao><tpAmb>" + tpAmb + "</tpAmb><CnpjEmissor>" + 
                     	cnpj + "</CnpjEmissor><NumeroInicial>0</NumeroInicial><NumeroFinal>0</NumeroFinal><Serie></Serie>" + 
						"<ChaveAcesso></ChaveAcesso><DataEmissaoInicial></DataEmissaoInicial><DataEmissaoFinal></DataEmissaoFinal><dhUF>" +
                     	cUF + "</dhUF></Consulta>";
        	      
				//chamando consulta ws
				 retorno = wsEnviarCupomNFCe(ls, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, new String[2], Integer.parseInt(tpAmb), true, true);
				
        
				    // Only 1 counts as success. Any other return, including 0, is reported as -1
				    // and the specific code is lost.
				    if( retorno != 1 )
                    {
            			throw new TelleviaException(-1, "Erro na consulta ao WebService");
                    }
        
        //Carrega o arquivo contendo o XML retornado pela sefaz
        byte[] bArquivoRetorno = Utils.lerArquivoBytes("RetornoWS.xml", context);
        // ISO-8859-1 maps each byte to exactly one char, so decoding cannot fail on any byte.
        String sArquivoRetorno = new String( bArquivoRetorno, "ISO-8859-1" );

        //Procura pelas informações de CertDtaVencimento e CertDiasValido
        String sCertDtaVencimento = Utils.fnRetornarValorTagXML( sArquivoRetorno, "CertDtaVencimento" );
        String sCertDiasValido = Utils.fnRetornarValorTagXML( sArquivoRetorno, "CertDiasValido" );

        //Caso essas informações sejam vazias, concluirá que deu erro
        if(sCertDtaVencimento.isEmpty() || sCertDiasValido.isEmpty())
        {
            throw new TelleviaException(-1, "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");
        }
        
         //Recebo a data que é retornada por padrão pela sefaz no formato yyyy-MM-dd
        //realiza a conversão dela para o formato dd-MM-yyyy
        String sDia = sCertDtaVencimento.split("-")[2];
        String sMes = sCertDtaVencimento.split("-")[1];
        String sAno = sCertDtaVencimento.split("-")[0];
        
        DtaVencimento[0] = sDia.charAt(0);
        DtaVencimento[1] = sDia.charAt(1);
        DtaVencimento[2] = '-';
        DtaVencimento[3] = sMes.charAt(0);
        DtaVencimento[4] = sMes.charAt(1);
        DtaVencimento[5] = '-';
        DtaVencimento[6] = sAno.charAt(0);
        DtaVencimento[7] = sAno.charAt(1);
        DtaVencimento[8] = sAno.charAt(2);
        DtaVencimento[9] = sAno.charAt(3);
        
        Utils.fnStringToChar(sCertDiasValido, DiasValidade);
        	
        } 
        catch(TelleviaException ExcecaoTellevia) {
            if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                retorno = ExcecaoTellevia.getCode();
                log(16, ErrorLogMsg.format(ExcecaoTellevia, new StringBuilder(METHOD), ")"));
                return retorno;
            }
            else
            {
                log(16, SevMsgRethrow.format(ExcecaoTellevia, new StringBuilder(METHOD), ")"));
                throw ExcecaoTellevia;
            }
        }
        
        // On the success path retorno is already 1 from the web service check, so this only
        // normalizes a 0.
        if( retorno == 0 ) 
            retorno = 1;
        
        log(16, METHOD + retorno + ")");
        
        return retorno;
    }

}
