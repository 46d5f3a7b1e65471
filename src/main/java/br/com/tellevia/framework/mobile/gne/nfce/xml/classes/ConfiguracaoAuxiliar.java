/*
 * Stores a flat set of configuration settings as strings that all start empty, and exposes them to
 * the Tags framework by tag name. inserirTag maps each recognised tag name to one setter. For
 * flag, length-limited and rounding-mode tags it checks the value before storing it. pesquisarTag
 * maps the same 31 tag names back to getters and returns the stored text as a char array. Tag
 * names are matched case-sensitively, and several differ from the fields they fill, so both
 * dispatch chains must be edited together when a setting is added or renamed. The plain setters
 * skip every check done in inserirTag.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Overrides the two Tags methods. An instance is mutable and keeps, for each tag, whatever the
 * last accepted inserirTag call or direct setter stored.
 */
public class ConfiguracaoAuxiliar extends Tags {

	/**
	 * Filled by the SerieContingencia tag. Unlike the other fields it is package-visible and
	 * carries a str prefix, so the tag-to-field mapping cannot be read from the name alone.
	 */
	String strSerieContingencia = "";

	/**
	 * Every field starts as an empty string, so pesquisarTag on a tag that was never set returns a
	 * zero-length char array instead of throwing.
	 */
	private String ValidadeServ = "";
	private String EmpPK = "";
	private String EmpCK = "";
	private String EmpCO = "";
	private String Emissor = "";
	private String Modelo = "";
	private String TipoNF = "";
	private String TipoAmbiente = "";
	private String EstadoCFe = "";
	private String Impressora = "";
	private String idToken = "";
	private String token = "";
	private String cancInutiliza = "";
	private String salvarPDF = "";
	private String salvarXML = "";
	private String historicoXML = "";
	private String impCompleta = "";
	private String ajustarValor = "";
	private String avisoCont = "";
	private String numAuto = "";
	private String habSat = "";
	private String endServ = "";
	private String ArredondarTruncar = "";
	private String LocalArquivos = "";
	private String troco = "";
	private String QrcodeBMP = "";
	private String LayoutImpressao = "";
	private String LocalLogo = "";
	private String VersaoQRCode = "";
	private String CodImpressaoSEFAZ = "";

	public String getSerieContingencia() {
		return strSerieContingencia;
	}

	public void setSerieContingencia(String serieContingencia) {
		this.strSerieContingencia = serieContingencia;
	}

	public String getVersaoQRCode() {
		return VersaoQRCode;
	}

	public void setVersaoQRCode(String versaoQRCode) {
		VersaoQRCode = versaoQRCode;
	}

	public String getLocalLogo() {
		return LocalLogo;
	}

	public void setLocalLogo(String localLogo) {
		LocalLogo = localLogo;
	}

	public String getLayoutImpressao() {
		return LayoutImpressao;
	}

	public void setLayoutImpressao(String layoutImpressao) {
		LayoutImpressao = layoutImpressao;
	}

	public String getQrcodeBMP() {
		return QrcodeBMP;
	}

	public void setQrcodeBMP(String qrcodeBMP) {
		QrcodeBMP = qrcodeBMP;
	}

	public String getHistoricoXML() {
		return historicoXML;
	}

	public void setHistoricoXML(String historicoXML) {
		this.historicoXML = historicoXML;
	}

	/**
	 * Backs the TrocoUltimaNFCe tag, where inserirTag limits the value to 10 characters.
	 */
	public String getTroco() {
		return troco;
	}

	public void setTroco(String troco) {
		this.troco = troco;
	}

	/**
	 * Backs the SalvarXMLPDF tag; no tag named SalvarXML exists.
	 */
	public String getSalvarXML() {
		return salvarXML;
	}

	public void setSalvarXML(String salvarXML) {
		this.salvarXML = salvarXML;
	}

	/**
	 * Backs the SalvarDanfePDF tag; through inserirTag only "0" or "1" reach this field.
	 */
	public String getSalvarPDF() {
		return salvarPDF;
	}

	public void setSalvarPDF(String salvarPDF) {
		this.salvarPDF = salvarPDF;
	}

