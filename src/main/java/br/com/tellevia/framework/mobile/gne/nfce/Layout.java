/*
 * Builds receipt text for an electronic consumer invoice (NFC-e) and for its cancellation,
 * appending printer commands and text to a StringBuffer that the caller owns. For sale layouts,
 * inicializaProcesso must run first: it picks a Formatacao and a numeric printer code from a
 * printer name, then loads the note and its authorization return into the inherited ret* lists and
 * Utils.retWS. fnGerarLayoutNFCe and fnGerarLayoutNFCePDF call the private imprimirSetor_*
 * builders in a fixed order through impFormatacao. xmlVenda, xmlVendaSemFormatacao and the two
 * public cancellation layouts write through the format field instead. gerarQRCodeXMl builds and
 * caches the QR code URL these share, and many builders read or write configuration values through
 * Utils.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_250;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlRetorno;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Layout extends Op_XmlRetorno {

    /**
     * Formatter that every imprimirSetor_* and imprimirSetorCancelar_* builder writes through.
     * Within this class it is assigned by both inicializaProcesso overloads and by the two PDF
     * entry points, which replace it with a Tellevia_250. It is null until one of them runs, so a
     * layout call before that fails on the first formatter call.
     */
    private Formatacao impFormatacao = null;
    /**
     * Numeric printer code chosen together with impFormatacao. Builders compare it with 1, 2, 3,
     * 5, 7, 9, 10 and 12 to choose line breaks, banner widths and how the QR code is emitted. The
     * name-to-code table is in inicializaProcesso, and 0 is both the default and the code of the
     * first name in that table.
     */
    private int iImpressora = 0;
    /**
     * Formatter used by xmlVenda, layoutImpressaoCanc and their unformatted variants, kept apart
     * from impFormatacao. The constructor leaves it null, and only the two SemFormatacao methods
     * assign it here (a new Tellevia). xmlVenda and layoutImpressaoCanc therefore need it set by
     * the caller, for example with the value returned by the two-argument inicializaProcesso.
     */
    public Formatacao format;
    /**
     * Holds the QR code string for this instance. Once it is non-empty, gerarQRCodeXMl returns it
     * without reading the current note again. inicializaProcesso clears it when a note is
     * loaded.
     */
    String qrCodeGeral="";
    /**
     * Printer code read by xmlVenda and layoutImpressaoCanc in place of iImpressora.
     * inicializaProcesso does not set it, so it holds 0 unless code with package access assigns
     * it.
     */
    int impressora = 0;

    public Layout()
    {
        // Leaves format null. No formatter exists until inicializaProcesso or a caller supplies
        // one.
        format = null;
    }

    /*************************************************************
    	@ FUNCTION: getImpFormatacao();
    	@ OBJECTIVE: Getter da Variavel de formatação da impressora
    	@ PARAMETERS: nenhum
    	@ RETURN: formatação da impressora
    *************************************************************/
	private Formatacao getImpFormatacao() {
		// Every sector builder reaches the formatter through this getter. It returns null until
		// inicializaProcesso, or a PDF entry point, has stored one.
		return impFormatacao;
	}

	/*************************************************************
    	@ FUNCTION: setImpFormatacao();
    	@ OBJECTIVE: Setter da Variavel de formatação de impressao
    	@ PARAMETERS: altera o formato da impressora
    	@ RETURN: void
    *************************************************************/
	private void setImpFormatacao(Formatacao impFormatacao) {
		this.impFormatacao = impFormatacao;
	}

	/*************************************************************
    	@ FUNCTION: getiImpressora();
    	@ OBJECTIVE: Getter da Modelo da impressora
    	@ PARAMETERS: nenhum
    	@ RETURN: Tipo de impressora
    *************************************************************/
	private int getiImpressora() {
		// The trailing comment lists only the first three codes. inicializaProcesso holds the full
		// mapping from 0 to 12, with code 7 shared by two printer names.
		return iImpressora;// return IMPRESSORA 0 = TELLEVIA;1 = DATEC350;2 = DATEC250
	}


	/*************************************************************
    	@ FUNCTION: setiImpressora();
    	@ OBJECTIVE: Setter da Modelo da impressora
    	@ PARAMETERS: Tipo de impressora
    	@ RETURN: void
    *************************************************************/
	private void setiImpressora(int iImpressora) {
		this.iImpressora = iImpressora;
		//0 = TELLEVIA;1 = DATEC350;2 = DATEC250;3 = NONUS;4 = TELLEVIA250;5 = DASCOM;6 = TELLEVIA350;7 = DARUMADR2100/DRM380;8 = EPSON;9 = M10;10 = TECTOY;11 = Q4;12 = TECTOY_80
	}

    /*************************************************************************************
    * Nome: imprimirSetor_I(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes I do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetor_I(StringBuffer a_la_string)
	{
		// Writes the header block: logo, emitter name in bold, an optional IM, then CNPJ and IE on
		// one line, then the address. It reads retEmit and retEnderEmit, which are filled when
		// inicializaProcesso parses the note, so a call before that fails. retEmit entry 0 must
		// have at least 14 characters or the CNPJ substrings below throw
		// StringIndexOutOfBoundsException.
		String dec = "";

		// imprime Logotipo
		getImpFormatacao().logotipo(a_la_string, true);
		getImpFormatacao().logotipo(a_la_string, false);
		getImpFormatacao().reiniciarParam(a_la_string);

		// Nome Do Emitente
		dec = retEmit.get(1);
		// Bold text is written as a pair of calls: negrito with the text and true, then negrito
		// with an empty string and false. The same pair recurs throughout this class for every
		// bold span.
		getImpFormatacao().negrito(a_la_string, dec, true);
		getImpFormatacao().negrito(a_la_string, "", false);

		// IM do Emitente
		if(retEmit.size() >= 4){
			if(retEmit.get(3) != null){
			dec = retEmit.get(3);
			a_la_string.append("   I.M-" + dec);
			}
		}
		a_la_string.append("\n");

		// Cnpj do Emitente
		dec = new StringBuilder().append(retEmit.get(0).substring(0, 2))
				.append(".")
				.append(retEmit.get(0).substring(2, 5))
				.append(".")
				.append(retEmit.get(0).substring(5, 8))
				.append("/")
				.append(retEmit.get(0).substring(8, 12))
				.append("-")
				.append(retEmit.get(0).substring(12, 14)).toString();
		// dec holds the CNPJ regrouped as 2.3.3/4-2, so 12345678000199 becomes 12.345.678/0001-99.
		// Characters after index 14 are dropped. The three trailing spaces keep IE on the same
		// line.
		a_la_string.append("CNPJ-" + dec + "   ");

		// IE Do Emitente
		dec = retEmit.get(2);
		a_la_string.append("I.E-" + dec);
		a_la_string.append("\n");

		// The address joins retEnderEmit entries 0 to 3 with commas and adds entry 4 after a
		// hyphen. Java string concatenation turns a null entry into the text null, so nothing here
		// skips missing parts.
		dec = retEnderEmit.get(0)
				+ ","
				+ retEnderEmit.get(1)
				+ ","
				+ retEnderEmit.get(2)
				+ ","
				+ retEnderEmit.get(3)
				+ "-"
				+ retEnderEmit.get(4);
		a_la_string.append(dec);
		a_la_string.append("\n");

		return 1;
	}


    /*************************************************************************************
    * Nome: imprimirSetor_II(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes II do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetor_II(StringBuffer a_la_string, int a_bReImpressao)
	{
		// Writes the title block. a_bReImpressao equal to 0 means reprint here and adds the
		// no-fiscal-value warning; any other value omits it. Then comes the document title in
		// condensed mode with printer-specific line breaks. Last, when retIde entry 7 is "9", a
		// divider and the contingency banner are added.
		String dec = "";

		getImpFormatacao().linhaDivisoria(a_la_string);
		a_la_string.append("\n");

		if (a_bReImpressao == 0)
		{
			dec = Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL"+ Utils.D_ASTERISCO;
			getImpFormatacao().negrito(a_la_string, dec, true);
			getImpFormatacao().negrito(a_la_string, "", false);
			a_la_string.append("\n");
		}

        getImpFormatacao().condensado(a_la_string, true, true);
		// Codes 1 and 7 print the whole title on one line. All other codes split it in two, and
		// code 10 breaks the second half again, with leading spaces on the continuation.
		if ((getiImpressora() == 1) || (getiImpressora() == 7))
		{
			dec = Utils.D_ASTERISCO + "DOCUMENTO AUXILIAR DA NOTA FISCAL DE CONSUMIDOR ELETRÔNICA" + Utils.D_ASTERISCO;
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		}
		else
		{
		    dec = Utils.D_ASTERISCO + "DOCUMENTO AUXILIAR" + Utils.D_ASTERISCO;
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
            if (getiImpressora() == 10) {
                dec = Utils.D_ASTERISCO + "  DA NOTA FISCAL DE CONSUMIDOR \n" +
                        "          ELETRÔNICA" + Utils.D_ASTERISCO;
            } else {
                dec = Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR ELETRÔNICA" + Utils.D_ASTERISCO;
            }

			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		}

		getImpFormatacao().condensado(a_la_string, false, true);

		// retIde entry 7 equal to "9" is the contingency case in every builder of this class. It
		// is also the value inicializaProcesso checks before skipping the authorization return.
		if (retIde.get(7).equals("9"))
		{
			getImpFormatacao().linhaDivisoria(a_la_string);
			a_la_string.append("\n");
			// Codes 2, 9 and 10 get the shorter underscore banner. All other codes get the wider
			// one, so a new printer code with narrow output needs adding here.
			if ((getiImpressora() == 2) || (getiImpressora() == 9) || (getiImpressora() == 10)) {
                dec = "___ EMITIDA EM CONTINGÊNCIA ____\n___ Pendente de autorização ____\n";
            } else {
                dec = "____________ EMITIDA EM CONTINGÊNCIA ___________\n____________ Pendente de autorização ___________\n";
            }
			getImpFormatacao().negrito(a_la_string, dec, true);
			getImpFormatacao().negrito(a_la_string, "", false);
		}

		return 1;
	}

    /*************************************************************************************
    * Nome: imprimirSetor_III(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes III do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetor_III(StringBuffer a_la_string, Context context)
	{
		// Writes the item table, but only for contingency notes (retIde entry 7 "9") or when
		// CONFIGURACAO\\ImpressaoCompleta is "1"; otherwise nothing is appended. Each listaVendas
		// row supplies code, description, quantity, unit and unit value at indexes 0 to 4. They
		// are joined by Utils.D_ASTERISCO, which separates the columns handed to escreverVenda.
		String dec = "";

		String modelo = retIde.get(7);
		String msgConfig = "";

		msgConfig = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
		if (modelo.equals("9") || msgConfig.equals("1"))
		{
			getImpFormatacao().linhaDivisoria(a_la_string);
			a_la_string.append("\n");

			getImpFormatacao().condensado(a_la_string, true, true);

            dec = new StringBuilder().append("Cod.")
					.append(Utils.D_ASTERISCO)
					.append("Desc").append(Utils.D_ASTERISCO).append("Qtde")
					.append(Utils.D_ASTERISCO)
					.append("Un").append(Utils.D_ASTERISCO).append("VlrUnit")
					.append(Utils.D_ASTERISCO).append("VlrTot").toString();
			getImpFormatacao().negrito(a_la_string, dec, true);
			getImpFormatacao().negrito(a_la_string, "", false);
			a_la_string.append("\n");

			String layoutImp ="";
			layoutImp=Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
			// LayoutImpressao "2" drops the divider under this header. The same "2" check guards
			// the dividers in the totals, key, consumer and authorization sectors.
			if(!layoutImp.equals("2")){
			getImpFormatacao().linhaDivisoria(a_la_string);
			a_la_string.append("\n");
			}

			ArrayList<String> listaVenda = null;

            double iTemp = 0.0;
            double dTemp = 0.0;
			for (int i = 0; i < listaVendas.size(); i++) {
				listaVenda = listaVendas.get(i);
                // The line total is computed here, not read from the row. The unit value is taken
                // to 2 places and the quantity to 4 places through arredondarTruncar, they are
                // multiplied, and the product is taken to 2 places. For example, a unit value of
                // 3.50 and a quantity of 2.5 give 8.75. Non-numeric text in column 2 or 4 throws
                // NumberFormatException.
                iTemp = Utils.arredondarTruncar(Double.parseDouble(listaVenda.get(4)), 2, context); // valor unit
                dTemp = Utils.arredondarTruncar(Double.parseDouble(listaVenda.get(2)), 4, context); // quantidade
				double vlrTot = iTemp * dTemp;
				vlrTot = Utils.arredondarTruncar(vlrTot, 2, context);
                // The quantity is formatted with precision argument 4 and the two money values
                // with 2, so quantities keep four decimals on the printed line.
                String vProd = fnFormatarMoeda(4,dTemp);
                String formatVvUnitario = fnFormatarMoeda(2,iTemp);
                String formatVTotal = fnFormatarMoeda(2,vlrTot);
				dec = new StringBuilder()
						.append(listaVenda.get(0))
						.append(Utils.D_ASTERISCO)
						.append(Utils.fnRetiraCaracteresEspeciais(listaVenda.get(1)))
						.append(Utils.D_ASTERISCO)
						.append(vProd)
						.append(Utils.D_ASTERISCO)
						.append(listaVenda.get(3))
						.append(Utils.D_ASTERISCO)
						.append("X")
						.append(Utils.D_ASTERISCO).append(formatVvUnitario)
						.append(Utils.D_ASTERISCO).append(formatVTotal)
						.toString();

				getImpFormatacao().escreverVenda(dec, a_la_string);

				listaVenda = new ArrayList<String>();
			}
			getImpFormatacao().condensado(a_la_string, false, true);
		}

		return 1;
	}

    /*************************************************************************************
    * Nome: imprimirSetor_IV(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes IV do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetor_IV(StringBuffer a_la_string,HashMap<String, String> hash, int a_bReImpressao, Context context)
	{
		// Writes the item count, totals, payments and change, then stores the change. retImp entry
		// 0 is printed as the discount, entry 1 as the surcharge and entry 2 as the total, with
		// entry 6 added when present. The change shown depends on the hash keys TROCO and
		// VALORPGTO, on CONFIGURACAO\\AjustarValorFPgto and on the value saved by the previous
		// note under CONFIGURACAO\\TrocoUltimaNFCe.
		String dec = "";

		double iTemp = 0.0;
		double dTemp = 0.0;
		double troco = 0;
		double mrTOTAL = 0;
		double Pgto = 0.0;
		double pgVlr = 0.0;
		String vlrPgto = "";

		String layoutImp ="";
		layoutImp=Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
		if(!layoutImp.equals("2")){
		getImpFormatacao().linhaDivisoria(a_la_string);
		a_la_string.append("\n");
		}

        // The count is listaVendas.size() padded to three digits, so 7 items print as 007. This
        // line appears even when imprimirSetor_III skipped the table.
        dec = new StringBuilder().append("QTD. TOTAL DE ITENS").append(Utils.D_ASTERISCO)
                .append(fnFormatarValor("%03d", Integer.valueOf(listaVendas.size()))).toString();
		getImpFormatacao().escreverPadrao(dec, a_la_string);
		a_la_string.append("\n");

		iTemp = Double.parseDouble(retImp.get(0));
		dTemp = Double.parseDouble(retImp.get(1));

		// ===== valor total ==================
        mrTOTAL = Double.parseDouble(retImp.get(2));
		// Entry 6 is added only when retImp has at least seven entries and entry 6 is non-null.
		// For example, a total of 100.00 with entry 6 of 5.00 prints 105.00, and that sum is also
		// the base for VALOR A PAGAR.
		if(retImp.size()>=7){
			if(retImp.get(6)!=null){
				mrTOTAL = mrTOTAL +  Double.parseDouble(retImp.get(6));
			}
		}
        // Layout "2" prints the total as TOTAL R$ in expanded mode, with an extra blank field
        // between the separators. Every other layout prints VALOR TOTAL R$ as standard text
        // followed by a newline.
        if(layoutImp.equals("2")){
            dec = new StringBuilder().append("TOTAL R$").append(Utils.D_ASTERISCO).append(" ").append(Utils.D_ASTERISCO).append(fnFormatarMoeda( 2, mrTOTAL )).toString();
			getImpFormatacao().expandido(a_la_string, dec, true);
			getImpFormatacao().expandido(a_la_string, "", false);
        }else{
            dec = new StringBuilder().append("VALOR TOTAL R$")
					.append(Utils.D_ASTERISCO)
                    .append(fnFormatarMoeda(2, mrTOTAL )).toString();
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
        }

		if (iTemp > 0)
		{
			dec = new StringBuilder().append("DESCONTO")
					.append(Utils.D_ASTERISCO)
					.append(fnFormatarMoeda(2, iTemp )).toString();
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		}

		if (dTemp > 0)
		{
			dec = new StringBuilder().append("ACRÉSCIMO (Outras despesas)")
					.append(Utils.D_ASTERISCO)
					.append(fnFormatarMoeda(2, dTemp )).toString();
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		}

		// VALOR A PAGAR is the total minus the discount plus the surcharge, and it is printed only
		// when either one is positive. For example, a total of 50.00 with a discount of 5.00 and a
		// surcharge of 2.00 gives 47.00.
		if ((iTemp > 0) || (dTemp > 0))
		{
			dec = new StringBuilder().append("VALOR A PAGAR R$")
					.append(Utils.D_ASTERISCO)
					.append(fnFormatarMoeda(2, mrTOTAL - iTemp + dTemp ))
					.toString();
			getImpFormatacao().negrito(a_la_string, dec, true);
			getImpFormatacao().negrito(a_la_string, "", false);
			a_la_string.append("\n");
		}

		if(layoutImp.equals("2")){
			dec = new StringBuilder().append("FORMA DE PAGAMENTO")
			.append(Utils.D_ASTERISCO)
			.append("Valor Pago R$").toString();
		getImpFormatacao().negrito(a_la_string, dec, true);
		getImpFormatacao().negrito(a_la_string, "", false);

		}else{
			dec = new StringBuilder().append("FORMA DE PAGAMENTO")
			.append(Utils.D_ASTERISCO)
			.append("Valor Pago R$").toString();
		getImpFormatacao().escreverPadrao(dec, a_la_string);
		}

		a_la_string.append("\n");
		String ajustVlrPgto = "";
		ajustVlrPgto = Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, context);
		ArrayList<String> arrPag = null;
		for (int i = 0; i < listaPag.size(); i++) {
			arrPag = listaPag.get(i);

            // An all-digit payment code goes straight to indicesPagamento(int). Any other code
            // first goes through the String overload, and that result is passed to
            // indicesPagamento again to get the printed label.
            if(arrPag.get(0).matches("[0-9]+")){
                dec = Utils.indicesPagamento(Integer.parseInt(arrPag.get(0)));
            }else{

                dec = Utils.indicesPagamento(Utils.indicesPagamento(arrPag.get(0)));
            }
			// Labels of 40 or more characters get Utils.D_CERQUILHA appended before the amount is
			// added.
			if (dec.length() >= 40){
			    dec = dec + Utils.D_CERQUILHA;
			}

			// pgVlr holds the sum of the payments already printed, so somaPgto is the running
			// total that includes this one.
			Pgto = Double.parseDouble(arrPag.get(1));
			double somaPgto = pgVlr + Pgto;

			// ajusta o valor da ultima forma de pagamento com o troco
			if(ajustVlrPgto.equals("1") && i == (listaPag.size() - 1) ){

				if(hash.get("VALORPGTO")!=null){
					troco = Utils.arredondarTruncar(Double.valueOf(hash.get("VALORPGTO")) - somaPgto, 2, context);
					if(!(troco < 0.01)){
						Pgto = Pgto + troco;
					}
				}else{
					// Without VALORPGTO, the change stored by the previous note is read. It is
					// added to this payment unless CONFIGURACAO\\NT\\VersaoNT matches 4.00 or 400,
					// but troco keeps the stored value in both cases. The final else branch below
					// can still print it.
					vlrPgto = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
					if (!vlrPgto.isEmpty()) {
						troco = Double.parseDouble(vlrPgto);
                        String reg = "";
                        reg = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        if(!reg.matches("4\\.?00")) {
                            Pgto = Pgto + troco;
                        }
					}
				}
			}

			dec= dec+Utils.D_ASTERISCO+ fnFormatarMoeda( 2, Pgto );
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
			arrPag = new ArrayList<String>();
			// pgVlr advances by the payment as parsed, not by the adjusted amount, although only
			// the last iteration can adjust it.
			pgVlr = somaPgto;
		}

        // Change line order: TROCO from hash always wins. Then, when AjustarValorFPgto is not "1",
        // the parsed retTroco entry 0 is shown if it is at least 0.01. Then the troco left by the
        // payment loop is shown if it is at least 0.01. Last, the value stored by the previous
        // note is shown if it is at least 0.01.
        if (hash.get("TROCO") != null) {
            vlrPgto = hash.get("TROCO");
            troco = Double.valueOf(vlrPgto);
            dec = new StringBuilder().append("TROCO")
                    .append(Utils.D_ASTERISCO)
                    .append(fnFormatarMoeda(2, troco)).toString();
            getImpFormatacao().escreverPadrao(dec, a_la_string);
            a_la_string.append("\n");
        } else if (!ajustVlrPgto.equals("1")) {
			if (retTroco != null) {
				troco = Double.parseDouble(retTroco.get(0));
				if(troco >= 0.01){
					dec = new StringBuilder().append("TROCO")
							.append(Utils.D_ASTERISCO)
                            .append(fnFormatarMoeda( 2, troco )).toString();
					getImpFormatacao().escreverPadrao(dec, a_la_string);
				}
			}
		} else if(troco >= 0.01){
			dec = new StringBuilder().append("TROCO")
					.append(Utils.D_ASTERISCO)
                    .append(fnFormatarMoeda( 2, troco )).toString();
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		} else {
			// In this branch troco is replaced by the stored value, so the save that follows
			// writes that same change back with %.2f, and it carries on to the next note.
			vlrPgto = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
			if (!vlrPgto.isEmpty()) {
				troco = Double.parseDouble(vlrPgto);
				if(troco >= 0.01){
					dec = new StringBuilder().append("TROCO")
							.append(Utils.D_ASTERISCO)
							.append(fnFormatarMoeda( 2, troco )).toString();
					getImpFormatacao().escreverPadrao(dec, a_la_string);
					a_la_string.append("\n");
				}
			}
		}

		//salva o troco no arquivo de conf para layout 3 imprimir no prox cupom.
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", fnFormatarValor("%.2f", Double.valueOf(troco)), 1, context);

		// With a_bReImpressao 0, the reprint warning is printed again here, after the payment
		// block, as well as in the title block.
		if (a_bReImpressao == 0)
		{
			dec =Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL"+ Utils.D_ASTERISCO;
			getImpFormatacao().negrito(a_la_string, dec, true);
			getImpFormatacao().negrito(a_la_string, "", false);
			a_la_string.append("\n");
		}

		return 1;
	}

    /*************************************************************************************
    * Nome: imprimirSetor_VI(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes VI do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetor_VI(StringBuffer a_la_string, Context context)
	{
		// Writes the access-key block in centred, condensed mode. When retIde entry 10 is not "1"
		// it adds the homologation warning. Then it writes a bold heading, the text returned by
		// verificarLink for that same value, and the key from Utils.retWS[2] in groups of four
		// characters.
		String dec = "";
		String chave = "";

		String layoutImp ="";
		layoutImp=Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
		if(!layoutImp.equals("2")){
		getImpFormatacao().linhaDivisoria(a_la_string);
		a_la_string.append("\n");
		}

		getImpFormatacao().condensado(a_la_string, true, true);
		getImpFormatacao().centralizar(a_la_string, true);

		// retIde entry 10 is passed through Integer.parseInt before verificarLink is called, so a
		// non-numeric value throws NumberFormatException from this builder.
		String ambiente = retIde.get(10);

		if (!ambiente.equals("1"))
		{
			dec = "EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL";
			// aciona formatação do modelo da impressora
			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		}

		getImpFormatacao().negrito(a_la_string, "Consulte pela Chave de Acesso em", true);
		getImpFormatacao().negrito(a_la_string, "", false);
		a_la_string.append("\n");

		dec = verificarLink(Integer.parseInt(ambiente));
		getImpFormatacao().escreverPadrao(dec, a_la_string);
		a_la_string.append("\n");

		chave = Utils.retWS[2];

		// Codes 10 and 12 break the key after the sixth group, with 24 characters on the first
		// line and 20 on the second. All other codes print the eleven groups on one line. Either
		// way Utils.retWS[2] needs at least 44 characters.
		if((getiImpressora() == 12) || (getiImpressora() == 10)) {
            dec = new StringBuilder().append(chave.substring(0, 4)).append(" ")
                    .append(chave.substring(4, 8)).append(" ")
                    .append(chave.substring(8, 12)).append(" ")
                    .append(chave.substring(12, 16)).append(" ")
                    .append(chave.substring(16, 20)).append(" ")
                    .append(chave.substring(20, 24)).append(" \n")
                    .append(chave.substring(24, 28)).append(" ")
                    .append(chave.substring(28, 32)).append(" ")
                    .append(chave.substring(32, 36)).append(" ")
                    .append(chave.substring(36, 40)).append(" ")
                    .append(chave.substring(40, 44)).toString();
        }
        else {
            dec = new StringBuilder().append(chave.substring(0, 4)).append(" ")
                    .append(chave.substring(4, 8)).append(" ")
                    .append(chave.substring(8, 12)).append(" ")
                    .append(chave.substring(12, 16)).append(" ")
                    .append(chave.substring(16, 20)).append(" ")
                    .append(chave.substring(20, 24)).append(" ")
                    .append(chave.substring(24, 28)).append(" ")
                    .append(chave.substring(28, 32)).append(" ")
                    .append(chave.substring(32, 36)).append(" ")
                    .append(chave.substring(36, 40)).append(" ")
                    .append(chave.substring(40, 44)).toString();
        }
		// aciona formatação do modelo da impressora
		getImpFormatacao().escreverPadrao(dec, a_la_string);
		a_la_string.append("\n");

		getImpFormatacao().centralizar(a_la_string, false);
		getImpFormatacao().condensado(a_la_string, false, true);

		return 1;
	}

    /*************************************************************************************
    * Nome: imprimirSetor_VII(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes VII do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetor_VII(StringBuffer a_la_string, Context context)
	{

		// Writes the consumer block, unless LayoutImpressao is "3". In that layout
		// fnGerarLayoutNFCe calls imprimirSetor_VIIIa, which prints the consumer beside the QR
		// code, so printing it here too would repeat it.
		String layoutImp ="";
		layoutImp=Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
		if(!layoutImp.equals("3")) {
			String dec = null;

			if(!layoutImp.equals("2")){
			getImpFormatacao().linhaDivisoria(a_la_string);
			a_la_string.append("\n");
			}

			getImpFormatacao().centralizar(a_la_string, true);

			// The first non-null of retDest entries 0, 1 and 2 picks the label. Entry 0 is grouped
			// 3.3.3-2, so 12345678901 becomes 123.456.789-01. Entry 1 is grouped as a CNPJ. Entry
			// 2 is printed as it is.
			if (retDest.size() > 0) {
				if (retDest.get(0) != null) {
					dec = "CONSUMIDOR - CPF "
							+ new StringBuilder().append(retDest.get(0).substring(0, 3)).append(".").append(retDest.get(0).substring(3, 6)).append(".").append(retDest.get(0).substring(6, 9)).append("-").append(retDest.get(0).substring(9, 11)).toString();
					} else {
						if (retDest.get(1) != null) {
							dec = "CONSUMIDOR - CNPJ "
									+ new StringBuilder().append(retDest.get(1).substring(0, 2)).append(".").append(retDest.get(1).substring(2, 5)).append(".").append(retDest.get(1).substring(5, 8)).append("/").append(retDest.get(1).substring(8, 12)).append("-").append(retDest.get(1).substring(12, 14)).toString();
						} else {
							if (retDest.get(2) != null) {
								dec = "CONSUMIDOR - ID Estrangeiro " + retDest.get(2);
							}
						}
					}

				getImpFormatacao().negrito(a_la_string, dec, true);
				getImpFormatacao().negrito(a_la_string, "", false);

				// When retDest has four or more entries, entry 3 follows the document after a
				// hyphen, in standard text.
				if (retDest.size() >= 4) {
					dec = " - " + retDest.get(3);
					getImpFormatacao().escreverPadrao(dec, a_la_string);
				}

				// Only the non-null parts of retEnderDest are appended, each with its own
				// separator. When entry 0 is null, dec keeps the bare leading hyphen set just
				// above.
				if (retEnderDest.size() > 0) {
					dec = " - ";

					if (retEnderDest.get(0) != null) {
				    	dec = " - " + retEnderDest.get(0) + ", ";  // Logradouro
					}

					if (retEnderDest.get(1) != null) {
						dec = dec + retEnderDest.get(1) + ", "; // Numero
					}

					if (retEnderDest.get(2) != null) {
						dec = dec + retEnderDest.get(2) + ", ";// Bairro
					}

					if (retEnderDest.get(3) != null) {
				        dec = dec + retEnderDest.get(3) + " - "; // Municipio
					}

					if (retEnderDest.get(4) != null) {
			            dec = dec + retEnderDest.get(4); // Estado
			    	}

				    getImpFormatacao().escreverPadrao(dec, a_la_string);
					}
			} else {
				// An empty retDest prints the fixed line for an unidentified consumer, and no
				// address is attempted.
				getImpFormatacao().negrito(a_la_string, "CONSUMIDOR NÃO IDENTIFICADO", true);
				getImpFormatacao().negrito(a_la_string, "", false);
			}

			a_la_string.append("\n");

			getImpFormatacao().centralizar(a_la_string, false);
		}
		return 1;
	}

    /*************************************************************************************
    * Nome: imprimirSetor_VIII(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes VIII do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
    private int imprimirSetor_VIII(StringBuffer a_la_string, int a_bReImpressao, boolean viaEst, Context context)
    {
        // Writes the note number, series and issue time. For retIde entry 7 "1" it then writes the
        // authorization protocol and date; for any other value it writes a contingency banner and
        // the copy name. It ends with the QR code, whose form depends on the printer code, and an
        // optional reprint warning.
        String dec = "";

        String layoutImp = "";
        layoutImp = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
        if (!layoutImp.equals("2")) {
            getImpFormatacao().linhaDivisoria(a_la_string);
            a_la_string.append("\n");
        }

        getImpFormatacao().condensado(a_la_string, true, true);
        getImpFormatacao().centralizar(a_la_string, true);


        // Removing - and T turns a time of the form YYYY-MM-DDThh:mm:ss-03:00 into
        // YYYYMMDDhh:mm:ss03:00, 21 characters long. The substrings then give DD/MM/YYYY, and
        // cutting the last five characters leaves hh:mm:ss.
        String DataEmissao = retIde.get(2).replace("-", "").replace("T", "");

        String dataAutorizacao = new StringBuilder().append(DataEmissao.substring(6, 8))
                .append("/")
                .append(DataEmissao.substring(4, 6))
                .append("/")
                .append(DataEmissao.substring(0, 4))
                .append(" ")
                .append(DataEmissao.substring(8, DataEmissao.length() - 5)).toString();

        // Codes 2 and 10 put the issue time on its own line under the number and series.
        if((getiImpressora() == 2) || (getiImpressora() == 10)) {
            dec = "NFC-e n. " + retIde.get(1) + " Série " + retIde.get(6) + "\n" + dataAutorizacao;
        }
        else {
            dec = "NFC-e n. " + retIde.get(1) + " Série " + retIde.get(6) + " " + dataAutorizacao;
        }

        getImpFormatacao().negrito(a_la_string, dec, true);
        getImpFormatacao().negrito(a_la_string, "", false);
        a_la_string.append("\n");

        String modelo = retIde.get(7);
        String ambiente = retIde.get(10);

        if (modelo.equals("1"))
        {
            // Unless retIde entry 10 is "3", the date shown becomes the authorization time from
            // Utils.retWS[3], when that is non-null. It is read as YYYY-MM-DDThh:mm:ss: characters
            // 8 to 10 are the day, 5 to 7 the month, 0 to 4 the year and 11 to 19 the time.
            // Otherwise the issue time built above is printed.
            if (!ambiente.equals("3"))
            {
                if (Utils.retWS[3] != null)
                    dataAutorizacao = new StringBuilder().append(Utils.retWS[3].substring(8, 10)) // Dia
                            .append("/")
                            .append(Utils.retWS[3].substring(5, 7)) // Mes
                            .append("/")
                            .append(Utils.retWS[3].substring(0, 4)) // ano
                            .append(" ")
                            .append(Utils.retWS[3].substring(11, 19)).toString(); // Hora
            }

            if ((getiImpressora() == 10)) {
                getImpFormatacao().negrito(a_la_string, "Protocolo autorização \n", true);
            } else {
                getImpFormatacao().negrito(a_la_string, "Protocolo autorização ", true);
            }
            getImpFormatacao().negrito(a_la_string, "", false);

            dec = Utils.retWS[1];

            // A null protocol in Utils.retWS[1] is skipped, so only the bold label and the newline
            // are printed.
            if (dec != null) {
                getImpFormatacao().escreverPadrao(dec, a_la_string);
            }
            a_la_string.append("\n");

            if ((getiImpressora() == 10)) {
                getImpFormatacao().negrito(a_la_string, "Data autorização \n", true);
            } else {
                getImpFormatacao().negrito(a_la_string, "Data autorização ", true);
            }
            getImpFormatacao().negrito(a_la_string, "", false);

			getImpFormatacao().escreverPadrao(dataAutorizacao, a_la_string);
			a_la_string.append("\n");

			// CONFIGURACAO\\CodImpressaoSEFAZ is read into a four-character buffer and trimmed.
			// The text in Utils.retWS[7] is printed only when Utils.retWS[6] equals that code,
			// split on | with each piece on its own bold line.
			char []pszCodigoEstab = new char[4];
			Utils.retornarValorTag("CONFIGURACAO\\CodImpressaoSEFAZ", pszCodigoEstab, 1, context);

			if(Utils.retWS[6] != null && Utils.retWS[6].equals(String.valueOf(pszCodigoEstab).trim()))
			{
			    String[] split = Utils.retWS[7].split("\\|");

			    for (String obs : split)
			    {
                    getImpFormatacao().negrito(a_la_string, obs, true);
					getImpFormatacao().negrito(a_la_string, "", false);

					a_la_string.append("\n");
			    }
			}

			a_la_string.append("\n");

		} else {
			getImpFormatacao().negrito(a_la_string, "EMITIDA EM CONTINGÊNCIA\nPendente de autorização", true);
			getImpFormatacao().negrito(a_la_string, "", false);

			a_la_string.append("\n");

			// In contingency, viaEst picks the copy label: true prints Via Estabelecimento and
			// false prints Via Cliente.
			if (viaEst) {
				dec = "Via Estabelecimento";
			}
			else {
				dec = "Via Cliente";
			}

			getImpFormatacao().escreverPadrao(dec, a_la_string);
			a_la_string.append("\n");
		}

		if (retInfNFeSupl.get(0) != null) {
			dec = retInfNFeSupl.get(0);
			Utils.RegAlterarValor("NFCE\\urlQRCode", dec, 1, context);
		} else {
			dec = gerarQRCodeXMl(Integer.parseInt(ambiente), context);
		}
		// Code 3 passes a null buffer to gerarQrCode and appends three Utils.D_ASTERISCO instead.
		// Code 5 writes the QR into the buffer and also writes a 250 by 250 bitmap file: from
		// Utils.retWS[2] for contingency notes, otherwise from the value the f0 expression derives
		// from dec.
		if(getiImpressora() == 3)
		{
			a_la_string.append(Utils.D_ASTERISCO + Utils.D_ASTERISCO + Utils.D_ASTERISCO);
			getImpFormatacao().gerarQrCode(dec, null);
		}
		else if(getiImpressora() == 5)
		{
		    getImpFormatacao().gerarQrCode(dec, a_la_string);

			Utils.fnGerarQrCode(modelo.equals("9") ? Utils.retWS[2] : new f0.f_2().a(new f0.d_2(new g0.a_2<>(dec))).c,
					"QRCODEDASCOM.bmp", 250, 250, context);
		}
        else if ((getiImpressora() == 9) || ((getiImpressora() == 7) && ((Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context))).equals("1")))
        {
            a_la_string.append("\n");
            a_la_string.append("QRCODEBMP");
            a_la_string.append("\n");

        }
		else
		{
			getImpFormatacao().gerarQrCode(dec, a_la_string);
		}
		getImpFormatacao().centralizar(a_la_string, false);
		getImpFormatacao().condensado(a_la_string, false, true);
		a_la_string.append("\n");

        if (a_bReImpressao == 0) {
            dec = Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(a_la_string, dec, true);
            getImpFormatacao().negrito(a_la_string, "", false);
            a_la_string.append("\n");
        }

        return 1;
    }

    /*************************************************************************************
    * Nome: imprimirSetor_VIIIa(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes VIIIa do layout de impressao.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
    private int imprimirSetor_VIIIa(StringBuffer a_la_string, int a_bReImpressao, boolean viaEst, Context context)
    {
        // Used when LayoutImpressao is "3". It sends the QR code first as a raw escape sequence,
        // then the consumer, note and authorization lines in condensed mode, and ends with the
        // closing sequence. Several lines between the opening and closing sequences are appended
        // directly rather than through escreverPadrao, so they reach the buffer unformatted.
        String dec = "";

        String modelo = retIde.get(7);
        String ambiente = retIde.get(10);

        String layoutImp = "";
        layoutImp = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);

        if (!layoutImp.equals("2")) {
            getImpFormatacao().linhaDivisoria(a_la_string);
            a_la_string.append("\n");
        }


        if (retInfNFeSupl.get(0) != null) {
            dec = retInfNFeSupl.get(0);
            Utils.RegAlterarValor("NFCE\\urlQRCode", dec, 1, context);
        } else {
            dec = gerarQRCodeXMl(Integer.parseInt(ambiente), context);
        }

        char[] qrCodeByte = Utils.maiorMenorByte(dec);

        a_la_string.append(new StringBuilder().append("\u001B\u0081") //código de comando
                .append(qrCodeByte[1])
                .append("").append(qrCodeByte[0])
                .append("\u0083M").append(dec)
                .append("\u0016\u0014")
                .toString());

        getImpFormatacao().condensado(a_la_string, true, true);

        // The consumer is picked as in imprimirSetor_VII: entry 0 as a CPF, else entry 1 as a
        // CNPJ, else entry 2. Here the address line is appended directly rather than through
        // escreverPadrao.
        if (retDest.size() > 0) {
            if (retDest.get(0) != null) {
                dec = "CONSUMIDOR - CPF "
                        + new StringBuilder().append(retDest.get(0).substring(0, 3)).append(".").append(retDest.get(0).substring(3, 6)).append(".").append(retDest.get(0).substring(6, 9)).append("-").append(retDest.get(0).substring(9, 11)).toString();
            } else {
                if (retDest.get(1) != null) {
                    dec = "CONSUMIDOR - CNPJ "
                            + new StringBuilder().append(retDest.get(1).substring(0, 2)).append(".").append(retDest.get(1).substring(2, 5)).append(".").append(retDest.get(1).substring(5, 8)).append("/").append(retDest.get(1).substring(8, 12)).append("-").append(retDest.get(1).substring(12, 14)).toString();
                } else {
                    dec = "CONSUMIDOR - ID Estrangeiro " + retDest.get(2);
                }
            }
            getImpFormatacao().negrito(a_la_string, dec, true);
            getImpFormatacao().negrito(a_la_string, "", false);

            if (retDest.size() >= 4) {
                dec = " - " + retDest.get(3);
                getImpFormatacao().escreverPadrao(dec, a_la_string);
            }

            if (retEnderDest.size() > 0) {
                dec = " - ";

                if (retEnderDest.get(0) != null) {
                    dec = " - " + retEnderDest.get(0) + ", ";  // Logradouro
                }

                if (retEnderDest.get(1) != null) {
                    dec = dec + retEnderDest.get(1) + ", "; // Numero
                }

                if (retEnderDest.get(2) != null) {
                    dec = dec + retEnderDest.get(2) + ", ";// Bairro
                }

                if (retEnderDest.get(3) != null) {
                    dec = dec + retEnderDest.get(3) + " - "; // Municipio
                }

                if (retEnderDest.get(4) != null) {
                    dec = dec + retEnderDest.get(4); // Estado
                }

                a_la_string.append(dec);
            }
        } else {
            getImpFormatacao().negrito(a_la_string, "CONSUMIDOR NÃO IDENTIFICADO", true);
            getImpFormatacao().negrito(a_la_string, "", false);
        }

        a_la_string.append("\n");


        String DataEmissao = retIde.get(2).replace("-", "").replace("T", "");

        String dataAutorizacao = new StringBuilder().append(DataEmissao.substring(6, 8))
                .append("/")
                .append(DataEmissao.substring(4, 6))
                .append("/")
                .append(DataEmissao.substring(0, 4))
                .append(" ")
                .append(DataEmissao.substring(8, DataEmissao.length() - 5)).toString();

        // In this layout the issue time always goes on its own line after a leading space,
        // whatever the printer code.
        dec = "NFC-e n. " + retIde.get(1) + " Série " + retIde.get(6) + "\n " + dataAutorizacao;
        getImpFormatacao().negrito(a_la_string, dec, true); // NFe
        getImpFormatacao().negrito(a_la_string, "", false);
        a_la_string.append("\n");

        // The protocol and date are each printed after a leading space on their own line, unlike
        // imprimirSetor_VIII, which places them beside their labels.
        if (modelo.equals("1"))
        {
            if (!ambiente.equals("3"))
            {
                if (Utils.retWS[3] != null)
                    dataAutorizacao = new StringBuilder().append(Utils.retWS[3].substring(8, 10)) // Dia
                            .append("/")
                            .append(Utils.retWS[3].substring(5, 7)) // Mes
                            .append("/")
                            .append(Utils.retWS[3].substring(0, 4)) // ano
                            .append(" ")
                            .append(Utils.retWS[3].substring(11, 19)).toString(); // Hora
            }
            if((getiImpressora() == 10)) {
                getImpFormatacao().negrito(a_la_string, "Protocolo autorização \n", true);
            }
            else {
                getImpFormatacao().negrito(a_la_string, "Protocolo autorização ", true);
            }
            getImpFormatacao().negrito(a_la_string, "", false);
            a_la_string.append("\n");

            dec = Utils.retWS[1];
            a_la_string.append(" " + dec);
            a_la_string.append("\n");

            if((getiImpressora() == 10)) {
                getImpFormatacao().negrito(a_la_string, "Data autorização\n", true);
            }
            else {
                getImpFormatacao().negrito(a_la_string, "Data autorização", true);
            }
            getImpFormatacao().negrito(a_la_string, "", false);
            a_la_string.append("\n");

            a_la_string.append(" " + dataAutorizacao);
            a_la_string.append("\n");

            char []pszCodigoEstab = new char[4];
            Utils.retornarValorTag("CONFIGURACAO\\CodImpressaoSEFAZ", pszCodigoEstab, 1, context);

            if(Utils.retWS[6] != null && Utils.retWS[6].equals(String.valueOf(pszCodigoEstab).trim()))
            {
                String[] split = Utils.retWS[7].split("\\|");

                for (String obs : split)
                {
                    getImpFormatacao().negrito(a_la_string, obs, true);
                    getImpFormatacao().negrito(a_la_string, "", false);

                    a_la_string.append("\n");
                }
            }

            a_la_string.append("\n");


        } else {
            getImpFormatacao().negrito(a_la_string, "EMITIDA EM CONTINGÊNCIA\n Pendente de autorização", true);
            getImpFormatacao().negrito(a_la_string, "", false);

            a_la_string.append("\n");
            if (viaEst) {
                dec = " Via Estabelecimento ";
            } else {
                dec = " Via Cliente ";
            }
            a_la_string.append(dec);
            a_la_string.append("\n");
        }

        getImpFormatacao().condensado(a_la_string, false, true);
        a_la_string.append("\u0016\u0015"); // Libera o buffer do qrcode na impressora
        a_la_string.append("\n");

        if (a_bReImpressao == 0) {
            dec = Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(a_la_string, dec, true);
            getImpFormatacao().negrito(a_la_string, "", false);
            a_la_string.append("\n");
        }

        return 1;
    }


    /*************************************************************************************
     * Nome: imprimirLeiImposto(StringBuffer a_la_string);
     * Objetivo: Montar a sequencia das impressoes da tag lei do imposto do layout.
     * Parametros: StringBuffer com as ordens de impressao
     * Retorno: 1 para sucesso
     *************************************************************************************/
    private int imprimirLeiImposto(StringBuffer a_la_string, Context context)
    {
        // Writes the approximate-tax text according to NFCE\\LEIDOIMPOSTO\\Habilitar. Values "0",
        // "1" and "2" print one line from retImp entry 5. Values "3" and "4" add up Federal,
        // Estadual and Municipal amounts parsed from column 5 of each listaVendas row and print a
        // breakdown. Any other value appends nothing.
        String s_lei = null;
        String s_UF = null;
        String layout = "";

        layout = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
        if (layout.equals("0"))
        {
            double vLeiDoImposto;

            // A null entry 5, or a value of 0.009 or less, ends the method without printing, so
            // 0.01 is the smallest amount shown.
            if (retImp.get(5) == null)
            {
                return 1;
            }

            vLeiDoImposto = Double.parseDouble(retImp.get(5));
            if(vLeiDoImposto <= 0.009){
                return 1;
            }
            s_lei = fnFormatarMoeda(2, vLeiDoImposto);

            // NFCE\\MsgLeiDoImposto acts as a template: every | is replaced by the formatted
            // amount, and without a | the amount is appended after a space. An empty template, or
            // one missing, falls back to Vlr. Aprox. Tributos followed by the amount.
            String msg = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, context);
            if(!msg.isEmpty()){
                if (msg.contains("|"))
                {
                    s_UF = msg.replace("|", s_lei);
                }
                else
                {
                    s_UF = msg + " " + s_lei;
                }
            }

            if(s_UF == null || s_UF.isEmpty()) {
                s_UF = "Vlr. Aprox. Tributos " + s_lei;
            }

            a_la_string.append(s_UF);
            a_la_string.append("\n");
        }

        //Imprimir Informações COMPLETA da TAG LeiDoImposto
        if(layout.equals("1") || layout.equals("2") )
        {
            // Modes "1" and "2" run exactly the same steps as mode "0", so all three print
            // identical text.
            double vLeiDoImposto;

            if (retImp.get(5) == null)
            {
                return 1;
            }

            vLeiDoImposto = Double.parseDouble(retImp.get(5));
            if(vLeiDoImposto <= 0.009){
                return 1;
            }
            s_lei = fnFormatarMoeda(2, vLeiDoImposto);

            String msg = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, context);
            if(!msg.isEmpty()){
                if (msg.contains("|"))
                {
                    s_UF = msg.replace("|", s_lei);
                }
                else
                {
                    s_UF = msg + " " + s_lei;
                }
            }

            if(s_UF == null || s_UF.isEmpty()) {
                s_UF = "Vlr. Aprox. Tributos " + s_lei;
            }

            a_la_string.append(s_UF);
            a_la_string.append("\n");
        }

        if (layout.equals("3") || layout.equals("4")) {
            double totProd = 0;
            // totalNota is retImp entry 3. The product share printed later is that total minus the
            // three tax sums, and it is not rounded before formatting.
            double totalNota = Double.parseDouble(retImp.get(3));
            double impostoFEDERAL = 0;
            double impostoESTADUAL = 0;
            double impostoMUNICIPAL = 0;


            double ValorImputo;
            Matcher pegarFEDERAL = null;
            Matcher pegarESTADUAL = null;
            Matcher pegarMUNICIPAL = null;

            ArrayList<String> listaVenda;

            for (int i = 0; i < listaVendas.size(); i++) {
                listaVenda = listaVendas.get(i);
                // Rows with five or fewer columns add nothing. A row whose sixth column is null
                // ends the method at once, so nothing from modes "3" and "4" is printed for that
                // note.
                if (listaVenda.size() > 5) {

                    if(listaVenda.get(5) == null){
						return 1;
					}


                    ValorImputo = 0.0;
                    s_lei = listaVenda.get(5);

                    // Only the first match of each kind per item counts. The unescaped dot matches
                    // any character, so "12,34 Federal" also matches. A comma is turned into a dot
                    // before Double.valueOf parses the value. The space left after removing the word
                    // is trimmed by Double.valueOf.
                    Pattern getFederal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal"); //Apenas 2 números após a vírgula
                    pegarFEDERAL = getFederal.matcher(s_lei);
                    if (pegarFEDERAL.find()) {
                        ValorImputo = Double.valueOf(pegarFEDERAL.group(0).replace("Federal", "").replace(",", "."));
                    }
                    impostoFEDERAL += ValorImputo;

                    ValorImputo = 0.0;
                    Pattern getEstadual = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual"); //Apenas 2 números após a vírgula
                    pegarESTADUAL = getEstadual.matcher(s_lei);
                    if (pegarESTADUAL.find()) {
                        ValorImputo = Double.valueOf(pegarESTADUAL.group(0).replace("Estadual", "").replace(",", "."));
                    }
                    impostoESTADUAL += ValorImputo;

                    ValorImputo = 0.0;
                    Pattern getMunicipal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal"); //Apenas 2 números após a vírgula
                    pegarMUNICIPAL = getMunicipal.matcher(s_lei);
                    if (pegarMUNICIPAL.find()) {
                        ValorImputo = Double.valueOf(pegarMUNICIPAL.group(0).replace("Municipal", "").replace(",", "."));
                    }
                    impostoMUNICIPAL += ValorImputo;
                }
            }

            // For example, a total of 100.00 with 10.00 federal, 5.00 state and 2.00 municipal
            // gives 83.00 for the products.
            totProd = (totalNota - (impostoFEDERAL + impostoESTADUAL + impostoMUNICIPAL) );

            s_lei = fnFormatarMoeda( 2, totProd );
            // An empty EMIT\\IM hides the municipal figure in both texts. EMIT\\ENDEREMIT\\UF
            // closes the source line.
            String s_IM = Utils.pesquisarValor("EMIT\\IM", 1, context);
            String s_UFEmit = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
            if(layout.equals("3")) {
                s_lei = "Você pagou aproximadamente:\n" +
                        "R$ " + fnFormatarMoeda( 2, impostoFEDERAL ) + " de tributos federais\n" +
                        "R$ " + fnFormatarMoeda( 2, impostoESTADUAL ) + " de tributos estaduais\n";

                //Valida municipal. Não exibe caso não haja informação do municipal.
                if((!s_IM.isEmpty())){
                    // The municipal line uses fnFormatarValor with %.2f, while the other figures
                    // in this text go through fnFormatarMoeda.
                    s_lei +="R$ " + fnFormatarValor("%.2f", impostoMUNICIPAL) + " de tributos municipais\n";
                }

                s_lei +="R$ " + fnFormatarMoeda( 2, totProd )  + " pelos produtos\n" +
                        "Fonte: IBPT/" + s_UFEmit;
            }
            // Mode "4" builds the compact line. When an IM exists, " e " becomes " , " and the
            // municipal figure is appended with " e ", so the list reads federal , state and
            // municipal.
            if(layout.equals("4")){
                s_lei = "Trib aprox R$: " +
                        fnFormatarMoeda( 2, impostoFEDERAL ) + " Federal e " +
                        fnFormatarMoeda( 2, impostoESTADUAL ) + " Estadual";
                if((!s_IM.isEmpty())){
                    s_lei = s_lei.replace(" e ", " , ") + " e Municipal " + fnFormatarMoeda( 2, impostoMUNICIPAL );
                }
                s_lei = s_lei + "\nFonte: IBPT/" + s_UFEmit;
            }

            getImpFormatacao().escreverPadrao(s_lei, a_la_string);
            a_la_string.append("\n");
        }

        return 1;
    }

    /*************************************************************************************
     * Nome: imprimirMsgPromocional(StringBuffer a_la_string);
     * Objetivo: Montar a sequencia das impressoes da informações adicionais do layout de impressao.
     * Parametros: StringBuffer com as ordens de impressao
     * Retorno: 1 para sucesso
     *************************************************************************************/
    private int imprimirMsgPromocional(StringBuffer a_la_string, HashMap<String, String> hash, Context context){

        // Writes the additional information, the optional promotional block, free text and the
        // blank feed lines. The additional information comes from hash key MSGCONT, or else
        // retInfoAdic entry 0. When neither provides it, msgCont stays null and fnTaVazio decides
        // whether anything is printed.
        String msgCont = null;

        if (hash.get("MSGCONT") != null)
        {
            msgCont = hash.get("MSGCONT");
        }
        else if (!retInfoAdic.isEmpty())
        {
            msgCont = retInfoAdic.get(0);
        }

        if(!Utils.fnTaVazio(msgCont)) {

            int _infoAdic_ = msgCont.length();
            // Text of 5000 characters or more throws TelleviaException, which fnGerarLayoutNFCe
            // passes on. Shorter text has each | turned into a newline before printing.
            if (_infoAdic_ < 5000) {
                msgCont = msgCont.replaceAll("\\|", "\n");
                getImpFormatacao().escreverPadrao(msgCont, a_la_string);
                a_la_string.append("\n");
            } else {
                throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
            }
        }

        // The promotional title prints only when NFCE\\MSGPROMOCIONAL\\Imprimir is "1", and
        // MSGPROMO from hash is printed only inside that block. Without the setting MSGPROMO is
        // ignored here, although xmlVenda still prints it.
        if(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, context).equals("1")) {
            getImpFormatacao().linhaDivisoria(a_la_string);
            a_la_string.append("\n");
            getImpFormatacao().centralizar(a_la_string, true);
            String msg = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, context);
            a_la_string.append(msg);//titulo
            getImpFormatacao().centralizar(a_la_string, false);
            a_la_string.append("\n");

            if (hash.get("MSGPROMO") != null) {
                msg = hash.get("MSGPROMO");
                if (!msg.isEmpty()) {
                    getImpFormatacao().escreverPadrao(msg, a_la_string);
                }
            }
        }
        a_la_string.append("\n");

        String msg;
        // TXTLIVRE from hash is printed without a divider or a newline after it, just before the
        // feed lines.
        if (hash.get("TXTLIVRE") != null)
        {
            msg = hash.get("TXTLIVRE");

            if (!msg.isEmpty()) {
                getImpFormatacao().escreverPadrao(msg, a_la_string);
            }
        }

        int line;
        // A QtdLinhas of "0" means 5 feed lines. Any other value must parse as an integer or
        // Integer.parseInt throws NumberFormatException.
        String l = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context);
        if(l.equals("0"))
        {
            line = 5;
        }
        else
        {
            line = Integer.parseInt(l);
        }

        for (int i = 0; i < line; i++)
        {
            a_la_string.append("\n");
        }

        return 1;
    }

    /*************************************************************************************
    * Nome: imprimirSetorCancelar_I(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes I do layout de impressao de cancelamento.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
	private int imprimirSetorCancelar_I(StringBuffer a_la_string, Context context)
	{
		String dec;

		// imprime Logotipo
		getImpFormatacao().logotipo(a_la_string, true);
		getImpFormatacao().logotipo(a_la_string, false);
		// The cancellation header reads the emitter from configuration, not from a parsed note, so
		// it does not need lerXMlVendaTellevia to have run.
		getImpFormatacao().reiniciarParam(a_la_string);

		// Nome Do Emitente
		dec = Utils.pesquisarValor("EMIT\\xNome", 1, context);
		// This header comes from the EMIT configuration entries, not from retEmit, so a note does
		// not need to be loaded. The IM is appended only when fnTaVazio reports the value as not
		// empty.
		getImpFormatacao().negrito(a_la_string, dec, true);
		getImpFormatacao().negrito(a_la_string, "", false);

		// IM do Emitente
		dec = Utils.pesquisarValor("EMIT\\IM", 1, context);

		if (!Utils.fnTaVazio(dec))
		{
			a_la_string.append("   I.M-" + dec);
		}

		a_la_string.append("\n");

		// Cnpj do Emitente
		dec = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		// EMIT\\CNPJ must have at least 14 characters for the 2.3.3/4-2 grouping, or substring
		// throws. Unlike imprimirSetor_I, the CNPJ line ends with a newline, so IE goes on the
		// next line.
		dec = new StringBuilder().append(dec.substring(0, 2))
				.append(".")
				.append(dec.substring(2, 5))
				.append(".")
				.append(dec.substring(5, 8))
				.append("/")
				.append(dec.substring(8, 12))
				.append("-")
				.append(dec.substring(12, 14)).toString();

		a_la_string.append("CNPJ-" + dec + "\n");

		// IE Do Emitente
		dec = Utils.pesquisarValor("EMIT\\IE", 1, context);
		a_la_string.append("I.E-" + dec);
		a_la_string.append("\n");

		dec = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, context)
				+ ","
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, context)
				+ ","
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, context)
				+ ","
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, context)
				+ "-"
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
		a_la_string.append(dec);
		a_la_string.append("\n");

		return 1;
	}

    /*************************************************************************************
    * Nome: imprimirSetorCancelar_II(StringBuffer a_la_string);
    * Objetivo: Montar a sequencia das impressoes II do layout de impressao de cancelamento.
    * Parametros: StringBuffer com as ordens de impressao
    * Retorno: 1 para sucesso
    *************************************************************************************/
    private int imprimirSetorCancelar_II(StringBuffer bufCupom, String numNota,
                                         String serie, String chaveAcesso, String protocolo,
                                         boolean boContingencia, Context context)
    {
        // Writes the cancellation body. The title names offline contingency when boContingencia is
        // true. Then come the note number and series, the key in groups of four when chaveAcesso
        // is not empty, the cancellation protocol outside contingency only, and the feed lines
        // from QtdLinhas.
        String cSnp = null;

        // aciona formatação do modelo da impressora
        getImpFormatacao().linhaDivisoria(bufCupom);
        bufCupom.append("\n");
        if (boContingencia)
        {
            cSnp = Utils.D_ASTERISCO + "Cancelamento NFCe EM CONTINGÊNCIA OFF-LINE" + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(cSnp, bufCupom);
        }
        else
        {
            cSnp = Utils.D_ASTERISCO + "Cancelamento NFCe" + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(cSnp, bufCupom);
        }

        bufCupom.append("\n");

        // aciona formatação do modelo da impressora
        getImpFormatacao().linhaDivisoria(bufCupom);
        bufCupom.append("\n");
        cSnp = Utils.D_ASTERISCO + "Número NFCe Cancelada " + numNota + " Série " + serie + Utils.D_ASTERISCO;
        getImpFormatacao().escreverPadrao(cSnp, bufCupom);
        bufCupom.append("\n");

        if (!Utils.fnTaVazio(chaveAcesso))
        {
            cSnp = Utils.D_ASTERISCO + "CHAVE DE ACESSO NFCe CANCELADA" + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(cSnp, bufCupom);
            bufCupom.append("\n");
            // The key is wrapped in Utils.D_ASTERISCO and printed in condensed mode, which is
            // switched off again right after. chaveAcesso needs at least 44 characters.
            chaveAcesso = new StringBuilder()
                    .append(Utils.D_ASTERISCO)
                    .append(chaveAcesso.substring(0, 4)).append(" ")
                    .append(chaveAcesso.substring(4, 8)).append(" ")
                    .append(chaveAcesso.substring(8, 12)).append(" ")
                    .append(chaveAcesso.substring(12, 16)).append(" ")
                    .append(chaveAcesso.substring(16, 20)).append(" ")
                    .append(chaveAcesso.substring(20, 24)).append(" ")
                    .append(chaveAcesso.substring(24, 28)).append(" ")
                    .append(chaveAcesso.substring(28, 32)).append(" ")
                    .append(chaveAcesso.substring(32, 36)).append(" ")
                    .append(chaveAcesso.substring(36, 40)).append(" ")
                    .append(chaveAcesso.substring(40, 44))
                    .append(Utils.D_ASTERISCO).toString();

            getImpFormatacao().condensado(bufCupom, true, true);
            getImpFormatacao().escreverPadrao(chaveAcesso, bufCupom);
            getImpFormatacao().condensado(bufCupom, false, true);
            bufCupom.append("\n");
        }

        if (!boContingencia)
        {
            cSnp = Utils.D_ASTERISCO + "Protocolo de Autorização de Cancelamento" + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(cSnp, bufCupom);
            bufCupom.append("\n");
            cSnp = Utils.D_ASTERISCO + protocolo + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(cSnp, bufCupom);
            bufCupom.append("\n");
        }

        // Here too a QtdLinhas of "0" means 5 feed lines, and a non-numeric value throws
        // NumberFormatException.
        String l = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context);
        int line;
        if(l.equals("0")){

            line = 5;
        }
        else{
            line = Integer.parseInt(l);
        }

        for (int i = 0; i < line; i++)
        {
            bufCupom.append("\n");
        }
        return 1;
    }

	/**
	 * Prepares the state for a sale layout. It returns retIde entry 3 as an int for contingency
	 * notes, otherwise the result of preencherInfoRetWS. The steps run in a fixed order: choose
	 * the formatter and code from the printer name, resolve xml as a contingency file, inline XML
	 * or a file name, parse the note, then parse or rebuild the authorization return. qrCodeGeral
	 * is cleared first so gerarQRCodeXMl builds a new URL for this note.
	 */
	public int inicializaProcesso(String impressora, String xml,
			String token, String retFuncaoWS, Context context){

		int recemonta = 0;
		qrCodeGeral = "";

		// Verifica qual impressora foi escolhida para impressao (NaoFiscal)
		if (impressora.equals("TELLEVIA")) {
			setImpFormatacao(new Tellevia(context));
			setiImpressora(0);
		} else if (impressora.equals("DATEC350")) {
			setImpFormatacao(new Datec_350(context));
			setiImpressora(1);
		} else if (impressora.equals("DATEC250")) {
			setImpFormatacao(new Datec_250(context));
			setiImpressora(2);

		} else if (impressora.equals("NONUS")) {
			setImpFormatacao(new Nonus(context));
			setiImpressora(3);

		} else if (impressora.equals("TELLEVIA250")) {
			setImpFormatacao(new Tellevia_250(context));
			setiImpressora(4);

		} else if (impressora.equals("DASCOM")) {
			setImpFormatacao(new Dascom(context));
			setiImpressora(5);
		} else if (impressora.equals("TELLEVIA350")) {
			setImpFormatacao(new Tellevia_350(context));
			setiImpressora(6);
		}else if (impressora.equals("DARUMADR2100")) {
			// Two printer names map to the same formatter class and to code 7, so every code 7
			// branch applies to both.
			setImpFormatacao(new Tellevia_2100(context));
			setiImpressora(7);
		}else if (impressora.equals("DRM380")) {
			setImpFormatacao(new Tellevia_2100(context));
			setiImpressora(7);
		} else if (impressora.equals("EPSON")) {
			setImpFormatacao(new EPSON(context));
			setiImpressora(8);
		}
		else if (impressora.equals("TECTOY")) {
			setImpFormatacao(new TECTOY_250(context));
			setiImpressora(10);
		}
		else if (impressora.equals("TECTOY_80")) {
			setImpFormatacao(new TECTOY_380(context));
			setiImpressora(12);
		}
		else if (impressora.equals("M10")) {
			setImpFormatacao(new M10(context));
			setiImpressora(9);
		}
        else if (impressora.equals("Q4")) {
            setImpFormatacao(new Q4(context));
            setiImpressora(11);
        }
		else {
			// An unknown printer name throws before xml is read, and the formatter and code from
			// any earlier call stay in place.
			throw new TelleviaException(-1, "Impressora nao reconhecida, impossivel gerar layout de impressao");
		}

		//MODO OFFLINE HABILITADO
		if (retFuncaoWS != null)
		{
			// The offline branch runs only when retFuncaoWS, trimmed, is exactly OFFLINE. A null
			// retFuncaoWS skips it and falls through to the XML or file-name handling below.
			if (retFuncaoWS.trim().equals("OFFLINE"))
			{
				// In offline mode xml may name a .ctg contingency file. When no listed file
				// matches, an exception is thrown.
				if (xml.trim().contains(".ctg"))
				{
					String cnpj;
					int id=-1;

					ArrayList arquivosObj = new ArrayList();
					// lerArquivosMesmaExt returns the .ctg names and fills arquivosObj. The
					// trimmed name is matched, and the byte[] at the same index in arquivosObj is
					// used as the file's data.
					String[] arquivos = Utils.lerArquivosMesmaExt(".ctg", arquivosObj, context);
					for (int i = 0; i < arquivos.length; i++) {
						if (arquivos[i] != null && arquivos[i].trim().equals(xml.trim())) {
							id = i;
							break;
						}
					}

					if (id == -1) {
						throw new TelleviaException(-1, "Arquivo de contingencia nao encontrado");
					}

					// The matched bytes and the configured EMIT\\CNPJ go to
					// NFCe.fnDescriptografarContOff, and its returned string replaces xml. That
					// string then goes through the >< check below like any inline XML.
					cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
					xml = NFCe.fnDescriptografarContOff((byte[]) arquivosObj.get(id), cnpj);

				} else if (xml.trim().contains("><")) {

					// Inline XML in offline mode is written to EnvioWS.xml and parsed here.
					// Because it still contains ><, the block below extracts and parses it again.
					Utils.apagarArquivo("EnvioWS.xml", context);
					Utils.gerarArquivo(xml, "EnvioWS.xml", context);

					lerXMlVendaTellevia("EnvioWS.xml", token, context);
				}
			}
		}

		// Text containing >< is handled as XML content; anything else is taken as a file name and
		// passed straight to lerXMlVendaTellevia. From XML content, the slice from <NFe to the end
		// of </NFe> (hence the +6) is written to EnvioWS.xml and parsed.
		if (xml.trim().contains("><"))
		{
			// Extrai a NFe e o retorno (<Documento>) do xml recebido
			int nfeProc = xml.indexOf("<NFe");
			int FimnfeProc = xml.indexOf("</NFe>");
			if(nfeProc != -1 && FimnfeProc != -1){
				String nfe = xml.substring(nfeProc, FimnfeProc + 6);

			Utils.apagarArquivo("EnvioWS.xml", context);

			Utils.gerarArquivo(nfe, "EnvioWS.xml", context);
			lerXMlVendaTellevia("EnvioWS.xml", token, context);

			}

			// The <Documento> slice, +12 to include its closing tag, is saved as RetornoWS.xml and
			// becomes the return. When the text contains protNFe, the whole text is used as the
			// return instead.
			nfeProc = xml.indexOf("<Documento>");
			FimnfeProc = xml.indexOf("</Documento>")+12;
			if(nfeProc != -1 && FimnfeProc != -1){
				retFuncaoWS = xml.substring(nfeProc, FimnfeProc);

				Utils.apagarArquivo("RetornoWS.xml", context);
				Utils.gerarArquivo(retFuncaoWS, "RetornoWS.xml", context);
			}
			if (xml.contains("protNFe")) {
				retFuncaoWS = xml;
			}
			// From here on xml names the file EnvioWS.xml, so the return rebuild and
			// armazenarDigestValueEChave below read that file.
			xml = "EnvioWS.xml";
		}
		else
		{
		lerXMlVendaTellevia(xml, token, context);
		}


		// For contingency notes (entry 7 "9") the authorization return is not parsed at all; the
		// result is retIde entry 3 parsed as an integer.
		String modelo = retIde.get(7);

		if (modelo.equals("9"))
		{
			recemonta = Integer.valueOf(retIde.get(3));
		}
		else
		{
			// A null or empty return is rebuilt from the note file by keeping everything from
			// "<protNFe" on and dropping "</nfeProc>".
			if (retFuncaoWS == null || retFuncaoWS.equals(""))
			{
				retFuncaoWS = Utils.fnLerArquivoTexto(xml, context);
				String tmp = "<protNFe";
				int ret = retFuncaoWS.indexOf(tmp);
				if(ret != -1){
					retFuncaoWS = retFuncaoWS.substring(ret);
					retFuncaoWS = retFuncaoWS.replace("</nfeProc>", "");
				}
			}

			// The OFFLINE marker skips parsing the return. On any exception from
			// preencherInfoRetWS, the SitCodigo and SitDescricao tags of the return become a
			// TelleviaException whose code comes from NFCe.fnTrataRetornoNFCe.
			if (!retFuncaoWS.trim().equals("OFFLINE"))
			{
				try
				{
					recemonta = preencherInfoRetWS(retFuncaoWS, context);
				} catch (Exception e)
				{
					String Codigo = Utils.fnRetornarValorTagXML(retFuncaoWS, "SitCodigo");
					String Descricao = Utils.fnRetornarValorTagXML(retFuncaoWS, "SitDescricao");

					int iErro = NFCe.fnTrataRetornoNFCe(Codigo);
					throw new TelleviaException(iErro, Descricao);
				}
			}
		}

		// When Utils.retWS[0] is still null or empty, armazenarDigestValueEChave fills it from the
		// note file. gerarQRCodeXMl reads that entry as digVal.
		String digestValue = Utils.retWS[0];
		if (digestValue == null || digestValue.isEmpty()) {
			Op_XmlRetorno.armazenarDigestValueEChave(xml, token, context) ;
		}

		return recemonta;
	}


	/**
	 * Uses the same name table as the other overload but does not throw: an unknown name leaves
	 * the formatter unchanged and returns it, which is null if none was set before. The returned
	 * formatter can be assigned to format for xmlVenda.
	 */
	public Formatacao inicializaProcesso(String impressora, Context context){

		// Verifica qual impressora foi escolhida para impressao (NaoFiscal)
		if (impressora.equals("TELLEVIA")) {
			setImpFormatacao(new Tellevia(context));
			setiImpressora(0);
		} else if (impressora.equals("DATEC350")) {
			setImpFormatacao(new Datec_350(context));
			setiImpressora(1);
		} else if (impressora.equals("DATEC250")) {
			setImpFormatacao(new Datec_250(context));
			setiImpressora(2);
		} else if (impressora.equals("NONUS")) {
			setImpFormatacao(new Nonus(context));
			setiImpressora(3);
		} else if (impressora.equals("TELLEVIA250")) {
			setImpFormatacao(new Tellevia_250(context));
			setiImpressora(4);
		} else if (impressora.equals("DASCOM")) {
			setImpFormatacao(new Dascom(context));
			setiImpressora(5);
		} else if (impressora.equals("TELLEVIA350")) {
            setImpFormatacao(new Tellevia_350(context));
            setiImpressora(6);

        }else if (impressora.equals("DARUMADR2100")) {
			setImpFormatacao(new Tellevia_2100(context));
			setiImpressora(7);
		}else if (impressora.equals("DRM380")) {
			setImpFormatacao(new Tellevia_2100(context));
			setiImpressora(7);
		} else if (impressora.equals("EPSON")) {
			setImpFormatacao(new EPSON(context));
			setiImpressora(8);
		}else if (impressora.equals("Q4")) {
            setImpFormatacao(new Q4(context));
            setiImpressora(11);
        }else if (impressora.equals("TECTOY")) {
			setImpFormatacao(new TECTOY_250(context));
			setiImpressora(10);
		}
		else if (impressora.equals("TECTOY_80")) {
			setImpFormatacao(new TECTOY_380(context));
			setiImpressora(12);
		}
		else if (impressora.equals("M10")) {
			setImpFormatacao(new M10(context));
			setiImpressora(9);
		}
		return getImpFormatacao();
	}

	/**
	 * Builds a complete formatted receipt through the format field in one pass, without the
	 * imprimirSetor_* builders. It branches on the impressora field, except that the key split
	 * checks getiImpressora. An ambiente of 3 is kept; any other value is replaced by retIde entry
	 * 10 parsed as an int, which then drives the homologation text, verificarLink and the QR code.
	 */
	public void xmlVenda(StringBuffer bufCupom, int iTipoAmbiente, int ambiente, ArrayList<String[]> dados, HashMap<String, String> hash, String xmlDecvol, int a_bReImpressao, Context context) {

		String dataCupom = "";
		String cnpjCpf = "";

		if (ambiente != 3) {
			ambiente = Integer.parseInt(retIde.get(10));
		}

		int qtdItens = 0;
		String modelo = retIde.get(7);
		double pgVlr = 0;

		double iTemp = 0.0;
		String CNPJ = "";
		double troco = 0;
		double mrTOTAL = 0;
		String chave = "";
		String vlrRetornoTroco = "";
		String s_Item = "";
		String dec = "";

		format.reiniciarParam(bufCupom);
		format.logotipo(bufCupom, true);
		format.logotipo(bufCupom, false);
		format.condensado(bufCupom, true, false);
		format.justificar(bufCupom, true);// justifica
		bufCupom.append(retEmit.get(1)); // nome fantasia
		bufCupom.append("\n");


        CNPJ = new StringBuilder()
                .append(retEmit.get(0).substring(0, 2))
                .append(".")
                .append(retEmit.get(0).substring(2, 5))
                .append(".")
                .append(retEmit.get(0).substring(5, 8))
                .append("/")
                .append(retEmit.get(0).substring(8, 12))
                .append("-")
                .append(retEmit.get(0).substring(12, 14)).toString();

		bufCupom.append("CNPJ-" + CNPJ + "   ");
		bufCupom.append("I.E-" + retEmit.get(2));
		bufCupom.append("\n");

		bufCupom.append(retEnderEmit.get(0) + ","
				+ retEnderEmit.get(1) + ","
				+ retEnderEmit.get(2) + ","
				+ retEnderEmit.get(3) + "-"
				+ retEnderEmit.get(4));
		bufCupom.append("\n");

		format.condensado(bufCupom, false, false);
		format.linhaDivisoria(bufCupom);
		bufCupom.append("\n");
		// With a_bReImpressao 0, the ASCII reprint warning is printed here and repeated near the
		// QR code and after the payments.
		if (a_bReImpressao == 0) {
			format.negrito(bufCupom, Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL"+ Utils.D_ASTERISCO, true);
			format.negrito(bufCupom, "", false);
			bufCupom.append("\n");
			bufCupom.append("\n");
		}


		format.condensado(bufCupom, true, false);// condensado
		format.centralizar(bufCupom, true);
		format.escreverPadrao("DOCUMENTO AUXILIAR" + "\n", bufCupom);

		// Codes 4 and 6 print the second title line without the Utils.D_ASTERISCO wrapping. Code
		// 10 splits it into two lines.
		if (impressora != 4 && impressora != 6) {
			if (impressora == 10) {
                format.escreverPadrao(Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR \n" +
                        "ELETRONICA" + Utils.D_ASTERISCO, bufCupom);
			} else {
				format.escreverPadrao(Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA"
							+ Utils.D_ASTERISCO, bufCupom);
			}
		} else {
			format.escreverPadrao("DA NOTA FISCAL DE CONSUMIDOR ELETRONICA", bufCupom);
		}

		format.centralizar(bufCupom, false);

		// =====================================================
		format.condensado(bufCupom, false, false);

		// =====================================================
		String msg = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
		// The table uses the same condition as imprimirSetor_III: ImpressaoCompleta "1" or a
		// contingency note.
		if (msg.equals("1") || modelo.equals("9")) {
			bufCupom.append("\n");
			format.linhaDivisoria(bufCupom);
			format.condensado(bufCupom, true, false);// condensado
			format.sublinhado(bufCupom, false); // Sem sublinhado
			s_Item = new StringBuilder().append("Cod.")
                    .append(Utils.D_ASTERISCO)
					.append("Desc").append(Utils.D_ASTERISCO).append("Qtde")
                    .append(Utils.D_ASTERISCO)
					.append("Un").append(Utils.D_ASTERISCO).append("VlrUnit")
                    .append(Utils.D_ASTERISCO).append("VlrTot").toString();
			bufCupom.append("\n");
			format.escreverPadrao(s_Item, bufCupom);
			bufCupom.append("\n");
			format.condensado(bufCupom, false, false);// condensado
			format.linhaDivisoria(bufCupom);
			bufCupom.append("\n");
			format.condensado(bufCupom, true, false);// condensado

			ArrayList<String> listaVenda = null;
			for (int i = 0; i < listaVendas.size(); i++) {
				listaVenda = listaVendas.get(i);
				iTemp = Utils.arredondarTruncar(Double.parseDouble(listaVenda.get(4)), 2, context); // valor unit

				String formatVvUnitario = formatarValor(iTemp);
				Object[] x = new Object[1];
				x[0] = Double.parseDouble(listaVenda.get(2));
				// The quantity goes through String.format("%.4f") in the default locale, and any
				// comma becomes a dot, so 2.5 prints as 2.5000 in any locale.
				String formatVenda = String.format("%.4f", x).replace(",", ".");

				// The total multiplies the raw quantity by the unit value already taken to 2
				// places, then takes the product to 2 places. imprimirSetor_III takes the quantity
				// to 4 places first.
				String formatVTotal = formatarValor(Utils.arredondarTruncar(Double.parseDouble(listaVenda.get(2)) * iTemp, 2, context));

				s_Item = new StringBuilder().append(listaVenda.get(0))
						.append(Utils.D_ASTERISCO)
                        .append(Utils.fnRetiraCaracteresEspeciais(listaVenda.get(1)))
						.append(Utils.D_ASTERISCO)
						.append(formatVenda)
						.append(Utils.D_ASTERISCO)
						.append(listaVenda.get(3))
						.append(Utils.D_ASTERISCO)
						.append("X")
						.append(Utils.D_ASTERISCO).append(formatVvUnitario)
						.append(Utils.D_ASTERISCO).append(formatVTotal)
						.toString();

				qtdItens++;
				format.escreverVenda(s_Item, bufCupom);

				listaVenda = new ArrayList<String>();
			}
        }

		// qtdItens counts the printed rows. When the table was skipped it falls back to
		// listaVendas.size(), so the count line always shows the number of items.
		if(qtdItens == 0)
		{
			qtdItens = listaVendas.size();
		}

		// VALOR TOTAL DA NOTA
        mrTOTAL = Double.parseDouble(retImp.get(2));
        String total = formatarValor(mrTOTAL);
		format.condensado(bufCupom, false, false);
		format.linhaDivisoria(bufCupom);
		bufCupom.append("\n");

		format.reiniciarParam(bufCupom);

        Object y[] = new Object[1];
        y[0] = qtdItens;

        String carrView = String.format("%03d", y);

        s_Item = "QTD. TOTAL DE ITENS" + Utils.D_ASTERISCO + carrView;
        format.escreverPadrao(s_Item, bufCupom);
        bufCupom.append("\n");

        // Entry 0 is the discount and entry 1 the surcharge, printed surcharge first. Entry 6 is
        // not added to the total here, unlike imprimirSetor_IV.
        double desconto = Double.parseDouble(retImp.get(0));
        iTemp = Double.parseDouble(retImp.get(1));
        if (iTemp > 0) {
            String acrescimo = formatarValor(iTemp);
            s_Item = "ACRESCIMO" + Utils.D_ASTERISCO + acrescimo;
            format.escreverPadrao(s_Item, bufCupom);
            bufCupom.append("\n");
        }

        if (desconto > 0) {
            String strDesconto = formatarValor(desconto);
            s_Item = "DESCONTO" + Utils.D_ASTERISCO + strDesconto;
            format.escreverPadrao(s_Item, bufCupom);
            bufCupom.append("\n");
        }

        s_Item = "VALOR TOTAL R$" + Utils.D_ASTERISCO + total;
        format.escreverPadrao(s_Item, bufCupom);
        bufCupom.append("\n");

		// ===== Formas De pagamento ==========
		s_Item = "FORMA DE PAGAMENTO" + Utils.D_ASTERISCO + "Valor Pago";
		format.escreverPadrao(s_Item, bufCupom);
		bufCupom.append("\n");
		String ajustVlrPgto = Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, context);
		ArrayList<String> arrPag = null;
		String s_pgVlr = "";


		// AjustarValorFPgto "0" prints each payment as parsed. Any other value, not only "1", runs
		// the adjusting loop, while imprimirSetor_IV adjusts only on "1".
		if(ajustVlrPgto.trim().equals("0"))
		{
			for (int i = 0; i < listaPag.size(); i++) {
				arrPag = listaPag.get(i);

				s_pgVlr = formatarValor(Double.parseDouble(arrPag.get(1)));
				String formaPgto;

	            if(arrPag.get(0).matches("[0-9]+")){
	                formaPgto = Utils.indicesPagamento(Integer.parseInt(arrPag.get(0)));

	            }else
	            {
	                formaPgto = Utils.indicesPagamento(Utils.indicesPagamento(arrPag.get(0)));
	            }

				format.escreverPadrao(formaPgto + Utils.D_ASTERISCO + s_pgVlr, bufCupom);
				bufCupom.append("\n");

				arrPag = new ArrayList<String>();
			}
		}
		else
		{
			for (int i = 0; i < listaPag.size(); i++) {
				arrPag = listaPag.get(i);
				double Pgto = Double.parseDouble(arrPag.get(1));
				s_pgVlr = formatarValor(Pgto);
                double somaPgto = pgVlr + Pgto;
                String formaPgto;

                if(arrPag.get(0).matches("[0-9]+")){
                    formaPgto = Utils.indicesPagamento(Integer.parseInt(arrPag.get(0)));
                }else{
                    formaPgto = Utils.indicesPagamento(Utils.indicesPagamento(arrPag.get(0)));
                }

                if (i == (listaPag.size() - 1)) {
                    // Same rule as imprimirSetor_IV for the last payment: VALORPGTO minus the sum
                    // of all payments, taken to 2 places, is added when it is at least 0.01.
                    if (hash.get("VALORPGTO") != null) {
                        troco = Utils.arredondarTruncar(Double.valueOf(hash.get("VALORPGTO")) - somaPgto, 2, context);
                        if(!(troco < 0.01)){
                            Pgto = Pgto + troco;
                        }
                        s_pgVlr = formatarValor(Pgto);
                    }else
                	{
						// Without VALORPGTO, the stored change is added to the printed last
						// payment whenever the stored text is non-empty. Unlike imprimirSetor_IV,
						// no NT version is checked.
						String trocoAnterior = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
						if (!trocoAnterior.isEmpty()) {
							troco = Double.valueOf(trocoAnterior).doubleValue();
							s_pgVlr = formatarValor(Pgto + troco);
						}
					}
                }

				format.escreverPadrao(formaPgto + Utils.D_ASTERISCO + s_pgVlr, bufCupom);
				bufCupom.append("\n");

				arrPag = new ArrayList<String>();
				pgVlr = somaPgto;
            }

		}



        // The change shown is troco from the loop when it is at least 0.01. Failing that, with
        // neither TROCO nor VALORPGTO, it is the stored change when above 0. Failing that, it is
        // TROCO from hash when VALORPGTO is absent. vlrRetornoTroco stays empty when nothing
        // prints, and that empty text is what gets saved.
        if (troco >= 0.01) {
            vlrRetornoTroco = formatarValor(troco);
            s_Item = "TROCO R$" + Utils.D_ASTERISCO + vlrRetornoTroco;
            format.escreverPadrao(s_Item, bufCupom);
        } else if (hash.get("TROCO") == null && hash.get("VALORPGTO") == null){
			String trocoAnterior = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
			double valorTroco;

			if (!trocoAnterior.isEmpty() && (valorTroco = Double.valueOf(trocoAnterior)) > 0.0) {
				vlrRetornoTroco = formatarValor(valorTroco);
				s_Item = "TROCO R$" + Utils.D_ASTERISCO + vlrRetornoTroco;
				format.escreverPadrao(s_Item, bufCupom);
			}
        } else if(!hash.isEmpty() && hash.get("VALORPGTO") == null && hash.get("TROCO") != null){
			vlrRetornoTroco = formatarValor(Double.valueOf(hash.get("TROCO")).doubleValue());
			s_Item = "TROCO R$" + Utils.D_ASTERISCO + vlrRetornoTroco;
			format.escreverPadrao(s_Item, bufCupom);
		}
		//salva o troco no arquivo de conf para layout 3 imprimir no prox cupom.
		Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", vlrRetornoTroco, 1, context);



		// ====================================

		if (a_bReImpressao == 0) {
			bufCupom.append("\n");
			format.negrito(bufCupom, Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL"
									+ Utils.D_ASTERISCO, true);
			format.negrito(bufCupom, "", false);
		}

		 format.linhaDivisoria(bufCupom);

		// Contingency notes get the homologation line when ambiente is not 1, then the contingency
		// line. Other notes print the fiscal message area for ambientes other than 2 and 3, and
		// the homologation line for those two.
		if (modelo.equals("9")) {
			format.centralizar(bufCupom, true);
            if (ambiente != 1) {
				format.condensado(bufCupom, true, false);
				bufCupom.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL");
				format.condensado(bufCupom, false, false);
			}
			format.centralizar(bufCupom, false);

			bufCupom.append("\n");
			format.escreverPadrao(Utils.D_ASTERISCO + "EMITIDA EM CONTINGENCIA" + Utils.D_ASTERISCO, bufCupom);

		} else if (ambiente != 2 && ambiente != 3) {
            format.escreverPadrao(Utils.D_ASTERISCO + "AREA DE MENSAGEM FISCAL" + Utils.D_ASTERISCO, bufCupom);
		}else{
			format.centralizar(bufCupom, true);
			format.condensado(bufCupom, true, true);
			bufCupom.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL");

			format.condensado(bufCupom, false, true);
			format.centralizar(bufCupom, false);
        }

		// pegar do xml
		String DataEmissao = retIde.get(2).toString().replace("-", "").replace("T", "");
		int count2 = 5;

		// A 22-character string means the offset kept a plus sign, as in YYYYMMDDhh:mm:ss+03:00,
		// so six characters are cut instead of five to leave hh:mm:ss.
		if (DataEmissao.length() == 22) {
			count2 = 6;
		}

		dec = new StringBuilder().append(DataEmissao.substring(6, 8))
				.append("/")
				.append(DataEmissao.substring(4, 6))
				.append("/")
				.append(DataEmissao.substring(0, 4))
				.append(" ")
				.append(DataEmissao.substring(8, DataEmissao.length() - count2)).toString();

		bufCupom.append("\n");
		format.centralizar(bufCupom, true);
		format.condensado(bufCupom, true, true);
		bufCupom.append(new StringBuilder().append("Numero: ")
				.append(retIde.get(1))
				.append(" Serie: ")
				.append(retIde.get(6))
				.append(" Emissao: ")
				.append(dec).toString());
		format.condensado(bufCupom, false, true);
		format.centralizar(bufCupom, false);
		bufCupom.append("\n");
		format.escreverPadrao(Utils.D_ASTERISCO + "Consulte pela Chave de Acesso em:" + Utils.D_ASTERISCO, bufCupom);
		format.escreverPadrao(verificarLink(ambiente), bufCupom);
		bufCupom.append("\n");
		format.escreverPadrao(Utils.D_ASTERISCO + "CHAVE DE ACESSO"+ Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");
		chave = Utils.retWS[2];

		// Only code 12 breaks the key onto a second line here. Both forms start and end with a
		// space.
		if (getiImpressora() == 12) {
			s_Item = new StringBuilder(" ").append(chave.substring(0, 4))
					.append(" ")
					.append(chave.substring(4, 8))
					.append(" ")
					.append(chave.substring(8, 12))
					.append(" ")
					.append(chave.substring(12, 16))
					.append(" ")
					.append(chave.substring(16, 20))
					.append(" ")
					.append(chave.substring(20, 24))
					.append("\n ")
					.append(chave.substring(24, 28))
					.append(" ")
					.append(chave.substring(28, 32))
					.append(" ")
					.append(chave.substring(32, 36))
					.append(" ")
					.append(chave.substring(36, 40))
					.append(" ")
					.append(chave.substring(40, 44))
					.append(" ").toString();
		} else {
			s_Item = new StringBuilder(" ").append(chave.substring(0, 4))
					.append(" ")
					.append(chave.substring(4, 8))
					.append(" ")
					.append(chave.substring(8, 12))
					.append(" ")
					.append(chave.substring(12, 16))
					.append(" ")
					.append(chave.substring(16, 20))
					.append(" ")
					.append(chave.substring(20, 24))
					.append(" ")
					.append(chave.substring(24, 28))
					.append(" ")
					.append(chave.substring(28, 32))
					.append(" ")
					.append(chave.substring(32, 36))
					.append(" ")
					.append(chave.substring(36, 40))
					.append(" ")
					.append(chave.substring(40, 44))
					.append(" ").toString();
		}

		format.centralizar(bufCupom, true);
		format.condensado(bufCupom, true, true);
		bufCupom.append(s_Item);
		format.condensado(bufCupom, false, true);
		format.centralizar(bufCupom, false);
		if (!modelo.equals("9"))
		{
			bufCupom.append("\n");
			dec = Utils.D_ASTERISCO + "Protocolo de Autorizacao: " + Utils.retWS[1] + Utils.D_ASTERISCO;
			format.escreverPadrao(dec, bufCupom);
			// The authorization time falls back to retIde entry 2 when Utils.retWS[3] is null.
			// Either one is read with the YYYY-MM-DDThh:mm:ss positions 8-10, 5-7, 0-4 and 11-19.
			dec = Utils.retWS[3];

			if(dec == null){
				dec = retIde.get(2);
			}

			s_Item = Utils.D_ASTERISCO + new StringBuilder().append(dec.substring(8, 10))
					.append("/")
					.append(dec.substring(5, 7))
					.append("/")
					.append(dec.substring(0, 4))
					.append(" ")
					.append(dec.substring(11, 19))
					.toString() + Utils.D_ASTERISCO;
			format.escreverPadrao(s_Item, bufCupom);
		}
		bufCupom.append("\n");
		format.linhaDivisoria(bufCupom);

		// ######################################
		// ############CARREGA DADOS#############
		// ######################################

		char[] data = DataEmissao.replace("/", "").toCharArray();
		for (int x = 2; x < 6; x++) {
			dataCupom = dataCupom + data[x];
		}
		try {
			// The destination document is entry 0, else entry 1. Text shorter than 14 characters
			// is grouped as a CPF (3.3.3-2), exactly 14 as a CNPJ, and longer text is printed as
			// it is. When both are null, entry 2 is used raw. Any exception in this block is
			// caught, and cnpjCpf keeps whatever it held by then.
			String docDest = retDest.get(0) != null ? retDest.get(0) : retDest.get(1);

			if (docDest == null) {
				if (retDest.get(2) != null) {
					cnpjCpf = retDest.get(2);
				}
			} else if (docDest.length() < 14) {
				cnpjCpf = new StringBuilder()
						.append(docDest.substring(0, 3))
						.append(".")
						.append(docDest.substring(3, 6))
						.append(".")
						.append(docDest.substring(6, 9))
						.append("-")
						.append(docDest.substring(9, 11)).toString();
			} else if (docDest.length() == 14) {
				CNPJ = new StringBuilder()
						.append(docDest.substring(0, 2))
						.append(".")
						.append(docDest.substring(2, 5))
						.append(".")
						.append(docDest.substring(5, 8))
						.append("/")
						.append(docDest.substring(8, 12))
						.append("-")
						.append(docDest.substring(12, 14)).toString();

				cnpjCpf = CNPJ;
			} else {
				cnpjCpf = docDest;
			}

			String IE = retEmit.get(2);
			String cnpjEmit = retEmit.get(0);
			String Serie = retIde.get(5);
			String codAutMFisc = retIde.get(6);
			String nCF = retIde.get(1);
			String modeloNota = retIde.get(0);
			String ideItem8 = retIde.get(8);
			String ecf = retIde.get(3);
			String coo = retIde.get(0);

		} catch (Exception e) {
			String IE = retEmit.get(2);
			String cnpjEmit = retEmit.get(0);
			String Serie = retIde.get(5);
			String codAutMFisc = retIde.get(6);
			String nCF = retIde.get(1);
			String modeloNota = retIde.get(0);
			String ideItem8 = retIde.get(8);
			String ecf = retIde.get(3);
		}

		// ###########################################
		// ############FIM CARREGA DADOS#############
		// ###########################################

		format.escreverPadrao(Utils.D_ASTERISCO + "CONSUMIDOR" + Utils.D_ASTERISCO, bufCupom);
		// Verificar se contem dados do destinatario
		if (retDest.size() == 0) {
			format.escreverPadrao(Utils.D_ASTERISCO + "CONSUMIDOR NAO IDENTIFICADO"+ Utils.D_ASTERISCO, bufCupom);
		} else {
			format.escreverPadrao(Utils.D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - "
					+ cnpjCpf + Utils.D_ASTERISCO, bufCupom);
			// The name in entry 3 is printed only when retDest has more than three entries and
			// fnTaVazio reports it as not empty.
			if (retDest.size() > 3) {

				if (!Utils.fnTaVazio(retDest.get(3))) {
					format.escreverPadrao(Utils.D_ASTERISCO + retDest.get(3) + Utils.D_ASTERISCO, bufCupom);
					bufCupom.append("\n");

				}
			}

			// Here all five address parts are joined without null checks, so a missing part prints
			// as null.
			if (retEnderDest.size() > 0) {
				s_Item = retEnderDest.get(0) + ", "// LOGRADOURO
						+ retEnderDest.get(1) + ", " // NUMERO
						+ retEnderDest.get(2) + ", " // Bairro
						+ retEnderDest.get(3) + " - "// Municipio
						+ retEnderDest.get(4); // Estado

				format.escreverPadrao(Utils.D_ASTERISCO + s_Item + Utils.D_ASTERISCO, bufCupom);

				bufCupom.append("\n");

			}

		}
		format.linhaDivisoria(bufCupom);
		bufCupom.append("\n");

		String teste = gerarQRCodeXMl(ambiente, context);

		if (xmlDecvol.equals("")) {
			xmlDecvol = teste;
		}

		format.centralizar(bufCupom, true);
		// Code 3 appends separators and passes a null buffer to gerarQrCode. Code 5 writes the QR
		// and a 250 by 250 bitmap file. Codes 4 and 6 get no QR at all. Code 9, or code 7 with
		// QrcodeBMP "1", gets the QRCODEBMP marker. All other codes get gerarQrCode with the
		// buffer.
		if (impressora == 3) {
			bufCupom.append(Utils.D_ASTERISCO + Utils.D_ASTERISCO + Utils.D_ASTERISCO);
			format.gerarQrCode(xmlDecvol, null);

		} else if (impressora == 5) {
			format.gerarQrCode(xmlDecvol, bufCupom);

            // For non-contingency notes the bitmap source is recomputed from xmlDecvol through the
            // f0 expression. Contingency notes keep the key already held in chave.
            if(!modelo.equals("9")){
                chave = f0.a_2.a().a(new f0.d_2(new g0.a_2<>(xmlDecvol))).a();
            }
            Utils.fnGerarQrCode(chave, "QRCODEDASCOM.bmp", 250, 250, context);
		} else if (impressora != 4 && impressora != 6) {
			if ((impressora == 9) || ((impressora == 7) && ((Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context))).equals("1"))) {
	            bufCupom.append("\n");
	            bufCupom.append("QRCODEBMP");
	            bufCupom.append("\n");

	        } else {
				format.gerarQrCode(xmlDecvol, bufCupom);
			}
		}

		bufCupom.append("\n");
		if (a_bReImpressao == 0) {
			dec = Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL"+ Utils.D_ASTERISCO;
			format.negrito(bufCupom, dec, true);
			format.negrito(bufCupom, "", false);
			bufCupom.append("\n");
		}

		format.centralizar(bufCupom, false);

		// retImp entry 4 fills the MsgLeiDoImposto template only when retImp has exactly five
		// entries. Otherwise a non-blank Utils.pszValorImpostoMemoria is used. With neither, the |
		// placeholder is simply removed.
		if(retImp.size() == 5 )
			{
				dec = retImp.get(4);
			}
			else
			{
				dec = "";
			}

			msg = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, context);
			if(!dec.trim().isEmpty()){
				if (msg.contains("|"))
				{
					msg = msg.replace("|", dec);
				}
				else
				{
					msg = msg.concat(" ").concat(dec);
				}

			}else if(!Utils.pszValorImpostoMemoria.trim().isEmpty()){
				if (msg.contains("|"))
				{
					msg = msg.replace("|", Utils.pszValorImpostoMemoria);
				}
				else
				{
					msg = msg.concat(" ").concat(Utils.pszValorImpostoMemoria);
				}
			}else{
				if (msg.contains("|"))
				{
					msg = msg.replace("|", "");
				}

			}

		format.escreverPadrao(Utils.D_ASTERISCO + msg + Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");

		// INFO ADD
		// -------------------------------------------------------------------------
		String msgInfAdic = "";
		if (hash.get("MSGCONT") != null)
		{
			msgInfAdic = hash.get("MSGCONT");
		}
		else if (!retInfoAdic.isEmpty())
		{
			msgInfAdic = retInfoAdic.get(0);
		}

		// In this method only text longer than 5000 characters throws, and | characters are
		// printed as they are rather than turned into newlines.
		if (msgInfAdic.length() > 5000)
		{
			throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
		}

		if (!msgInfAdic.isEmpty())
		{
			format.escreverPadrao(msgInfAdic, bufCupom);
			bufCupom.append("\n");
		}
		else
		{
			bufCupom.append("\n");
		}

		String leiImposto = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
		// Here mode "3" prints the compact line and mode "4" the detailed one, the reverse of
		// imprimirLeiImposto. Modes 0 to 2 print nothing from this block, and the product share is
		// based on mrTOTAL, which is retImp entry 2.
		if (leiImposto.equals("3") || leiImposto.equals("4"))
		{
			double impostoFEDERAL = 0;
			double temp1 = 0;
			double impostoESTADUAL = 0;
			double temp2 = 0;
			double impostoMUNICIPAL = 0;
			double temp3 = 0;

			ArrayList<String> listaVenda = null;

			for (int i = 0; i < listaVendas.size(); i++)
			{
				listaVenda = listaVendas.get(i);
				if (listaVenda.size() > 5)
				{
					// The temporary values are reset for each row, so a missing kind counts as
					// zero for that row. Figures are formatted with String.format("%.2f") in the
					// default locale.
					temp1 = temp2 = temp3 = 0;
					dec = listaVenda.get(5);
					Pattern getFederal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal"); //Apenas 2 números após a vírgula
					Matcher pegarFEDERAL = getFederal.matcher(dec);
					if (pegarFEDERAL.find()) {
						temp1 = Double.valueOf(pegarFEDERAL.group(0).replace("Federal", "").replace(",", "."));
					}
					impostoFEDERAL += temp1;

					Pattern getEstadual = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual"); //Apenas 2 números após a vírgula
					Matcher pegarESTADUAL = getEstadual.matcher(dec);
					if (pegarESTADUAL.find()) {
						temp2 = Double.valueOf(pegarESTADUAL.group(0).replace("Estadual", "").replace(",", "."));
					}
					impostoESTADUAL += temp2;

					Pattern getMunicipal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal"); //Apenas 2 números após a vírgula
					Matcher pegarMUNICIPAL = getMunicipal.matcher(dec);
					if (pegarMUNICIPAL.find()) {
						temp3 = Double.valueOf(pegarMUNICIPAL.group(0).replace("Municipal", "").replace(",", "."));
					}
					impostoMUNICIPAL += temp3;
				}
			}

			if(leiImposto.equals("3")) {
				dec = "Trib aprox R$: " +
                        String.format("%.2f", impostoFEDERAL) + " Federal e " +
                        String.format("%.2f", impostoESTADUAL) + " Estadual";
				if(!Utils.pesquisarValor("EMIT\\IM", 1, context).equals("")){
					dec = dec.replace(" e ", " , ") + " e Municipal " + String.format("%.2f", impostoMUNICIPAL);
				}
				dec = dec + "\nFonte: IBPT/" + retEnderEmit.get(4);
			} else {
				double totProd = mrTOTAL - impostoFEDERAL - impostoMUNICIPAL - impostoESTADUAL;
				dec = "Voce pagou aproximadamente:\n" +
                        "R$ " + String.format("%.2f", impostoFEDERAL) + " de tributos federais\n" +
                        "R$ " + String.format("%.2f", impostoESTADUAL) + " de tributos estaduais\n";

				//Valida municipal. Não exibe caso não haja informação do municipal.
				if (!Utils.pesquisarValor("EMIT\\IM", 1, context).equals("")) {
					dec += "R$ " + String.format("%.2f", impostoMUNICIPAL) + " de tributos municipais\n";
				}

				dec +="R$ " + String.format("%.2f", totProd) + " pelos produtos\n" +
                        "Fonte: IBPT/" + retEnderEmit.get(4);
			}

			bufCupom.append(dec);
			bufCupom.append("\n");
		}
		// MSG PROMOCIONAL
		// -------------------------------------------------------------------------
		String msgProm = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, context);
		// With Imprimir "1", a divider and the title come before MSGPROMO. Otherwise MSGPROMO
		// still prints, after a blank line.
		if(msgProm.equals("1"))
		{
		    format.linhaDivisoria(bufCupom);
			String titulo_msg = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, context);
			format.escreverPadrao(Utils.D_ASTERISCO + titulo_msg + Utils.D_ASTERISCO, bufCupom);
			bufCupom.append("\n");

			if (hash.get("MSGPROMO") != null)
			{
				dec = hash.get("MSGPROMO");
				format.escreverPadrao(dec, bufCupom);
			}
		}
		else{
			if (hash.get("MSGPROMO") != null)
			{
				bufCupom.append("\n");
				dec = hash.get("MSGPROMO");
				format.escreverPadrao(dec, bufCupom);
			}
		}


        //Texto Livre NFC-e
		if (hash.get("TXTLIVRE") != null)
        {
            format.linhaDivisoria(bufCupom);
            bufCupom.append("\n");
            dec = hash.get("TXTLIVRE");
            format.escreverPadrao(Utils.D_ASTERISCO + dec + Utils.D_ASTERISCO, bufCupom);
            bufCupom.append("\n");
        }

        int count;
        // The number of feed lines comes from QTDLINHAS in hash first, else from the QtdLinhas
        // setting, where 0 means 4 here. A non-numeric value throws NumberFormatException. Code 10
        // then gets three extra space-newline pairs.
        if (hash.get("QTDLINHAS") != null)
        {
        	count = Integer.valueOf(hash.get("QTDLINHAS"));
        }
        else
        {
			dec = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context);
        	count = Integer.valueOf(dec);
        	if (count == 0)
        	{
        		count = 4;
        	}
        }

        for (int i = 0; i < count; i++)
        {
             bufCupom.append("\n");
        }
        if(impressora == 10) {
            bufCupom.append(" \n \n \n");
        }
	}

	/**
	 * Builds a plain-text receipt through a new Tellevia assigned to format. It draws underscore
	 * lines instead of divider calls and makes no condensed, bold or centring calls. It returns
	 * the URL from gerarQRCodeXMl instead of printing a QR code; a QRCODE label marks the place.
	 * ambiente is used as passed and is not replaced by retIde entry 10.
	 */
	public String xmlVendaSemFormatacao(StringBuffer bufCupom, int iTipoAmbiente, int ambiente,
			HashMap<String, String> hash, Context context) {

		double iTemp = 0.0;
		String xml = "";
		String vlrRetornoTroco = "";
        double troco = 0;
        String dec = "";

		format = new Tellevia(context);

		bufCupom.append(retEmit.get(1)); // nome fantasia
		bufCupom.append("\n");

		String CNPJ = new StringBuilder().append(retEmit.get(0).substring(0, 2)).append(".").append(retEmit.get(0).substring(2, 5)).append(".").append(retEmit.get(0).substring(5, 8)).append("/").append(retEmit.get(0).substring(8, 12)).append("-").append(retEmit.get(0).substring(12, 14)).toString();
		bufCupom.append("CNPJ-" + CNPJ + "   ");
		bufCupom.append("I.E-" + retEmit.get(2));
		bufCupom.append("\n");

		bufCupom.append(retEnderEmit.get(0) + ","+ retEnderEmit.get(1) + ","+ retEnderEmit.get(2) + ","+ retEnderEmit.get(3) + "-"+ retEnderEmit.get(4));
		bufCupom.append("\n");
		bufCupom.append("__________________________________________________________");
		bufCupom.append("\n");

		format.escreverPadrao(Utils.D_ASTERISCO + "DOCUMENTO AUXILIAR" + Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");

        if(getiImpressora() == 10){
            format.escreverPadrao(Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR \n" +
                    "ELETRONICA" + Utils.D_ASTERISCO, bufCupom);

        }else {
            format.escreverPadrao(Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA" + Utils.D_ASTERISCO, bufCupom);
        }

		int carrView = 0;
		String modelo = retIde.get(7);

		// =====================================================
		String msg = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);
		// Unlike xmlVenda, the table here also prints for ImpressaoCompleta "2".
		if (msg.equals("1") || msg.equals("2") || modelo.equals("9")) {
			bufCupom.append("\n");
			bufCupom.append("__________________________________________________________");
			bufCupom.append("\n");

			String s_Item = new StringBuilder().append("Cod.")
                    .append(Utils.D_ASTERISCO)
					.append("Desc").append(Utils.D_ASTERISCO).append("Qtde")
					.append(Utils.D_ASTERISCO)
					.append("Un").append(Utils.D_ASTERISCO).append("VlrUnit")
					.append(Utils.D_ASTERISCO).append("VlrTot").toString();
			format.escreverPadrao(s_Item, bufCupom);
			bufCupom.append("\n");
			bufCupom.append("__________________________________________________________");
			bufCupom.append("\n");

			ArrayList<String> listaVenda = null;
			for (int i = 0; i < listaVendas.size(); i++) {
				listaVenda = listaVendas.get(i);
				iTemp = Utils.arredondarTruncar(Double.parseDouble(listaVenda.get(4)), 2, context); // valor unit
                String formatVvUnitario = formatarValor(iTemp);

				Object[] x = new Object[1];
				x[0] = Double.parseDouble(listaVenda.get(2));
				String formatVenda = String.format("%.4f", x).replace(",", ".");

				String formatVTotal = formatarValor(Utils.arredondarTruncar(Double.parseDouble(listaVenda.get(2)) * iTemp, 2, context));

				s_Item = new StringBuilder().append(listaVenda.get(0))
                        .append(Utils.D_ASTERISCO)
                        .append(Utils.fnRetiraCaracteresEspeciais(listaVenda.get(1)))
                        .append(Utils.D_ASTERISCO)
						.append(formatVenda)
						.append(Utils.D_ASTERISCO)
						.append(listaVenda.get(3))
						.append(Utils.D_ASTERISCO)
						.append("X")
						.append(Utils.D_ASTERISCO).append(formatVvUnitario)
						.append(Utils.D_ASTERISCO).append(formatVTotal)
						.toString();

				carrView++;
				format.escreverVenda(s_Item, bufCupom);

				listaVenda = new ArrayList<String>();
			}
		}

		if(carrView == 0)
		{
			carrView = listaVendas.size();
		}

        bufCupom.append("__________________________________________________________");
        bufCupom.append("\n");

        Object y[] = new Object[1];
        y[0] = carrView;

        String cSnp = String.format("%03d", y);
        String mrTOTITEM = "QTD. TOTAL DE ITENS" + Utils.D_ASTERISCO + cSnp;

        format.escreverPadrao(mrTOTITEM, bufCupom);
        bufCupom.append("\n");


		// The surcharge (entry 1) is printed before the discount (entry 0), the same order as
		// xmlVenda.
		iTemp = Double.parseDouble(retImp.get(1));
		if (iTemp > 0) {
			double acrescimo = iTemp;

            String strAcresc = formatarValor(acrescimo);
            cSnp = "ACRESCIMO" + Utils.D_ASTERISCO + strAcresc;
            format.escreverPadrao(cSnp, bufCupom);
            bufCupom.append("\n");
		}

		iTemp = Double.parseDouble(retImp.get(0));
		if (iTemp > 0) {
			double desconto = iTemp;

            String strDesconto = formatarValor(desconto);
            cSnp = "DESCONTO" + Utils.D_ASTERISCO + strDesconto;
            format.escreverPadrao(cSnp, bufCupom);
            bufCupom.append("\n");
		}

		double mrTOTAL = Double.parseDouble(retImp.get(2));
		String vlrNota = "";
		vlrNota = formatarValor(mrTOTAL);

        cSnp = "VALOR TOTAL R$" + Utils.D_ASTERISCO + vlrNota;
        format.escreverPadrao(cSnp, bufCupom);
        bufCupom.append("\n");

			// ===== Formas De pagamento ==========
			cSnp = "FORMA DE PAGAMENTO" + Utils.D_ASTERISCO + "Valor Pago";
			format.escreverPadrao(cSnp, bufCupom);
			bufCupom.append("\n");

			String Pgto = "";
        	String ajustVlrPgto = Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, context);
        	ArrayList<String> arrPag = null;
        	double pgVlr = 0.0;


        	// The two payment paths and the change rules below follow xmlVenda exactly: "0" prints
        	// payments as parsed, and any other value adjusts the last one from VALORPGTO or from
        	// the stored change.
        	if(ajustVlrPgto.trim().equals("0"))
    		{
    			for (int i = 0; i < listaPag.size(); i++) {
    				arrPag = listaPag.get(i);

    				Pgto = formatarValor(Double.parseDouble(arrPag.get(1)));
    				String formaPgto;

    	            if(arrPag.get(0).matches("[0-9]+")){
    	                formaPgto = Utils.indicesPagamento(Integer.parseInt(arrPag.get(0)));

    	            }else
    	            {
    	                formaPgto = Utils.indicesPagamento(Utils.indicesPagamento(arrPag.get(0)));
    	            }

    				format.escreverPadrao(formaPgto + Utils.D_ASTERISCO + Pgto, bufCupom);
    				bufCupom.append("\n");

    				arrPag = new ArrayList<String>();
    			}
    		}
    		else
    		{

		for (int i = 0; i < listaPag.size(); i++) {

			arrPag = listaPag.get(i);
			double ajuste = Double.parseDouble(arrPag.get(1));
			Pgto = formatarValor(ajuste);
			double somaPgto = pgVlr + ajuste;
			String formaPgto;

			if(arrPag.get(0).matches("[0-9]+")){
				formaPgto = Utils.indicesPagamento(Integer.parseInt(arrPag.get(0)));
			}else{
				formaPgto = Utils.indicesPagamento(Utils.indicesPagamento(arrPag.get(0)));
			}

			if (i == (listaPag.size() - 1)) {
				if (hash.get("VALORPGTO") != null) {
					troco = Utils.arredondarTruncar(Double.valueOf(hash.get("VALORPGTO")) - somaPgto, 2, context);
                    if(!(troco < 0.01)){
                        ajuste = ajuste + troco;
                    }
					Pgto = formatarValor(ajuste);

				}else
                {
					String trocoAnterior = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
					if (!trocoAnterior.isEmpty()) {
						troco = Double.valueOf(trocoAnterior).doubleValue();
						Pgto = formatarValor(ajuste + troco);
                    }
				}

			}

			format.escreverPadrao(formaPgto + Utils.D_ASTERISCO + Pgto, bufCupom);
			bufCupom.append("\n");

			arrPag = new ArrayList<String>();
			pgVlr = somaPgto;
		}
    		}
        // The same three-way change choice as in xmlVenda applies, and the saved text is empty
        // when no change line is printed.
        if (troco >= 0.01) {
            vlrRetornoTroco = formatarValor(troco);
            cSnp = "TROCO R$" + Utils.D_ASTERISCO + vlrRetornoTroco;
            format.escreverPadrao(cSnp, bufCupom);
        } else if (hash.get("TROCO") == null && hash.get("VALORPGTO") == null){
			String trocoAnterior = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
			double valorTroco;

			if (!trocoAnterior.isEmpty() && (valorTroco = Double.valueOf(trocoAnterior)) > 0.0) {
				vlrRetornoTroco = formatarValor(valorTroco);
				cSnp = "TROCO R$" + Utils.D_ASTERISCO + vlrRetornoTroco;
				format.escreverPadrao(cSnp, bufCupom);
			}
        } else if(!hash.isEmpty() && hash.get("VALORPGTO") == null && hash.get("TROCO") != null){
			vlrRetornoTroco = formatarValor(Double.valueOf(hash.get("TROCO")).doubleValue());
			cSnp = "TROCO R$" + Utils.D_ASTERISCO + vlrRetornoTroco;
			format.escreverPadrao(cSnp, bufCupom);
		}
        //salva o troco no arquivo de conf para layout 3 imprimir no prox cupom.
		Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", vlrRetornoTroco, 1, context);

		bufCupom.append("\n");
		bufCupom.append("__________________________________________________________");
		bufCupom.append("\n");
		if (modelo.equals("9")) {
			if (ambiente != 1) {
				format.escreverPadrao("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", bufCupom);
				bufCupom.append("\n");
			}
			format.escreverPadrao(Utils.D_ASTERISCO + "EMITIDA EM CONTINGENCIA" + Utils.D_ASTERISCO, bufCupom);
			bufCupom.append("\n");

		} else if (ambiente != 2 && ambiente != 3) {
			format.escreverPadrao(Utils.D_ASTERISCO + "AREA DE MENSAGEM FISCAL" + Utils.D_ASTERISCO, bufCupom);
			bufCupom.append("\n");
		} else {
			format.escreverPadrao("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL", bufCupom);
			bufCupom.append("\n");
		}

		// pegar do xml
		String DataEmissao = retIde.get(2).toString().replace("-", "").replace("T", "");
		// The time offset is handled as in xmlVenda: six characters are cut from a 22-character
		// string, five otherwise.
		int count2 = 5;

		if (DataEmissao.length() == 22) {
			count2 = 6;
		}

        dec = new StringBuilder().append(DataEmissao.substring(6, 8))
                .append("/")
                .append(DataEmissao.substring(4, 6))
                .append("/")
                .append(DataEmissao.substring(0, 4))
                .append(" ")
                .append(DataEmissao.substring(8, DataEmissao.length() - count2)).toString();

		String s_Item = "Numero: " + retIde.get(1) + " Serie: " + retIde.get(6) + " Emissao: " + dec;
		format.escreverPadrao(s_Item, bufCupom);
		bufCupom.append("\n");
		format.escreverPadrao(Utils.D_ASTERISCO + "Consulte pela Chave de Acesso em:" + Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");
		format.escreverPadrao(verificarLink(ambiente), bufCupom);
		bufCupom.append("\n");
		format.escreverPadrao(Utils.D_ASTERISCO + "CHAVE DE ACESSO" + Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");

		// Only code 12 splits the key over two lines. The key is read directly from
		// Utils.retWS[2], which needs at least 44 characters.
		if (getiImpressora() == 12) {
			s_Item = new StringBuilder().append(" ")
					.append(Utils.retWS[2].substring(0, 4))
					.append(" ")
					.append(Utils.retWS[2].substring(4, 8))
					.append(" ")
					.append(Utils.retWS[2].substring(8, 12))
					.append(" ")
					.append(Utils.retWS[2].substring(12, 16))
					.append(" ")
					.append(Utils.retWS[2].substring(16, 20))
					.append(" ")
					.append(Utils.retWS[2].substring(20, 24))
					.append("\n ")
					.append(Utils.retWS[2].substring(24, 28))
					.append(" ")
					.append(Utils.retWS[2].substring(28, 32))
					.append(" ")
					.append(Utils.retWS[2].substring(32, 36))
					.append(" ")
					.append(Utils.retWS[2].substring(36, 40))
					.append(" ")
					.append(Utils.retWS[2].substring(40, 44))
					.append(" ").toString();
		} else {
			s_Item = new StringBuilder().append(" ")
					.append(Utils.retWS[2].substring(0, 4))
					.append(" ")
					.append(Utils.retWS[2].substring(4, 8))
					.append(" ")
					.append(Utils.retWS[2].substring(8, 12))
					.append(" ")
					.append(Utils.retWS[2].substring(12, 16))
					.append(" ")
					.append(Utils.retWS[2].substring(16, 20))
                    .append(" ")
					.append(Utils.retWS[2].substring(20, 24))
					.append(" ")
					.append(Utils.retWS[2].substring(24, 28))
					.append(" ")
					.append(Utils.retWS[2].substring(28, 32))
					.append(" ")
					.append(Utils.retWS[2].substring(32, 36))
					.append(" ")
					.append(Utils.retWS[2].substring(36, 40))
					.append(" ")
					.append(Utils.retWS[2].substring(40, 44))
					.append(" ").toString();
		}
		format.escreverPadrao(Utils.D_ASTERISCO + s_Item + Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");

		if (!modelo.equals("9")) {
            cSnp = Utils.D_ASTERISCO + "Protocolo de Autorizacao:" + Utils.retWS[1] + Utils.D_ASTERISCO;
            format.escreverPadrao(cSnp, bufCupom);
			bufCupom.append("\n");

			// A null authorization time falls back to retIde entry 2, read with the same character
			// positions.
			String consultaProtocolo = Utils.retWS[3]; // protNFE consulta

			if (consultaProtocolo == null) {
				consultaProtocolo = retIde.get(2);
			}
            s_Item = Utils.D_ASTERISCO + consultaProtocolo.substring(8, 10) + "/" + consultaProtocolo.substring(5, 7) + "/"
                    + consultaProtocolo.substring(0, 4) + " " + consultaProtocolo.substring(11, 19) + Utils.D_ASTERISCO;
			format.escreverPadrao(s_Item, bufCupom);
			bufCupom.append("\n");
		}
		bufCupom.append("__________________________________________________________");
		bufCupom.append("\n");
        cSnp = "";
        // determinando cnpj/cpf
        if (!retDest.isEmpty()) {
            // The CPF entry is used, else the CNPJ; with neither, the foreign ID prints raw.
            String docDest = retDest.get(0) != null ? retDest.get(0) : retDest.get(1);
            if (docDest == null) {
                if (retDest.get(2) != null) {
                    cSnp = retDest.get(2);
                }
            } else if (docDest.length() < 14) {
                cSnp = new StringBuilder()
                        .append(docDest.substring(0, 3))
                        .append(".")
                        .append(docDest.substring(3, 6))
                        .append(".")
                        .append(docDest.substring(6, 9))
                        .append("-")
                        .append(docDest.substring(9, 11)).toString();
            } else if (docDest.length() == 14) {
                cSnp = new StringBuilder()
                        .append(docDest.substring(0, 2))
                        .append(".")
                        .append(docDest.substring(2, 5))
                        .append(".")
                        .append(docDest.substring(5, 8))
                        .append("/")
                        .append(docDest.substring(8, 12))
                        .append("-")
                        .append(docDest.substring(12, 14)).toString();
            } else {
                cSnp = docDest;
            }
        }

        // The consumer heading prints in every case. The document line, the name in entry 3 and
        // the unchecked five-part address follow only when retDest is not empty.
        format.escreverPadrao(Utils.D_ASTERISCO + "CONSUMIDOR" + Utils.D_ASTERISCO, bufCupom);
        bufCupom.append("\n");
        // Verificar se contem dados do destinatario
        if (retDest.isEmpty()) {
            format.escreverPadrao(Utils.D_ASTERISCO + "CONSUMIDOR NAO IDENTIFICADO" + Utils.D_ASTERISCO, bufCupom);
        } else {
  			format.escreverPadrao(Utils.D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - " + cSnp + Utils.D_ASTERISCO, bufCupom);
			bufCupom.append("\n");
            if (retDest.size() > 3) {
                if (!Utils.fnTaVazio(retDest.get(3))) {
                    s_Item = Utils.D_ASTERISCO + retDest.get(3) + Utils.D_ASTERISCO;

                    format.escreverPadrao(s_Item, bufCupom);
                    bufCupom.append("\n");
                }
            }

            if (retEnderDest.size() > 0) {
                cSnp = retEnderDest.get(0) + ", ";// LOGRADOURO
                cSnp = cSnp + retEnderDest.get(1) + ", "; // NUMERO
                cSnp = cSnp + retEnderDest.get(2) + ", "; // Bairro
                cSnp = cSnp + retEnderDest.get(3) + "-"; // Municipio
                cSnp = cSnp + retEnderDest.get(4); // Estado

                format.escreverPadrao(Utils.D_ASTERISCO + cSnp + Utils.D_ASTERISCO, bufCupom);
            }
        }

		bufCupom.append("\n");
		bufCupom.append("__________________________________________________________");
		bufCupom.append("\n");

		// -------------------------------------------------------------------------
		xml = gerarQRCodeXMl(ambiente, context);

		format.escreverPadrao(Utils.D_ASTERISCO + "QRCODE" + Utils.D_ASTERISCO, bufCupom);
		bufCupom.append("\n");

		// INFO ADD
		// -------------------------------------------------------------------------
            if(retImp.size() == 5 )
            {
                dec = retImp.get(4);
            }
            else
            {
                dec = "";
            }


            msg = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, context);
            if(!dec.trim().isEmpty()){
                if (msg.contains("|"))
                {
                    msg = msg.replace("|", dec);
                }
                else
                {
                    msg = msg.concat(" ").concat(dec);
                }

            }else if(!Utils.pszValorImpostoMemoria.trim().isEmpty()){
                if (msg.contains("|"))
                {
                    msg = msg.replace("|", Utils.pszValorImpostoMemoria);
                }
                else
                {
                    msg = msg.concat(" ").concat(Utils.pszValorImpostoMemoria);
                }
            }else{
                if (msg.contains("|"))
                {
                    msg = msg.replace("|", "");
                }

            }

   			format.escreverPadrao(Utils.D_ASTERISCO + msg + Utils.D_ASTERISCO, bufCupom);
   			bufCupom.append("\n");

		// Same source rules as xmlVenda: MSGCONT from hash, else retInfoAdic entry 0. Only text
		// longer than 5000 characters throws.
		String msgInfAdic = "";
		if (hash.get("MSGCONT") != null) {
			msgInfAdic = hash.get("MSGCONT");
		} else if (!retInfoAdic.isEmpty()) {

			msgInfAdic = retInfoAdic.get(0);
		}

		if (msgInfAdic.length() > 5000) {
			throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
		}

		if (!msgInfAdic.isEmpty()) {
			format.escreverPadrao(msgInfAdic, bufCupom);
		    bufCupom.append("\n");
        } else {
			bufCupom.append("\n");
		}

		String leiImposto = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
		// The tax breakdown matches xmlVenda: mode "3" compact and mode "4" detailed, with the
		// product share based on retImp entry 2.
		if (leiImposto.equals("3") || leiImposto.equals("4")) {
			double impostoFEDERAL = 0;
			double temp1 = 0;
			double impostoESTADUAL = 0;
			double temp2 = 0;
			double impostoMUNICIPAL = 0;
			double temp3 = 0;
			ArrayList<String> listaVenda = null;

			for (int i = 0; i < listaVendas.size(); i++) {
				listaVenda = listaVendas.get(i);
				if (listaVenda.size() > 5) {
					temp1 = temp2 = temp3 = 0;
					dec = listaVenda.get(5);
					Pattern getFederal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal"); //Apenas 2 números após a vírgula
					Matcher pegarFEDERAL = getFederal.matcher(dec);
					if (pegarFEDERAL.find()) {
						temp1 = Double.valueOf(pegarFEDERAL.group(0).replace("Federal", "").replace(",", "."));
					}
					impostoFEDERAL += temp1;

					Pattern getEstadual = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual"); //Apenas 2 números após a vírgula
					Matcher pegarESTADUAL = getEstadual.matcher(dec);
					if (pegarESTADUAL.find()) {
						temp2 = Double.valueOf(pegarESTADUAL.group(0).replace("Estadual", "").replace(",", "."));
					}
					impostoESTADUAL += temp2;

					Pattern getMunicipal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal"); //Apenas 2 números após a vírgula
					Matcher pegarMUNICIPAL = getMunicipal.matcher(dec);
					if (pegarMUNICIPAL.find()) {
						temp3 = Double.valueOf(pegarMUNICIPAL.group(0).replace("Municipal", "").replace(",", "."));
					}
					impostoMUNICIPAL += temp3;
				}
			}

    		if(leiImposto.equals("3")) {
                dec = "Trib aprox R$: " + String.format("%.2f", impostoFEDERAL) + " Federal e " +
                                             String.format("%.2f", impostoESTADUAL) + " Estadual";
                if(!Utils.pesquisarValor("EMIT\\IM", 1, context).equals("")){
                    dec = dec.replace(" e ", " , ") + " e Municipal " + String.format("%.2f", impostoMUNICIPAL);
                }
                dec = dec + "\nFonte: IBPT/" + retEnderEmit.get(4);
            } else {
                double totProd = mrTOTAL - impostoFEDERAL - impostoMUNICIPAL - impostoESTADUAL;
    		    dec = "Voce pagou aproximadamente:\n" +
                    "R$ " + String.format("%.2f", impostoFEDERAL) + " de tributos federais\n" +
                    "R$ " + String.format("%.2f", impostoESTADUAL) + " de tributos estaduais\n";

                //Valida municipal. Não exibe caso não haja informação do municipal.
                if(!Utils.pesquisarValor("EMIT\\IM", 1, context).equals("")){
                    dec +="R$ " + String.format("%.2f", impostoMUNICIPAL) + " de tributos municipais\n";
                }

                dec +="R$ " + String.format("%.2f", totProd) + " pelos produtos\n" +
                        "Fonte: IBPT/" + retEnderEmit.get(4);
            }

    		format.escreverPadrao(dec, bufCupom);
    		bufCupom.append("\n");
		}
		// MSG PROMOCIONAL
		// -------------------------------------------------------------------------
		String msgProm = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, context);
		if(msgProm.equals("1"))
		{
			bufCupom.append("__________________________________________________________");
			bufCupom.append("\n");
			String titulo_msg = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, context);
			format.escreverPadrao(Utils.D_ASTERISCO + titulo_msg + Utils.D_ASTERISCO, bufCupom);
			bufCupom.append("\n");

			if (hash.get("MSGPROMO") != null)
			{
				dec = hash.get("MSGPROMO");
				format.escreverPadrao(dec, bufCupom);
			}
		}
		else{
			if (hash.get("MSGPROMO") != null)
			{
				bufCupom.append("\n");
				dec = hash.get("MSGPROMO");
				format.escreverPadrao(dec, bufCupom);
			}
				}

				//Texto Livre NFC-e
				if (hash.get("TXTLIVRE") != null)
                {
					format.linhaDivisoria(bufCupom);
					bufCupom.append("\n");
					dec = hash.get("TXTLIVRE");
					format.escreverPadrao(Utils.D_ASTERISCO + dec + Utils.D_ASTERISCO, bufCupom);
					bufCupom.append("\n");
                }

        int count;
        // Feed lines follow xmlVenda: QTDLINHAS from hash, else the setting with 0 meaning 4, but
        // without the extra lines for code 10.
        if (hash.get("QTDLINHAS") != null)
        {
        	count = Integer.valueOf(hash.get("QTDLINHAS"));
        }
        else
        {
        	dec = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context);
        	count = Integer.valueOf(dec);
        	if (count == 0)
        	{
        		count = 4;
        	}
        }

        for (int i = 0; i < count; i++)
        {
             bufCupom.append("\n");
        }

        return xml;
	}


	public String gerarQRCodeXMl(int recuperaAmbiente, Context context)
	{
		String urlQRCode = "", chvNFe = "", cDest = "", vNF = "";
		String dec = "", vICMS = "", digVal = "", cIdToken = "", key = "", cHashQRCode = "", qrCodeFinal = "";

		try {
	  if (qrCodeGeral.equals(""))
      {
			String modelo = retIde.get(7);

			String dhEmi = retIde.get(2);

			vNF = retImp.get(3);
			vICMS = retImp.get(4);
			dec = retEmit.get(0);
			digVal = Utils.retWS[1];


			MessageDigest md = null;


			// dhEmi is replaced by the hex of its UTF-8 bytes, zero-padded to at least 40 digits.
			// Each ASCII character becomes two lowercase hex digits, so AB would become 36 zeros
			// followed by 4142, and 25 characters give 50 digits.
			dhEmi = String.format("%040x", new BigInteger(dhEmi.getBytes("UTF-8")));
			urlQRCode = verificarLink(recuperaAmbiente);

			// Values other than 1, 2 and 3 leave qrCodeFinal empty, so nothing is cached for them
			// and the next call tries again.
			if (recuperaAmbiente != 1 && recuperaAmbiente != 2)
			{
				if (recuperaAmbiente == 3)
				{
					qrCodeFinal = urlQRCode;
				}
			}
			else
			{
                char[] _idToken = new char[10];
                char[] _token = new char[50];

                // Here digVal is taken from Utils.retWS[0] and chvNFe from Utils.retWS[2]. The
                // IdToken and Token settings are read into fixed buffers of 10 and 50 characters
                // and trimmed.
                key = retIde.get(2);
                chvNFe = Utils.retWS[2];
                digVal = Utils.retWS[0];

                Utils.retornarValorTag("CONFIGURACAO\\IdToken", _idToken, 1, context);
                Utils.retornarValorTag("CONFIGURACAO\\Token", _token, 1, context);

                cIdToken = String.valueOf(_idToken).trim();

                String tk = String.valueOf(_token).trim();

				// The last non-null of retDest entries 0, 1 and 2 becomes cDest, so entry 2 wins
				// over entry 1, and entry 1 over entry 0.
				if (retDest.size() != 0)
				{
                    if (retDest.get(0) != null)
                    {
                        cDest = retDest.get(0);
                    }
                    if (retDest.get(1) != null)
                    {
                        cDest = retDest.get(1);
                    }
                    if (retDest.get(2) != null)
                    {
                        cDest = retDest.get(2);
                    }
                }

				key.substring(8, 10);
				key.substring(5, 7);
				key.substring(0, 4);
				key.substring(11, 19);

                // digest value em hexadecimal quando ainda nao convertido
                if (digVal.trim().length() < 29)
                {
                    // For example, a 28-character digest becomes 56 hex digits, while one of 29
                    // characters or more is used as it is.
                    digVal = String.format("%040x", new BigInteger(digVal.getBytes("UTF-8")));
                }

				//sem destinatario identificado, cDest fica fora do QR Code
				if (!cDest.equals(""))
				{
				    // The hash input is the parameter list without the URL, ending with cIdToken
				    // immediately followed by the Token setting, with no separator. The URL leaves
				    // out the Token and appends cHashQRCode instead.
				    dec = "chNFe=" + chvNFe + "&nVersao=100"
                            + "&tpAmb=" + recuperaAmbiente
                            + "&cDest=" + cDest
                            + "&dhEmi=" + dhEmi
                            + "&vNF=" + vNF
                            + "&vICMS=" + vICMS
                            + "&digVal=" + digVal
                            + "&cIdToken=" + cIdToken + tk;

			        md = MessageDigest.getInstance("SHA-1");
			        md.update(dec.getBytes("UTF-8"));

                    byte[] materialCircunferencia = md.digest();
                    String hash = "";

                    // Each digest byte is masked to the range 0 to 255 and written as two
                    // uppercase hex digits, so a byte 0x0A gives 0A and the 20-byte SHA-1 digest
                    // gives 40 characters.
                    for (int i = 0; i < materialCircunferencia.length; i++) {
						String hex = Integer.toHexString(0xff & materialCircunferencia[i]);
						if (hex.length() == 1) hex = "0" + hex;
						hash += hex.toUpperCase();
                    }
                    cHashQRCode = hash;

                    qrCodeFinal = urlQRCode + "?chNFe=" + chvNFe + "&nVersao=100"
                            + "&tpAmb=" + recuperaAmbiente
                            + "&cDest=" + cDest
                            + "&dhEmi=" + dhEmi
                            + "&vNF=" + vNF
                            + "&vICMS=" + vICMS
                            + "&digVal=" + digVal
                            + "&cIdToken=" + cIdToken
                            + "&cHashQRCode=" + cHashQRCode;
				    }
				    else
				    {
                        // Without a destination the same string is built minus cDest, in both the
                        // hash input and the URL, so the hash always covers exactly the printed
                        // parameters plus the Token.
                        dec = "chNFe=" + chvNFe + "&nVersao=100"
                                + "&tpAmb=" + recuperaAmbiente
                                + "&dhEmi=" + dhEmi
                                + "&vNF=" + vNF
                                + "&vICMS=" + vICMS
                                + "&digVal=" + digVal
                                + "&cIdToken=" + cIdToken + tk;

                        md = MessageDigest.getInstance("SHA-1");
                        md.update(dec.getBytes("UTF-8"));

                        byte[] materialCircunferencia = md.digest();
                        String hash = "";

                        for (int i = 0; i < materialCircunferencia.length; i++) {
                            String hex = Integer.toHexString(0xff & materialCircunferencia[i]);
                            if (hex.length() == 1) hex = "0" + hex;
                            hash += hex.toUpperCase();
                        }
                        cHashQRCode = hash;

                        qrCodeFinal = urlQRCode + "?chNFe=" + chvNFe + "&nVersao=100"
                                + "&tpAmb=" + recuperaAmbiente
                                + "&dhEmi=" + dhEmi
                                + "&vNF=" + vNF
                                + "&vICMS=" + vICMS
                                + "&digVal=" + digVal
                                + "&cIdToken=" + cIdToken
                                + "&cHashQRCode=" + cHashQRCode;
                    }
			    }

           // The cache is assigned even when the result is empty. Because an empty value fails the
           // equals check on the next call, only non-empty results are reused.
           qrCodeGeral = qrCodeFinal;

	   Utils.RegAlterarValor("NFCE\\urlQRCode", qrCodeFinal, 1, context);
      }

      return qrCodeGeral;

       } catch (Exception e)
       {
            // Any failure is rethrown as a TelleviaException carrying only the original message.
            // This covers a missing list entry, encoding or digest setup, and a short key.
            throw new TelleviaException("Erro ao gerar QRCode: " + e.getMessage());
       }
	}

    /**
     * Este método gera os layouts de cancelamento.
     * @param nNotaCanc Numero da nota para cancelamento.
     * @param serieNotaCanc Série da nota para cancelamento.
     * @param chave Chave de acesso da nota para cancelamento.
     * @param protocoloCanc Protocolo da nota para cancelamento.
     * @param contOff Se for cancelamento em contingencia OFF-LINE.
     * @param context Recurso utilizado para conectar o aplicativo à recursos do sistema android.
     *
     */
	public void layoutImpressaoCanc(StringBuffer bufCupom, String nNotaCanc, String serieNotaCanc, String chave, String protocoloCanc, boolean contOff, Context context)  {

		// Writes a formatted cancellation receipt through format, taking the emitter entirely from
		// configuration, so no note needs to be loaded, but format must be set. The key prints
		// centred in condensed mode for printer codes other than 4 and 6, and wrapped in
		// Utils.D_ASTERISCO for those two. The protocol appears only when contOff is false.
		String dec;

		String dataH = (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(new Date(System.currentTimeMillis()));
		format.reiniciarParam(bufCupom);

		format.logotipo(bufCupom, true);
		format.logotipo(bufCupom, false);

		bufCupom.append(Utils.pesquisarValor("EMIT\\xNome", 1, context));
		bufCupom.append("\n");

		bufCupom.append("CNPJ-");
		dec = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		// EMIT\\CNPJ is grouped 2.3.3/4-2 and needs at least 14 characters, or substring throws
		// StringIndexOutOfBoundsException.
		dec = new StringBuilder().append(dec.substring(0, 2)).append(".").append(dec.substring(2, 5)).append(".").append(dec.substring(5, 8)).append("/").append(dec.substring(8, 12)).append("-").append(dec.substring(12, 14)).toString();
		bufCupom.append(dec);
		bufCupom.append("   ");
		bufCupom.append("I.E-");
		bufCupom.append(Utils.pesquisarValor("EMIT\\IE", 1, context));
		bufCupom.append("\n");

		bufCupom.append(Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, context)
				+ ","
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, context)
				+ ","
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, context)
				+ ","
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, context)
				+ "-"
				+ Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context));
		bufCupom.append("\n");

		format.linhaDivisoria(bufCupom);

		StringBuilder buf = null;

		if (!contOff) {
			buf = new StringBuilder();
			buf.append(Utils.D_ASTERISCO)
					.append("Cancelamento NFC-e")
					.append(Utils.D_ASTERISCO);
			format.escreverPadrao(buf.toString(), bufCupom);
		} else {
			buf = new StringBuilder();
			buf.append(Utils.D_ASTERISCO)
					.append("Cancelamento NFC-e EM CONTINGENCIA OFF-LINE")
					.append(Utils.D_ASTERISCO);
			format.escreverPadrao(buf.toString(), bufCupom);
		}

		format.linhaDivisoria(bufCupom);

        // nNotaCanc goes through Integer.valueOf, so leading zeros are dropped (000123 prints as
        // 123) and a non-numeric value throws NumberFormatException.
        dec = Utils.D_ASTERISCO + "Numero NFCe Cancelada:" + Integer.valueOf(nNotaCanc) + " Serie:" + serieNotaCanc + Utils.D_ASTERISCO;
        format.escreverPadrao(dec, bufCupom);
        bufCupom.append("\n");

		if (!Utils.fnTaVazio(chave))
		{
		    dec = new StringBuilder()
		    		.append(Utils.D_ASTERISCO)
		    		.append("CHAVE DE ACESSO NFCe CANCELADA")
		    		.append(Utils.D_ASTERISCO).toString();
		    format.escreverPadrao(dec, bufCupom);
			bufCupom.append("\n");

            dec = new StringBuilder()
                    .append(chave.substring(0, 4)).append(" ")
                    .append(chave.substring(4, 8)).append(" ")
                    .append(chave.substring(8, 12)).append(" ")
                    .append(chave.substring(12, 16)).append(" ")
                    .append(chave.substring(16, 20)).append(" ")
                    .append(chave.substring(20, 24)).append(" ")
                    .append(chave.substring(24, 28)).append(" ")
                    .append(chave.substring(28, 32)).append(" ")
                    .append(chave.substring(32, 36)).append(" ")
                    .append(chave.substring(36, 40)).append(" ")
                    .append(chave.substring(40, 44)).toString();

			format.condensado(bufCupom, true, true);

			// The impressora field, not iImpressora, picks the key form here. Codes 4 and 6 print
			// it through escreverPadrao, and all others append it directly after centring.
			if ((impressora != 6) && (impressora != 4))
			{
                format.centralizar(bufCupom, true);
				bufCupom.append(dec);
			}
			else
			{
			    format.escreverPadrao(Utils.D_ASTERISCO + dec + Utils.D_ASTERISCO, bufCupom);
			}
			format.condensado(bufCupom, false, true);
		}
		bufCupom.append("\n");

		if (!contOff)
		{
			dec = new StringBuilder()
					.append(Utils.D_ASTERISCO)
					.append("Protocolo de Autorizacao cancelamento")
					.append(Utils.D_ASTERISCO).toString();
			format.escreverPadrao(dec, bufCupom);
			dec = new StringBuilder()
					.append(Utils.D_ASTERISCO)
					.append(protocoloCanc)
					.append(Utils.D_ASTERISCO).toString();// protocolo de cancel
			format.escreverPadrao(dec, bufCupom);// protocolo de cancel
		}

		// QtdLinhas is parsed with Integer.valueOf, and 0 means 4 feed lines. A non-numeric
		// setting throws NumberFormatException.
		int l = Integer.valueOf(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context));
		if (l == 0) {
			l = 4;
		}

		for (int i = 0; i < l; i++) {
			bufCupom.append("\n");
		}


	}

	/**
	 * Plain-text counterpart of layoutImpressaoCanc. It assigns a new Tellevia to format, draws
	 * underscore lines, prints the key wrapped in Utils.D_ASTERISCO without condensed or centred
	 * mode, and appends no trailing feed lines. Like the formatted version, it reads the emitter
	 * from configuration and uses nNotaCanc through Integer.valueOf.
	 */
	public void layoutCancelamentoSemFormatacao(StringBuffer bufCupom, String nNotaCanc, String serieNotaCanc, String chave, String protocoloCanc, boolean contOff, Context context) {

		String dec;
		String s_Item;

		format = new Tellevia(context);

		bufCupom.append(Utils.pesquisarValor("EMIT\\xNome", 1, context));
		bufCupom.append("\n");

        String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
        cnpj = new StringBuilder().append(cnpj.substring(0, 2)).append(".").append(cnpj.substring(2, 5)).append(".").append(cnpj.substring(5, 8)).append("/").append(cnpj.substring(8, 12)).append("-").append(cnpj.substring(12, 14)).toString();
        bufCupom.append("CNPJ-" + cnpj);
		bufCupom.append("   ");

        String IE = Utils.pesquisarValor("EMIT\\IE", 1, context);
        bufCupom.append("I.E-" + IE);
		bufCupom.append("\n");

        String Endereco = Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, context)
                + ","
                + Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, context)
                + ","
                + Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, context)
                + ","
                + Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, context)
                + "-"
                + Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
		bufCupom.append(Endereco);
		bufCupom.append("\n");

		bufCupom.append("__________________________________________________________");
		bufCupom.append("\n");

		StringBuilder buf = null;

		if (!contOff) {
			buf = new StringBuilder();
			buf.append(Utils.D_ASTERISCO)
					.append("Cancelamento NFC-e")
					.append(Utils.D_ASTERISCO);
			format.escreverPadrao(buf.toString(), bufCupom);
		} else {
			buf = new StringBuilder();
			buf.append(Utils.D_ASTERISCO)
					.append("Cancelamento NFC-e EM CONTINGENCIA OFF-LINE")
					.append(Utils.D_ASTERISCO);
			format.escreverPadrao(buf.toString(), bufCupom);

		}

		bufCupom.append("\n");
		bufCupom.append("__________________________________________________________");
        bufCupom.append("\n");

        dec = Utils.D_ASTERISCO + "Numero NFCe Cancelada:" + Integer.valueOf(nNotaCanc) + " Serie:" + serieNotaCanc + Utils.D_ASTERISCO;
        format.escreverPadrao(dec, bufCupom);
        bufCupom.append("\n");


		// The key is printed only when fnTaVazio reports chave as not empty, and it then needs at
		// least 44 characters.
		if (!Utils.fnTaVazio(chave)) {
            s_Item = new StringBuilder().append(Utils.D_ASTERISCO)
                    .append(chave.substring(0, 4)).append(" ")
                    .append(chave.substring(4, 8)).append(" ")
                    .append(chave.substring(8, 12)).append(" ")
                    .append(chave.substring(12, 16)).append(" ")
                    .append(chave.substring(16, 20)).append(" ")
                    .append(chave.substring(20, 24)).append(" ")
                    .append(chave.substring(24, 28)).append(" ")
                    .append(chave.substring(28, 32)).append(" ")
                    .append(chave.substring(32, 36)).append(" ")
                    .append(chave.substring(36, 40)).append(" ")
                    .append(chave.substring(40, 44))
					.append(Utils.D_ASTERISCO).toString();
			format.escreverPadrao(s_Item, bufCupom);
			bufCupom.append("\n");

		}

		// protocolo de cancelamento

		if (!contOff)
		{
		    s_Item = Utils.D_ASTERISCO + "Protocolo de Autorizacao Cancelamento" + Utils.D_ASTERISCO;
			format.escreverPadrao(s_Item, bufCupom);
			bufCupom.append("\n");
			s_Item = new StringBuilder().append(Utils.D_ASTERISCO)
					.append(protocoloCanc)// protocolo de cancelamento
					.append(Utils.D_ASTERISCO).toString();
			format.escreverPadrao(s_Item, bufCupom);
			bufCupom.append("\n");

		}
 	}

    /*************************************************************************************
     * Nome: fnGerarLayoutNFCe(StringBuffer bufCupom, HashMap<String, String> hash,
     * int a_bReImpressao, boolean viaEst);
     * Objetivo: Montar a sequencia das impressoes de acordo com o standard do layout.
     * Parametros: StringBuffer com as ordens de impressao, indicador de reimpressao
     * (a_bReImpressao, 0 = reimpressao), TAGS (hash) e viaEst, que indica a via do estabelecimento.
     * Retorno: 1 para sucesso; em caso de erro lanca TelleviaException
     *************************************************************************************/
	public int fnGerarLayoutNFCe(StringBuffer bufCupom, HashMap<String, String> hash, int a_bReImpressao, boolean viaEst, Context context) {

		// Runs the sale builders in a fixed order: header, title, items, totals and payments, key,
		// consumer, then imprimirSetor_VIIIa for LayoutImpressao "3" or imprimirSetor_VIII
		// otherwise, then the tax text and the messages. imprimirSetor_VII skips the consumer for
		// layout "3" because imprimirSetor_VIIIa prints it. Exceptions reach the caller, and on
		// success the result of imprimirMsgPromocional is returned.
		int retorno = 1;
		try {
			imprimirSetor_I(bufCupom);

			imprimirSetor_II(bufCupom, a_bReImpressao);

			imprimirSetor_III(bufCupom, context);

			imprimirSetor_IV(bufCupom, hash, a_bReImpressao, context);

			imprimirSetor_VI(bufCupom, context);

			imprimirSetor_VII(bufCupom, context);

			String layout = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
			if (layout.equals("3")) {
				imprimirSetor_VIIIa(bufCupom, a_bReImpressao, viaEst, context);
			} else {
				imprimirSetor_VIII(bufCupom, a_bReImpressao, viaEst, context);
			}

			imprimirLeiImposto(bufCupom, context);

			retorno = imprimirMsgPromocional(bufCupom, hash, context);

			// Code 10 gets three extra space-newline pairs after the message block.
			if(getiImpressora() == 10) {
                bufCupom.append(" \n \n \n");
            }

        } catch (TelleviaException e) {
			retorno = -1;
			throw e;
		}
		return retorno;

	}

    /*************************************************************************************
     * Nome:fnGerarLayoutNFCePDF(StringBuffer bufCupom, HashMap<String, String> hash,
     * int a_bReImpressao, boolean viaEst);
     * Objetivo: Montar a sequencia das impressoes de acordo com o standard do layout para geração de PDF.
     * Parametros: StringBuffer com as ordens de impressao, indicador de reimpressao
     * (a_bReImpressao, 0 = reimpressao), TAGS (hash) e viaEst, que indica a via do estabelecimento.
     * Retorno: 1 para sucesso; em caso de erro lanca TelleviaException
     *************************************************************************************/
	public int fnGerarLayoutNFCePDF(StringBuffer bufCupom, HashMap<String, String> hash,
			int a_bReImpressao, boolean viaEst, Context context) {

		int retorno = 1;
		try{
            // A Tellevia_250 replaces the formatter from inicializaProcesso for this call and for
            // later calls on this instance. iImpressora keeps its earlier value, so the
            // printer-code branches still follow the earlier choice. This path always uses
            // imprimirSetor_VIII and adds no code 10 trailer.
            setImpFormatacao(new Tellevia_250(context));

			imprimirSetor_I(bufCupom);

			imprimirSetor_II(bufCupom, a_bReImpressao);

            imprimirSetor_III(bufCupom, context);

            imprimirSetor_IV(bufCupom, hash, a_bReImpressao, context);

            imprimirSetor_VI(bufCupom, context);

            imprimirSetor_VII(bufCupom, context);

            imprimirSetor_VIII(bufCupom, a_bReImpressao, viaEst, context);

            imprimirLeiImposto(bufCupom, context);

            retorno = imprimirMsgPromocional(bufCupom, hash, context);

        }catch (TelleviaException e) {
			retorno = -1;
			throw e;
		}
		return retorno;

	}

    /*************************************************************************************
     * Nome: fnGerarLayoutCancelamentoNFCe(StringBuffer bufCupom, String numNota, String serie,
     * String chaveAcesso, String protocolo, boolean boContingencia, Context context);
     * Objetivo: Montar a sequencia das impressoes de acordo com o standard do layout do cancelamento.
     * Parametros: StringBuffer com as ordens de impressao, o numero da nota, a serie, a chave de acesso,
     * o protocolo de cancelamento, contingencia OFF-LINE e contexto para se conectar à recursos de hardware
     * Retorno: 1 para sucesso; em caso de erro lanca TelleviaException
     *************************************************************************************/
    public int fnGerarLayoutCancelamentoNFCe(StringBuffer bufCupom, String numNota,
                                             String serie, String chaveAcesso, String protocolo,
                                             boolean boContingencia, Context context) {

	 	int retorno = 1;
	 	try {

            // The cancellation sections use only configuration and the arguments, not a parsed
            // note, but impFormatacao must already be set by inicializaProcesso.
            imprimirSetorCancelar_I(bufCupom, context);

            imprimirSetorCancelar_II(bufCupom, numNota, serie, chaveAcesso, protocolo, boContingencia, context);

	 	}
		catch (TelleviaException e) {
			retorno = -1;
			throw e;
		}
		return retorno;

	}

    /*************************************************************************************
     * Nome: fnGerarLayoutCancelamentoNFCePDF(StringBuffer bufCupom, String numNota,
     * String serie, String chaveAcesso, String protocolo, boolean boContingencia, Context context);
     * Objetivo: Montar a sequencia das impressoes de acordo com o standard do layout do cancelamento para gerar PDF.
     * Parametros: StringBuffer com as ordens de impressao, o numero da nota, a serie,
     * a chave de acesso, o protocolo de cancelamento, contingencia OFF-LINE e contexto para se conectar à recursos de hardware
     * Retorno: 1 para sucesso; em caso de erro lanca TelleviaException
     *************************************************************************************/
    public int fnGerarLayoutCancelamentoNFCePDF(StringBuffer bufCupom, String numNota,
                                                String serie, String chaveAcesso, String protocolo,
                                                boolean boContingencia, Context context) {

        int retorno = 1;
        try {
            // As in fnGerarLayoutNFCePDF, the Tellevia_250 formatter replaces the earlier one and
            // stays in place for later calls on this instance.
            setImpFormatacao(new Tellevia_250(context));

            imprimirSetorCancelar_I(bufCupom, context);

            imprimirSetorCancelar_II(bufCupom, numNota, serie, chaveAcesso, protocolo, boContingencia, context);

        }
        catch (TelleviaException e) {
            retorno = -1;
            throw e;
        }
        return retorno;

    }
}
