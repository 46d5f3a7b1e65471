/*
 * Moves settings between the GSE_Framework.xml file and the shared NfseAuxiliar, Prestador and
 * EnderPrest objects obtained from Objetos. lerXmlAuxiliar parses the file and copies each
 * element's text into those objects; registrarInfoXmlAuxiliar copies the objects' values back into
 * the ElementosXmlAuxiliar nodes, links them and writes the file; GerarXmlAuxiliar writes a
 * default file only when none can be read. The context saved by the writing methods is what
 * lerArquivo needs to find the app folder on newer Android versions. Until one of them has run,
 * that location is skipped and Downloads is tried. maquinaStatus checks the stored EstadoCFe
 * against a list of allowed values.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmldom.XmlDocument;
import xmldom.XmlElement;
import xmldom.AttributeType;

import xmlparser.XmlDocumentBuilder;

import java.io.File;

public class Op_XmlAuxiliar {
	
	/**
	 * Resolved once when the class loads and shared by every method, static and instance alike;
	 * reads fill these objects and writes take their values from them.
	 */
	static ElementosXmlAuxiliar elementos = (ElementosXmlAuxiliar) Objetos.getInstance(0);	
	static NfseAuxiliar nfseAuxiliar = (NfseAuxiliar) Objetos.getInstance(1);
	static Prestador prestador = (Prestador) Objetos.getInstance(3);
	static EnderPrest enderPrestador = (EnderPrest) Objetos.getInstance(4);

	/**
	 * Returns the shared object for the tag names NFSe, Prestador and enderPrest, and null for any
	 * other tag; tag must not be null, since equals is called on it.
	 */
	public static Tags escolherObj(String tag) {
		Tags obj = null;
		if (tag.equals("NFSe")) {
			obj = nfseAuxiliar;
		} else if (tag.equals("Prestador")) {
			obj = prestador;
		} else if (tag.equals("enderPrest")) {
			obj = enderPrestador;
		} 
		return obj;
	}	
	
	/** Contexto do ultimo GerarXmlAuxiliar/registrarInfoXmlAuxiliar, para achar a pasta padrao. */
	private static Context contexto;

	/** Indica que a gravacao ja esta sendo refeita apos uma falha. */
	private static boolean regravando = false;

	/**
	 * Le o arquivo do cartao SD, senao da pasta padrao (onde Utils.gravarArquivoXml o grava),
	 * senao da pasta publica Downloads.
	 */
	private static XmlDocument lerArquivo(XmlDocumentBuilder builder) throws Exception {
		// Each parse failure falls through to the next location; only the exception from the
		// third, Downloads, reaches the caller.
		try {
			return builder.parse(new File("/storage/extSdCard", "GSE_Framework.xml"));
		} catch (Exception e) {
			try {
				// On API 30 and above the app-specific external folder is used; if contexto is
				// still null, the resulting NullPointerException is caught below like a parse
				// failure.
				return builder.parse(android.os.Build.VERSION.SDK_INT >= 30
						? new File(contexto.getExternalFilesDir(null).getPath() + "//IT4R", "GSE_Framework.xml")
						: new File(Environment.getExternalStorageDirectory(), "GSE_Framework.xml"));
			} catch (Exception ex) {
				return builder.parse(new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GSE_Framework.xml"));
			}
		}
	}

	//Passar dados do XML gravado nas classes 
	public static void lerXmlAuxiliar() {
		XmlDocument xmlDoc = null;
		XmlDocumentBuilder builder = new XmlDocumentBuilder();
		try {
			xmlDoc = lerArquivo(builder);
			XmlElement xml = xmlDoc.getRoot();

			// Any exception in this block, from parsing to the last setter, is rethrown below as a
			// TelleviaException with the formatted message.
			nfseAuxiliar.setIncCult(xml.getChildText("incCult"));
			nfseAuxiliar.setNatOp(xml.getChildText("natOp"));
			nfseAuxiliar.setOperacao(xml.getChildText("Operacao"));
			nfseAuxiliar.setOPtSn(xml.getChildText("OPtSn"));
			nfseAuxiliar.setEmpck(xml.getChildText("EmpCK"));
			nfseAuxiliar.setEmppk(xml.getChildText("EmpPK"));
			nfseAuxiliar.setEmpco(xml.getChildText("EmpCO"));
			nfseAuxiliar.setRpsNumero(xml.getChildText("rpsNumero"));
			nfseAuxiliar.setRpsSerie(xml.getChildText("rpsSerie"));
			nfseAuxiliar.setRpsTipo(xml.getChildText("rpsTipo"));
			nfseAuxiliar.setStatus(xml.getChildText("Status"));
			nfseAuxiliar.setTpAmb(xml.getChildText("tpAmb"));
			nfseAuxiliar.setEstadoCfe(xml.getChildText("EstadoCFe"));

			nfseAuxiliar.setAliqIss(xml.getChildText("ValAliqISS"));
			nfseAuxiliar.setTributavel(xml.getChildText("Tributavel"));
			nfseAuxiliar.setRespRet(xml.getChildText("RespRetencao"));
			nfseAuxiliar.setTributMun(xml.getChildText("TributMunicipio"));
			nfseAuxiliar.setIteListServ(xml.getChildText("IteListServico"));
			nfseAuxiliar.setCnae(xml.getChildText("Cnae"));			
			nfseAuxiliar.setXml(xml.getChildText("xml"));
			nfseAuxiliar.setTimeOut(xml.getChildText("TimeoutRet"));			
			nfseAuxiliar.setImpressaoCompleta(xml.getChildText("ImpressaoCompleta"));
			nfseAuxiliar.setHistoricoXML(xml.getChildText("HistoricoXML"));
			nfseAuxiliar.setLocalArquivos(xml.getChildText("LocalArquivos"));
			
			// Prestador is looked up anew for every field, and enderPrest is reached through it
			// the same way below.
			prestador.setCnpj(xml.getChild("Prestador", AttributeType.DEFAULT)
					.getChildText("Cnpj"));
			prestador.setCpf(xml.getChild("Prestador", AttributeType.DEFAULT)
					.getChildText("Cpf"));
			prestador.setIe(xml.getChild("Prestador", AttributeType.DEFAULT)
					.getChildText("IE"));
			prestador.setIm(xml.getChild("Prestador", AttributeType.DEFAULT)
					.getChildText("IM"));
			prestador.setxFant(xml.getChild("Prestador", AttributeType.DEFAULT)
					.getChildText("xFant"));
			prestador.setxNome(xml.getChild("Prestador", AttributeType.DEFAULT)
					.getChildText("xNome"));

			enderPrestador.setCep(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT).getChildText("CEP"));
			enderPrestador.setcMun(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT)
					.getChildText("cMun"));
			enderPrestador.setEmail(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT).getChildText("Email"));
			enderPrestador.setNro(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT).getChildText("nro"));
			enderPrestador.setTpEnd(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT)
					.getChildText("tpEnd"));
			enderPrestador.setUf(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT).getChildText("UF"));
			enderPrestador.setxBairro(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT)
					.getChildText("xBairro"));
			enderPrestador.setxLgr(xml
					.getChild("Prestador", AttributeType.DEFAULT)
					.getChild("enderPrest", AttributeType.DEFAULT).getChildText("xLgr"));

		} catch (Exception e) {
			throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro: ")));
		}
	}

	public static void registrarInfoXmlAuxiliar(Context context) {
		// Saving the context first lets lerArquivo resolve the app folder later, even if this call
		// then fails.
		contexto = context;
		try {
			// Copies every value into the element nodes before linking; if any getter or setText
			// throws, the file is checked with Utils.verificaArqErro and the whole method starts
			// over.
			elementos.incCult.setText(nfseAuxiliar.getIncCult());
			elementos.natOp.setText(nfseAuxiliar.getNatOp());
			elementos.operacao.setText(nfseAuxiliar.getOperacao());
			elementos.optSn.setText(nfseAuxiliar.getOPtSn());
			elementos.empck.setText(nfseAuxiliar.getEmpck());
			elementos.emppk.setText(nfseAuxiliar.getEmppk());
			elementos.empco.setText(nfseAuxiliar.getEmpco());
			elementos.rpsNumero.setText(nfseAuxiliar.getRpsNumero());
			elementos.rpsSerie.setText(nfseAuxiliar.getRpsSerie());
			elementos.rpsTipo.setText(nfseAuxiliar.getRpsTipo());
			elementos.status.setText(nfseAuxiliar.getStatus());
			elementos.tpAmb.setText(nfseAuxiliar.getTpAmb());
			elementos.estadoCfe.setText(nfseAuxiliar.getEstadoCfe());
			elementos.aliqIss.setText(nfseAuxiliar.getAliqIss());
			elementos.tribut.setText(nfseAuxiliar.getTributavel());
			elementos.tributMun.setText(nfseAuxiliar.getTributMun());
			elementos.iteListServ.setText(nfseAuxiliar.getIteListServ());
			elementos.Cnae.setText(nfseAuxiliar.getCnae());	
			elementos.xml.setText(nfseAuxiliar.getXml());
			elementos.timeoutRet.setText(nfseAuxiliar.getTimeOut());
			elementos.impressaoCompleta.setText(nfseAuxiliar.getImpressaoCompleta());
			elementos.historicoXML.setText(nfseAuxiliar.getHistoricoXML());
			elementos.localArquivos.setText(nfseAuxiliar.getLocalArquivos());
			
			elementos.cnpj.setText(prestador.getCnpj());
			elementos.cpf.setText(prestador.getCpf());
			elementos.xNome.setText(prestador.getxNome());
			elementos.xFant.setText(prestador.getxFant());				
			elementos.im.setText(prestador.getIm());
			elementos.ie.setText(prestador.getIe());
			
			elementos.tpEnd.setText(enderPrestador.getTpEnd());
			elementos.xLgr.setText(enderPrestador.getxLgr());
			elementos.nro.setText(enderPrestador.getNro());
			elementos.xBairro.setText(enderPrestador.getxBairro());
			elementos.cMun.setText(enderPrestador.getcMun());
			elementos.uf.setText(enderPrestador.getUf());
			elementos.cep.setText(enderPrestador.getCep());
			elementos.email.setText(enderPrestador.getEmail());
		} catch (Exception e) {
			Utils.verificaArqErro("GSE_Framework.xml", context);
			registrarInfoXmlAuxiliar(context);
			// Returning keeps this failed pass from going on to the write step, which the retried
			// call has already done.
			return;
		}
		try {
			// The first write uses the NFSe root as is; on failure the root is wrapped as a
			// document and normalized, then written again.
			elementos.vinculaXml();
			Utils.gravarArquivoXml(elementos.nfse, "GSE_Framework.xml", context);
		} catch (Exception e) {
			try{				
				XmlElement document = elementos.nfse.wrapAsDocument();
				document.normalize();
				Utils.gravarArquivoXml(document, "GSE_Framework.xml", context);
			}
			catch (Exception ex) {	
				// Last resort: after the file is checked, the whole method is retried once.
				// regravando marks that retry, so a failure inside it throws instead of recursing
				// further, and the finally block clears the flag so later calls get their own
				// retry.
				Utils.verificaArqErro("GSE_Framework.xml", context);
				if (regravando)
					throw new TelleviaException(ExceptionMessageFormatter.format(ex, new StringBuilder("Erro: ")));
				regravando = true;
				try {
					registrarInfoXmlAuxiliar(context);
				} finally {
					regravando = false;
				}
			}	
		}
	}

	/**
	 * The parse only checks whether the file can be read. The defaults below are written only when
	 * no location read by lerXmlAuxiliar has a readable file.
	 */
	public void GerarXmlAuxiliar(Context context) {
		XmlDocumentBuilder builder = new XmlDocumentBuilder(0);
		contexto = context;
		try {
			// Only whether some location parses matters; the parsed document is discarded.
			lerArquivo(builder);
		} catch (Exception e) {
			// Defaults fill only the general NFSe values; EmpPK, provider and address elements
			// keep whatever text they already hold. Linking before setting text works because the
			// tree holds the same element objects.
			elementos.vinculaXml();

			elementos.incCult.setText("0");
			elementos.natOp.setText("12");
			elementos.operacao.setText("A");
			elementos.optSn.setText("1");			
			elementos.rpsNumero.setText("1");
			elementos.rpsSerie.setText("1");
			elementos.rpsTipo.setText("1");
			elementos.status.setText("1");
			elementos.tpAmb.setText("2");
			elementos.estadoCfe.setText("0");
			elementos.timeoutRet.setText("10");
			elementos.impressaoCompleta.setText("1");
			elementos.historicoXML.setText("0");
			elementos.localArquivos.setText("");
			
			// Unlike in registrarInfoXmlAuxiliar, an exception from this write is not caught here
			// and propagates to the caller.
			Utils.gravarArquivoXml(elementos.nfse, "GSE_Framework.xml", context);
		}
	}

	public void maquinaStatus(String StatusPermitidos ) {
		String estadoCfe = nfseAuxiliar.getEstadoCfe();
		// EstadoCFe must be a decimal integer string; otherwise Integer.valueOf throws
		// NumberFormatException before any check.
		int retornoCFe = Integer.valueOf(estadoCfe);
		String status = ""; 
		
		// Values 0 to 6 get a description; any other number leaves status empty, so an error
		// message would end with just the prefix.
		switch (retornoCFe) {
		case 0:
			status = "CF-e em estado inativo";
			break;
		case 1:
			status = "CF-e aberto";
			break;
		case 2:
			status = "CF-e em estado de venda";
			break;
		case 3:
			status = "CF-e em estado de totalizacao";
			break;
		case 4:
			status = "CF-e em estado de pagamento";
			break;
		case 5:
			status = "CF-e encerrado";
			break;
		case 6:
			status = "CF-e em estado de cancelamento";
			break;
		default:
			break;
		}
		// Allowed values are compared as strings, not numbers, so "01" does not match a stored
		// "1". For example, with "1,2" and EstadoCFe "3", no entry matches and the exception reads
		// Status atual - CF-e em estado de totalizacao. A trailing comma, as in "1,", yields one
		// entry after split and goes to the single-value branch.
		if (StatusPermitidos.split(",").length > 1){
			String[] args = StatusPermitidos.split(",");  
			boolean ok = false;
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals(estadoCfe))
					ok = true;
			}
			if (ok == false) 
				throw new TelleviaException("Status atual - " + status);
		}
		else if (!StatusPermitidos.split(",")[0].equals(estadoCfe))
			throw new TelleviaException("Status atual - " + status);
	}
}