	/**
	 * Backs the tag spelled IdToken, with a capital I, while the field name is lower-case.
	 */
	public String getIdToken() {
		return idToken;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public String getEmissor() {
		return Emissor;
	}

	public void setEmissor(String emissor) {
		Emissor = emissor;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEmpPK() {
		return EmpPK;
	}

	public void setEmpPK(String empPK) {
		EmpPK = empPK;
	}

	public String getEmpCO() {
		return EmpCO;
	}

	public void setEmpCO(String empCO) {
		EmpCO = empCO;
	}

	public String getModelo() {
		return Modelo;
	}

	public void setModelo(String modelo) {
		Modelo = modelo;
	}

	public String getTipoNF() {
		return TipoNF;
	}

	public void setTipoNF(String tipoNF) {
		TipoNF = tipoNF;
	}

	public String getTipoAmbiente() {
		return TipoAmbiente;
	}

	public void setTipoAmbiente(String tipoAmbiente) {
		TipoAmbiente = tipoAmbiente;
	}

	public String getEstadoCFe() {
		return EstadoCFe;
	}

	public void setEstadoCFe(String estadoCFe) {
		EstadoCFe = estadoCFe;
	}

	public String getCodImpressaoSEFAZ() {
		return CodImpressaoSEFAZ;
	}

	public void setCodImpressaoSEFAZ(String codImpressaoSEFAZ) {
		CodImpressaoSEFAZ = codImpressaoSEFAZ;
	}

	public String getValidadeServ() {
		return ValidadeServ;
	}

	public void setValidadeServ(String validadeServ) {
		ValidadeServ = validadeServ;
	}

	/**
	 * Este metodo insere um conteudo no attribute da tag indicada pelo elemento
	 * raiz
	 * 
	 * @param tag
	 *            A tag que tera o conteudo inserido
	 * @param valor
	 *            O conteudo da tag ( tipo String )
	 */
	@Override
	public void inserirTag(String tag, String valor) {

		// Walks an if-else chain on the exact tag text. The first match calls one setter, so each
		// call changes at most one field. A rejected value throws before its setter runs, leaving
		// the previous value in place. A null tag throws NullPointerException at this first
		// equals.
		if (tag.equals("ValidadeServ")) {
			setValidadeServ(valor);
		} else if (tag.equals("EmpPK")) {
			setEmpPK(valor);
		} else if (tag.equals("EmpCK")) {
			setEmpCK(valor);
		} else if (tag.equals("EmpCO")) {
			setEmpCO(valor);
		} else if (tag.equals("Emissor")) {
			setEmissor(valor);
		} else if (tag.equals("Modelo")) {
			setModelo(valor);
		} else if (tag.equals("TipoNF")) {
			setTipoNF(valor);
		} else if (tag.equals("TipoAmbiente")) {
			setTipoAmbiente(valor);
		} else if (tag.equals("EstadoCFe")) {
			setEstadoCFe(valor);
		} else if (tag.equals("Impressora")) {
			setImpressora(valor);
		} else if (tag.equals("IdToken")) {
			setIdToken(valor);
		} else if (tag.equals("Token")) {
			setToken(valor);
		} else if (tag.equals("CodImpressaoSEFAZ")) {
			setCodImpressaoSEFAZ(valor);
		} else if (tag.equals("CancInutilizaAutomatico")) {
			// Flag tags accept only "0" or "1"; values such as " 1" or "true" are rejected. A null
			// valor throws NullPointerException here and does not raise TelleviaException.
			if (valor.equals("0") || valor.equals("1")) {
				setCancInutiliza(valor);
			} else {
				throw new TelleviaException("Valor da tag CancInutilizaAutomatico esta invalido");
			}
		} else if (tag.equals("SalvarDanfePDF")) {
			if (valor.equals("0") || valor.equals("1")) {
				setSalvarPDF(valor);
			} else {
				throw new TelleviaException("Valor da tag SalvarDanfePDF esta invalido");
			}
		} else if (tag.equals("SalvarXMLPDF")) {
			if (valor.equals("0") || valor.equals("1")) {
				setSalvarXML(valor);
			} else {
				throw new TelleviaException("Valor da tag SalvarXMLPDF esta invalido");
			}
		} else if (tag.equals("HistoricoXML")) {
			if (valor.equals("0") || valor.equals("1")) {
				setHistoricoXML(valor);
			} else {
				throw new TelleviaException("Valor da tag HistoricoXML esta invalido");
			}
		} else if (tag.equals("ImpressaoCompleta")) {
			// This tag allows three values: "0", "1" and "2" are stored, while "3" throws.
			if (valor.equals("0") || valor.equals("1") || valor.equals("2")) {
				setImpCompleta(valor);
			} else {
				throw new TelleviaException("Valor da tag ImpressaoCompleta esta invalido");
			}
		} else if (tag.equals("AjustarValorFPgto")) {
			if (valor.equals("0") || valor.equals("1")) {
				setAjustarValor(valor);
			} else {
				throw new TelleviaException("Valor da tag AjustarValorFPgto esta invalido");
			}
		} else if (tag.equals("AvisoContingencia")) {
			if (valor.equals("0") || valor.equals("1")) {
				setAvisoCont(valor);
			} else {
				throw new TelleviaException("Valor da tag AvisoContingencia esta invalido");
			}
		} else if (tag.equals("NumeracaoAutomatica")) {
			if (valor.equals("0") || valor.equals("1")) {
				setNumAuto(valor);
			} else {
				throw new TelleviaException("Valor da tag NumeracaoAutomatica esta invalido");
			}
		} else if (tag.equals("QrcodeBMP")) {
			if (valor.equals("0") || valor.equals("1")) {
				setQrcodeBMP(valor);
			} else {
				throw new TelleviaException("Valor da tag QrcodeBMP esta invalido");
			}
		} else if (tag.equals("HabilitarSAT")) {
			if (valor.equals("0") || valor.equals("1")) {
				setHabSat(valor);
			} else {
				throw new TelleviaException("Valor da tag HabilitarSAT esta invalido");
			}
		} else if (tag.equals("EnderecoServidor")) {
			// String.length counts chars, so a 500-char address is stored and a 501-char one
			// throws; a null valor throws NullPointerException here.
			if (valor.length() > 500) {
				throw new TelleviaException("Tag 'CONFIGURACAO\\EnderecoServidor' deve conter no maximo 500 bytes");
			} else {
				setEndServ(valor);
			}
		} else if (tag.equals("TrocoUltimaNFCe")) {
			// Only the length is checked, not the content: "1234567890" (10 chars) is stored,
			// while "12345678901" throws.
			if (valor.length() > 10) {
				throw new TelleviaException("Valor da TrocoUltimaNFCe esta invalido");
			} else {
				setTroco(valor);
			}
		} else if (tag.equals("ArredondarTruncar")) {
			// Throws only when valor is non-null, non-empty and neither A nor T in either case. So
			// null and "" are stored as they are, "a" passes and "x" throws.
			if (valor != null && !valor.isEmpty() && !valor.equalsIgnoreCase("A")
					&& !valor.equalsIgnoreCase("T")) {
				throw new TelleviaException(
						"Tag 'CONFIGURACAO\\ArredondarTruncar' deve conter os valores 'A', 'a', 'T' ou 't'");
			} else {
				setArredondarTruncar(valor);
			}
		} else if (tag.equals("LocalArquivos")) {
			// This and the remaining tags are stored without any check, including null or empty
			// values.
			setLocalArquivos(valor);
		} else if (tag.equals("LayoutImpressao")) {
			setLayoutImpressao(valor);
		} else if (tag.equals("LocalLogo")) {
			setLocalLogo(valor);
		} else if (tag.equals("VersaoQRCode")) {
			setVersaoQRCode(valor);
		} else if (tag.equals("SerieContingencia")) {
			setSerieContingencia(valor);
		} else {
			// An unknown tag throws here with code -99, whereas the unknown-tag exception in
			// pesquisarTag carries only a message.
			throw new TelleviaException(-99, "Tag nao encontrada em <CONFIGURACAO>");
		}

	}

	/**
	 * Este metodo Pesquisa uma tag e retorna o seu conteudo em um array de
	 * caracter
	 * 
	 * @param tag
	 *            Tag a ser pesquisada
	 * @return O conteudo da tag em forma de array de caracter
	 */
	@Override
	public char[] pesquisarTag(String tag) {
		// Each matching branch assigns str and the final else throws, so str is set whenever the
		// return is reached.
		String str = null;

		// Covers the same tag names as inserirTag in a different order, so any value stored by
		// name can be read back under that name.
		if (tag.equals("ValidadeServ")) {
			str = getValidadeServ();
		} else if (tag.equals("EmpPK")) {
			str = getEmpPK();
		} else if (tag.equals("EmpCK")) {
			str = getEmpCK();
		} else if (tag.equals("EmpCO")) {
			str = getEmpCO();
		} else if (tag.equals("Emissor")) {
			str = getEmissor();
		} else if (tag.equals("Modelo")) {
			str = getModelo();
		} else if (tag.equals("TipoNF")) {
			str = getTipoNF();
		} else if (tag.equals("TipoAmbiente")) {
			str = getTipoAmbiente();
		} else if (tag.equals("EstadoCFe")) {
			str = getEstadoCFe();
		} else if (tag.equals("Impressora")) {
			str = getImpressora();
		} else if (tag.equals("IdToken")) {
			str = getIdToken();
		} else if (tag.equals("Token")) {
			str = getToken();
		} else if (tag.equals("CancInutilizaAutomatico")) {
			str = getCancInutiliza();
		} else if (tag.equals("SalvarDanfePDF")) {
			str = getSalvarPDF();
		} else if (tag.equals("SalvarXMLPDF")) {
			str = getSalvarXML();
		} else if (tag.equals("HistoricoXML")) {
			str = getHistoricoXML();
		} else if (tag.equals("ImpressaoCompleta")) {
			str = getImpCompleta();
		} else if (tag.equals("AjustarValorFPgto")) {
			str = getAjustarValor();
		} else if (tag.equals("NumeracaoAutomatica")) {
			str = getNumAuto();
		} else if (tag.equals("QrcodeBMP")) {
			str = getQrcodeBMP();
		} else if (tag.equals("AvisoContingencia")) {
			str = getAvisoCont();
		} else if (tag.equals("HabilitarSAT")) {
			str = getHabSat();
		} else if (tag.equals("EnderecoServidor")) {
			str = getEndServ();
		} else if (tag.equals("ArredondarTruncar")) {
			str = getArredondarTruncar();
		} else if (tag.equals("LocalArquivos")) {
			str = getLocalArquivos();
		} else if (tag.equals("LayoutImpressao")) {
			str = getLayoutImpressao();
		} else if (tag.equals("TrocoUltimaNFCe")) {
			str = getTroco();
		} else if (tag.equals("LocalLogo")) {
			str = getLocalLogo();
		} else if (tag.equals("VersaoQRCode")) {
			str = getVersaoQRCode();
		} else if (tag.equals("SerieContingencia")) {
			str = getSerieContingencia();
		} else if (tag.equals("CodImpressaoSEFAZ")) {
			str = getCodImpressaoSEFAZ();
		} else {
			throw new TelleviaException("Tag nao encontrada em <CONFIGURACAO>");
		}

		// Converts the stored string to a new char array; an empty value gives a zero-length
		// array. A stored null, possible via ArredondarTruncar or a plain setter, throws
		// NullPointerException here.
		return str.toCharArray();
	}

	public String getImpressora() {
		return Impressora;
	}

	public void setImpressora(String impressora) {
		Impressora = impressora;
	}

	public String getEmpCK() {
		return EmpCK;
	}

	public void setEmpCK(String empCK) {
		EmpCK = empCK;
	}

	/**
	 * Backs the CancInutilizaAutomatico tag.
	 */
	public String getCancInutiliza() {
		return cancInutiliza;
	}

	public void setCancInutiliza(String cancInutiliza) {
		this.cancInutiliza = cancInutiliza;
	}

	/**
	 * Backs the ImpressaoCompleta tag, the only flag-style setting that also allows "2".
	 */
	public String getImpCompleta() {
		return impCompleta;
	}

	public void setImpCompleta(String impCompleta) {
		this.impCompleta = impCompleta;
	}

	/**
	 * Backs the AjustarValorFPgto tag.
	 */
	public String getAjustarValor() {
		return ajustarValor;
	}

	public void setAjustarValor(String ajustarValor) {
		this.ajustarValor = ajustarValor;
	}

	/**
	 * Backs the AvisoContingencia tag.
	 */
	public String getAvisoCont() {
		return avisoCont;
	}

	public void setAvisoCont(String avisoCont) {
		this.avisoCont = avisoCont;
	}

	/**
	 * Backs the NumeracaoAutomatica tag.
	 */
	public String getNumAuto() {
		return numAuto;
	}

	public void setNumAuto(String numAutomatico) {
		this.numAuto = numAutomatico;
	}

	/**
	 * Backs the HabilitarSAT tag.
	 */
	public String getHabSat() {
		return habSat;
	}

	public void setHabSat(String habSat) {
		this.habSat = habSat;
	}

	/**
	 * Backs the EnderecoServidor tag, which inserirTag limits to 500 chars.
	 */
	public String getEndServ() {
		return endServ;
	}

	public void setEndServ(String endServ) {
		this.endServ = endServ;
	}

	/**
	 * May hold null or an empty string, because inserirTag lets both through for this tag.
	 */
	public String getArredondarTruncar() {
		return ArredondarTruncar;
	}

	public void setArredondarTruncar(String arredondarTruncar) {
		ArredondarTruncar = arredondarTruncar;
	}

	public String getLocalArquivos() {
		return LocalArquivos;
	}

	public void setLocalArquivos(String localArquivos) {
		LocalArquivos = localArquivos;
	}

}
