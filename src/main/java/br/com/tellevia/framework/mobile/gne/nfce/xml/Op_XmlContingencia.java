/*
 * Rewrites a stored NFC-e sale XML for contingency issuance and builds related XML text.
 * lerXMlVendaCont loads the file and prepares an Id value of "NFe" plus the access key. It adds
 * dhCont and xJust under ide and fills cNF, tpEmis, cDV and nNF, mostly from configuration values
 * looked up through Utils.pesquisarValor with the held Context. It then serialises the document,
 * builds a QR code URL carrying a SHA-1 hash, inserts it before the closing NFe tag and writes
 * EnvioWS.xml. sepraraInfoXML reads number, series and issuer CNPJ from an XML string, and
 * gerarXmlContingencia fills number and series into the shared gs_cont element set.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMLContingencia;

import d1.a_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import i1.d_2;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Op_XmlContingencia {

	/**
	 * Kept across calls so gerarXmlContingencia reuses the same element set, and replaced with a
	 * fresh one only when linking it fails.
	 */
	ElementosXMLContingencia gs_cont = new ElementosXMLContingencia();

	ArrayList<String> retEmit = new ArrayList<String>();
	ArrayList<String> retEnderEmit = new ArrayList<String>();
	ArrayList<String> retDest = new ArrayList<String>();
	ArrayList<String> retEnderDest = new ArrayList<String>();
	ArrayList<String> retDet = new ArrayList<String>();
	ArrayList<String> retImp = new ArrayList<String>();
	ArrayList<String> retPag = new ArrayList<String>();
	ArrayList<String> retIde = new ArrayList<String>();
	ArrayList<String> retInfoAdic = new ArrayList<String>();

	ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();
	/**
	 * Needed by every Utils.pesquisarValor lookup in lerXMlVendaCont; sepraraInfoXML and
	 * gerarXmlContingencia do not use it.
	 */
	private Context context;

	public Op_XmlContingencia(Context context) {
		this.context = context;
	}

	/**
	 * a_chaveAcesso must be non-empty, since its last character becomes cDV. Any exception in the
	 * body, including a non-numeric nNF, is rethrown as TelleviaException.
	 */
	public String lerXMlVendaCont(final String a_nomeArquivo,
			final char[] a_numNota, final char[] a_serie,
			final String a_chaveAcesso){

		final s_2 b_nsEquals = s_2.a("", "http://www.portalfiscal.inf.br/nfe");

		try{

			final String b_urlPrefix = "chNFe=";
			final String b_urlPrefixDest = "chNFe="; 
			final String str_num = "";
			final String str_prefix = "";
			final String str_NFe = "NFe";

			b_2 builder = null;
			k_2 doc = null;

			builder = new b_2(0);
			try{
				// If reading from this path throws, the same file name is tried under the external
				// storage directory instead.
				doc = builder.a(new File("/storage/extSdCard", a_nomeArquivo));
			}catch(Exception xe){
				doc = builder.a(new File(Environment.getExternalStorageDirectory(), a_nomeArquivo));
			}

			final l_2 b_infNFe = doc.c().a("infNFe", b_nsEquals);
			final l_2 b_ide    = b_infNFe.a("ide", b_nsEquals);

			final String b_name = "Id";
			final String b_value = str_NFe + a_chaveAcesso;
			final s_2 b_type = s_2.d;

			a_2 attribute = null;
			final d1.b_2 b_attributes = b_infNFe.f;

			if (b_attributes != null){
				final d1.b_2 attSet = b_infNFe.f();

				// A negative index means no matching Id attribute exists, so a new one is created
				// below; otherwise the existing one is reused.
				int indexOfAttribute = attSet.a(b_name, b_type);

				if (indexOfAttribute >= 0)
					attribute = attSet.a[indexOfAttribute];
			}

			if (attribute == null) {
				attribute = new a_2(b_name, b_value, b_type);
				b_infNFe.f().a(attribute);
			}else{
				attribute.b(b_value);
			}

			// =========================================================
			// Acrescentar tags na IDE (dhCont e xJust)

			// Tempo de Geração
			final TimeZone b_c = new GregorianCalendar().getTimeZone();
			// Whole hours only, by integer division: an offset of -10800000 ms gives -3, which
			// later becomes "-03:00".
			final int b_timeZone = b_c.getOffset(System.currentTimeMillis()) / 3600000;
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String b_dhCont = sdf.format(new Date(System.currentTimeMillis()));

			final l_2 b_dhCont_tag = new l_2("dhCont", b_nsEquals);
			final l_2 b_xJust_tag = new l_2("xJust", b_nsEquals);

			b_ide.g.add(b_dhCont_tag);
			b_ide.g.add(b_xJust_tag);

			// =========================================================

			// Pegando os dados da IDE para alteração
			String b_cNF = Utils.pesquisarValor("IDE\\cNF", 1, context);

			// cNF
			b_ide.a("cNF", b_nsEquals).e(b_cNF);

			// Turns the space of the "yyyy-MM-dd HH:mm:ss" pattern into the T separator of the XML
			// date-time form.
			b_dhCont = b_dhCont.replace(" ", "T");

			// Acrescenta o fuso horário em horas
			b_dhCont += String.format("%03d", b_timeZone) + ":00";

			// dhCont
			b_dhCont_tag.e(b_dhCont);

			// xJust
			b_xJust_tag.e(Utils.pesquisarValor("IDE\\xJust", 1, context));

			// tpEmis
			b_ide.a("tpEmis", b_nsEquals).e("9");

			// cDV
			b_ide.a("cDV", b_nsEquals).e(a_chaveAcesso.substring(a_chaveAcesso.length() - 1, a_chaveAcesso.length()));

			// nNF
			String b_nNF = Utils.pesquisarValor("IDE\\nNF", 1, context);

			// Value "1" means automatic numbering. Any other value keeps the stored number, though
			// Integer.valueOf still drops leading zeros, so "007" is written as "7".
			String b_numeroNotaAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);
			l_2 b_tagNumero = null;

			// Se a numeração estiver como automática, deve ser feito o incremento, se estiver como manual, mantém o número
			if(b_numeroNotaAutomatica.equals("1")){
				b_tagNumero = b_ide.a("nNF", b_nsEquals);
				// Automatic numbering writes the next number, for example a stored "41" becomes
				// "42".
				b_tagNumero.e(str_num + (Integer.valueOf(b_nNF) + 1));
			}else{
				b_tagNumero = b_ide.a("nNF", b_nsEquals);
				b_tagNumero.e(str_prefix + Integer.valueOf(b_nNF));
			}

			// nNF is read back after it was written, so the caller gets the incremented number
			// when numbering is automatic.
			final char[] b_charNNF = b_ide.a("nNF", b_nsEquals).m().toCharArray();
			final char[] b_charSerie = b_ide.a("serie", b_nsEquals).m().toCharArray();

			// Retorno da tag NFe
			Utils.fnCharToChar(b_charNNF, a_numNota);
			Utils.fnCharToChar(b_charSerie, a_serie);

			String b_xmlArquivo = "";

			// =========================================================

			final l_2 b_total = b_infNFe.a("total", b_nsEquals).a("ICMSTot", b_nsEquals);

			b_xmlArquivo = new d_2().a(doc);
			// Accents are removed before the digest value and the QR parameters are derived, so
			// both match the text that is saved.
			b_xmlArquivo = Utils.retirarAcentuacao(b_xmlArquivo);

			final String b_digValue = Utils.tratarDigValue(b_xmlArquivo);
			String b_cDest = "";

			final String tag_dest = Utils.fnRetornarValorTagXML(b_xmlArquivo, "dest");

			// Only the first identifier found is used, checked in the order CNPJ, CPF,
			// idEstrangeiro. With no dest tag, b_cDest stays empty and cDest is left out of the QR
			// parameters.
			if(!tag_dest.isEmpty() && !tag_dest.equals("")){
				if(tag_dest.contains("CNPJ"))
					b_cDest = Utils.fnRetornarValorTagXML(tag_dest, "CNPJ");
				else if(tag_dest.contains("CPF"))
					b_cDest = Utils.fnRetornarValorTagXML(tag_dest, "CPF");
				else if(tag_dest.contains("idEstrangeiro"))
					b_cDest = Utils.fnRetornarValorTagXML(tag_dest, "idEstrangeiro");
			}

			final String b_dhEmi = b_ide.a("dhEmi", b_nsEquals).m().toString();
			final String b_vNF   = b_total.a("vNF", b_nsEquals).m().toString();
			final String b_vICMS = b_total.a("vICMS", b_nsEquals).m().toString();
			final String b_idToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
			final String b_token = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, context);
			final String b_tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

			// The text bytes are read as a BigInteger and printed in hex, padded to at least 40
			// digits. A 25-character value gives 50 digits, so padding only applies to inputs
			// shorter than 20 bytes.
			String b_hexEmit = String.format("%040x", new BigInteger(b_dhEmi.getBytes()));
			String b_hexDigVal = String.format("%040x", new BigInteger(b_digValue.getBytes()));

			// Geração do QRCode
			// =========================================================

			String b_parametrosQRCode;

			if(!b_cDest.isEmpty() && !b_cDest.equals(""))
				b_parametrosQRCode = b_urlPrefixDest + a_chaveAcesso
				+ "&nVersao=100&tpAmb=" + b_tpAmb + "&cDest=" + b_cDest
				+ "&dhEmi="
				+ b_hexEmit + "&vNF=" + b_vNF + "&vICMS="
				+ b_vICMS + "&digVal=" + b_hexDigVal + "&cIdToken=";
			else
				b_parametrosQRCode = b_urlPrefix + a_chaveAcesso
				+ "&nVersao=100&tpAmb=" + b_tpAmb + "&dhEmi="
				+ b_hexEmit + "&vNF=" + b_vNF + "&vICMS="
				+ b_vICMS + "&digVal=" + b_hexDigVal + "&cIdToken=";

			// The hash input is the parameter string ending in "&cIdToken=", followed directly by
			// the token id and then the token.
			String b_cHashQRCode = b_parametrosQRCode + b_idToken + b_token;

			String b_dadosQRCodeCript = b_cHashQRCode;

			try{
				MessageDigest b_md = MessageDigest.getInstance("SHA-1");
				b_md.update(b_cHashQRCode.getBytes());
				byte[] byteData = b_md.digest();

				StringBuffer b_resultMD5 = new StringBuffer();
				// Each byte is masked to 0–255 and written as two hex digits, so 0x0A becomes
				// "0a". The 20-byte SHA-1 result therefore gives 40 characters.
				for (int i = 0; i < byteData.length; i++) {
					String h = Integer.toHexString(0xFF & byteData[i]);
					if (h.length()==1) h = "0" + h;
					b_resultMD5.append(h);
				}

				b_dadosQRCodeCript = b_resultMD5.toString();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

			final String b_codUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

			String b_urlAplicativo = "";
			// Types 1 and 2 pick a configuration key per state and environment. Any other type
			// uses the fixed address directly, without a lookup.
			if(b_tpAmb.equals("1"))
				b_urlAplicativo = "URLS\\" + b_codUF + "\\Producao";
			else if(b_tpAmb.equals("2"))
				b_urlAplicativo = "URLS\\" + b_codUF + "\\Homologacao";
			else
				b_urlAplicativo = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";

			String b_urlQRCode = (b_tpAmb.equals("1") || b_tpAmb.equals("2")) ? Utils.pesquisarValor(b_urlAplicativo, 1, context) : b_urlAplicativo;

			// Carries the same fields as the hashed parameter string, plus the token id value and
			// the computed hash.
			if(!b_cDest.isEmpty() && !b_cDest.equals("")){
				b_urlQRCode += 	"?chNFe=" + a_chaveAcesso
						+ "&nVersao=100&tpAmb=" + b_tpAmb + "&cDest=" + b_cDest
						+ "&dhEmi="
						+ b_hexEmit + "&vNF=" + b_vNF + "&vICMS="
						+ b_vICMS + "&digVal=" + b_hexDigVal + "&cIdToken=" + b_idToken
						+ "&cHashQRCode=" + b_dadosQRCodeCript;
			}else{
				b_urlQRCode += 	"?chNFe=" + a_chaveAcesso
						+ "&nVersao=100&tpAmb=" + b_tpAmb + "&dhEmi="
						+ b_hexEmit + "&vNF=" + b_vNF + "&vICMS="
						+ b_vICMS + "&digVal=" + b_hexDigVal + "&cIdToken=" + b_idToken
						+ "&cHashQRCode=" + b_dadosQRCodeCript;
			}

			// String.replace changes every closing NFe tag, placing the infNFeSupl block with the
			// QR URL in CDATA just before each one.
			b_xmlArquivo = b_xmlArquivo.replace("</" + str_NFe + ">", "<infNFeSupl><qrCode><![CDATA[" + b_urlQRCode + "]]></qrCode></infNFeSupl>" + "</" + str_NFe + ">");
			// The previous EnvioWS.xml is removed before the new content is written under the same
			// name.
			Utils.apagarArquivo("EnvioWS.xml", context);
			Utils.gerarArquivo(b_xmlArquivo, "EnvioWS.xml", context);

			return b_xmlArquivo;
		}catch(final Exception e){
			throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao atualizar/inserir tags de contingencia xml de venda: ")));
		}
	}

	/**
	 * Reads nNF and serie from ide and CNPJ from emit. These are passed with the caller's arrays
	 * to Utils.fnCharToChar, and any failure is rethrown as TelleviaException.
	 */
	public void sepraraInfoXML(String a_str_1, char[] a_cnpj, char[] a_serie, char[] a_nota){
		l_2 xmlEle, ele;
		k_2 doc;
		b_2 builder;
		final s_2 b_nsEquals = s_2.a("", "http://www.portalfiscal.inf.br/nfe");

		try{
			builder = new b_2(0);

			// Only the text before the first carriage return is parsed. For example,
			// "<NFe>…</NFe>\r\nextra" keeps just the part up to </NFe>, and input without \r is
			// used whole.
			int limit = a_str_1.indexOf("\r");

			if (limit != -1)
				a_str_1 = a_str_1.substring(0, limit);

			StringReader b_stringReader = new StringReader(a_str_1);
			doc = builder.a(b_stringReader);

			xmlEle = doc.c();
			ele = xmlEle.a("infNFe", b_nsEquals);

			ele = ele.a("ide", b_nsEquals);
			char[] b_nNF = ele.a("nNF", b_nsEquals).m().toCharArray();
			char[] b_serie = ele.a("serie", b_nsEquals).m().toCharArray();

			// The lookup starts again from the document root, because ele now points at ide and
			// emit is a sibling of it.
			ele = doc.c();
			ele = ele.a("infNFe", b_nsEquals);

			ele = ele.a("emit", b_nsEquals);
			char[] b_cnpj = ele.a("CNPJ", b_nsEquals).m().toCharArray();

			// Retorno da tag NFe
			Utils.fnCharToChar(b_nNF, a_nota);
			Utils.fnCharToChar(b_serie, a_serie);
			Utils.fnCharToChar(b_cnpj, a_cnpj);


		}catch(Exception e){
			throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao efetuar a leitura do XML de envio: ")));

		}
	}
	/**
	 * Método que gera e retorna o xml do DPEC o xml mantem as alterações par passadas pelos parametros na memória da dll
	 * @param a_nNF número da nota
	 * @param a_serie série da nota
	 * @return string de resposta padrão
	 */
	public String gerarXmlContingencia(String a_nNF, String a_serie){
		k_2 doc = new k_2();

		try{
			// If linking fails, as when it already ran, the element set is replaced by a fresh,
			// linked one and earlier values are dropped.
			gs_cont.vinculaXml();
		}catch(Exception e){
			gs_cont = new ElementosXMLContingencia();
			gs_cont.vinculaXml();
		}


		// The inputs are trimmed first, so " 12 " is stored as "12". A null argument throws here,
		// since this method has no catch.
		gs_cont.nNF.e(a_nNF.trim());
		gs_cont.serie.e(a_serie.trim());

		return new d_2().a(doc.a(gs_cont.SubstituirDocumento.b_4()));
	}
}
