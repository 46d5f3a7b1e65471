package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfse.xml.ElementosXmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfse.xml.NfseAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlRetorno;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Prestador;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Xml_ElementosEnvioNFSe;

import java.util.ArrayList;

/**
 * NFS-e: guarda o RPS aberto (tomador e itens, no formato tag + D_CERQUILHA + valor que
 * Xml_ElementosEnvioNFSe le), gera o XML de envio e o de consulta, confere o retorno do Web
 * Service e monta o cupom impresso a partir do XML enviado.
 * EstadoCFe: abrir exige 0 ou 5 e passa a 1; vender exige 1 ou 2 e passa a 2; encerrar exige 2
 * e passa a 5.
 */
public class NFSe extends Op_XmlRetorno {

	/** XML do ultimo RPS gerado, lido de volta para a impressao. */
	private static final String ARQ_ENVIO = "EnvioWSNS.xml";

	private final Context context;
	private String[] tomador = new String[0];
	private final ArrayList<String[]> itens = new ArrayList<>();
	private String xmlEnvio;

	public NFSe(Context context) {
		this.context = context;
	}

	public void GerarXmlAuxiliar() {
		((Op_XmlAuxiliar) Objetos.getInstance(5)).GerarXmlAuxiliar(context);
	}

	/**
	 * dados: 0 RpsNumero, 1 RpsSerie, 2 RpsLote, 3 RpsTipo, 4 RpsDataEmissao, 5 RpsStatus,
	 * 6 PrestCNPJCPF, 7 PrestInscricaoMunicipal, 8 TomaCNPJCPF, 9 TomaInscricaoMunicipal,
	 * 10 TomaRazaoSocial, 11 InscricaoEstadual (do prestador). Os dados do RPS e do prestador
	 * informados vao para a configuracao, de onde o envio e a consulta os leem; lote, data de
	 * emissao e IM do tomador nao tem tag no envio (que usa a data atual).
	 */
	public int abrirNFSePersistencia(String[] dados) {
		Utils.verificarMaquinStatus("0,5", 0, context);
		String[][] regs = { { "NFSe\\rpsNumero", dados[0] }, { "NFSe\\rpsSerie", dados[1] },
				{ "NFSe\\rpsTipo", dados[3] }, { "NFSe\\Status", dados[5] },
				{ dados[6] != null && dados[6].trim().length() <= 11 ? "Prestador\\Cpf" : "Prestador\\Cnpj", dados[6] },
				{ "Prestador\\IM", dados[7] }, { "Prestador\\IE", dados[11] } };
		for (String[] reg : regs) {
			if (reg[1] != null && !reg[1].trim().isEmpty()) {
				Utils.RegAlterarValor(reg[0], reg[1].trim(), 0, context);
			}
		}
		tomador = new String[] { "cpfCnpjEst" + Utils.D_CERQUILHA + texto(dados[8]),
				"razao" + Utils.D_CERQUILHA + texto(dados[10]) };
		itens.clear();
		Utils.RegAlterarValor("NFSe\\EstadoCFe", "1", 0, context);
		return 1;
	}

	/**
	 * dadosItem: 0 CodigoServico, 1 AliquotaServicos (%), 2 DiscriminacaoServicos, 3 ItemNumero,
	 * 4 ItemDescricao, 5 ItemValorUnitario, 6 ItemQuantidade, 7 ItemUnidadeMedida, 8 ItemDesconto,
	 * 9 ItemTabelaPrecos, 10 CNAE, 11 TributacaoMunicipal, 12 ValorTributosAprox.
	 * Valor do servico = unitario x quantidade; o desconto e incondicional; ISS = (valor -
	 * desconto) x aliquota / 100, com a aliquota do item ou, vazia, NFSe\ValAliqISS.
	 */
	public int venderNFCePersistencia(String[] dadosItem) {
		Utils.verificarMaquinStatus("1,2", 0, context);
		String c = Utils.D_CERQUILHA;
		try {
			double valServ = arredondar(numero(dadosItem[5]) * numero(dadosItem[6]));
			double desc = numero(dadosItem[8]);
			String aliq = texto(dadosItem[1]).isEmpty()
					? Utils.pesquisarValor("NFSe\\ValAliqISS", 0, context).trim() : texto(dadosItem[1]);
			double iss = arredondar((valServ - desc) * numero(aliq) / 100);
			String disc = texto(dadosItem[2]).isEmpty() ? texto(dadosItem[4]) : texto(dadosItem[2]);
			itens.add(new String[] { "valServ" + c + valServ, "descCond" + c + "0", "descInc" + c + desc,
					"valDed" + c + "0", "valPis" + c + "0", "valCofins" + c + "0", "valINSS" + c + "0",
					"valIR" + c + "0", "valCSLL" + c + "0", "valIss" + c + iss, "ValISSRetido" + c + "0",
					"issRetido" + c + "2", "disc" + c + disc, "codServ" + c + texto(dadosItem[0]),
					"aliq" + c + aliq, "cnae" + c + texto(dadosItem[10]), "tribMun" + c + texto(dadosItem[11]) });
		} catch (NumberFormatException e) {
			throw new TelleviaException(-99, "Valor invalido no item: " + e.getMessage());
		}
		Utils.RegAlterarValor("NFSe\\EstadoCFe", "2", 0, context);
		return 1;
	}

	public int encerrarNFSePersistencia(String rpsChaveIdentificacao) {
		Utils.verificarMaquinStatus("2", 0, context);
		Utils.RegAlterarValor("NFSe\\EstadoCFe", "5", 0, context);
		return 1;
	}

	/**
	 * XML Envio/RPS dos itens vendidos. Codigo do servico, aliquota, CNAE e tributacao municipal
	 * informados nos itens (o ultimo nao vazio) valem para este RPS no lugar da configuracao.
	 */
	public String gerarXmlEnvio() {
		if (itens.isEmpty()) {
			throw new TelleviaException(-1, "Nenhum servico vendido");
		}
		Op_XmlAuxiliar.lerXmlAuxiliar();
		NfseAuxiliar aux = (NfseAuxiliar) Objetos.getInstance(1);
		Xml_ElementosEnvioNFSe envio = new Xml_ElementosEnvioNFSe();
		envio.vinculaAbertura();
		for (String[] item : itens) {
			envio.vinculaVenda(item);
			String v;
			if (!(v = Utils.procurarTagPersistencia("codServ", item)).isEmpty()) aux.setIteListServ(v);
			if (!(v = Utils.procurarTagPersistencia("aliq", item)).isEmpty()) aux.setAliqIss(v);
			if (!(v = Utils.procurarTagPersistencia("cnae", item)).isEmpty()) aux.setCnae(v);
			if (!(v = Utils.procurarTagPersistencia("tribMun", item)).isEmpty()) aux.setTributMun(v);
		}
		envio.vinculaTot(tomador, new String[0]);
		xmlEnvio = Utils.gravarArquivoXml(envio.envio, ARQ_ENVIO, context);
		return xmlEnvio;
	}

	/**
	 * Documento devolvido pelo Web Service: aceito (1) sem situacao ou com codigo 1xx
	 * (Situacao/SitCodigo ou DocSitCodigo); senao msg[0] recebe "codigo - descricao" e volta -1.
	 */
	public int fnVerificarRetornoWebServiceNFSe(String retorno, String[] msg) {
		if (retorno == null || retorno.trim().isEmpty()) {
			msg[0] = "Retorno do WebService vazio";
			return -1;
		}
		String codigo = Utils.fnRetornarValorTagXML(retorno, "SitCodigo").trim();
		String descricao = Utils.fnRetornarValorTagXML(retorno, "SitDescricao");
		if (codigo.isEmpty()) {
			codigo = Utils.fnRetornarValorTagXML(retorno, "DocSitCodigo").trim();
			descricao = Utils.fnRetornarValorTagXML(retorno, "DocSitDescricao");
		}
		if (codigo.isEmpty() || codigo.startsWith("1")) {
			return 1;
		}
		msg[0] = codigo + " - " + descricao;
		return -1;
	}

	/** tipo "NUM" consulta pela faixa numIni..numFim da serie; outro tipo, pela chave. */
	public String consultaNFSe(String tipo, String numIni, String numFim, String serie, String chave) {
		Op_XmlAuxiliar.lerXmlAuxiliar();
		NfseAuxiliar aux = (NfseAuxiliar) Objetos.getInstance(1);
		Prestador prestador = (Prestador) Objetos.getInstance(3);
		boolean porNumero = tipo.equals("NUM");
		ElementosXmlConsulta consulta = new ElementosXmlConsulta();
		consulta.vinculaXml();
		consulta.modDoc.setText("NFSe");
		consulta.versao.setText("1.00");
		consulta.tpAmb.setText(aux.getTpAmb());
		consulta.cnpjEmissor.setText(texto(prestador.getCnpj()).isEmpty() ? prestador.getCpf() : prestador.getCnpj());
		consulta.numIni.setText(porNumero ? numIni : "0");
		consulta.numFinal.setText(porNumero ? numFim : "0");
		consulta.serie.setText(serie);
		consulta.chaAcesso.setText(porNumero ? "" : chave);
		return Utils.gravarArquivoXml(consulta.consulta, "XML_Consulta.xml", context);
	}

	/** Cupom da NFS-e a partir do XML do ultimo RPS enviado e do link guardado em NFSe\xml. */
	public StringBuffer gerarArquivoFormatado_Nfse() {
		lerXMlVendaTellevia(ARQ_ENVIO, xmlEnvio == null ? "" : xmlEnvio, context);
		String linha = "------------------------------------------------\n";
		StringBuffer sb = new StringBuffer();
		sb.append(texto(retPrestador.get("xNome"))).append("\n");
		sb.append("CNPJ: ").append(texto(retPrestador.get("CNPJ_prest")))
				.append("  IM: ").append(texto(retPrestador.get("IM"))).append("\n");
		sb.append(texto(retPrestador.get("xLgr"))).append(", ").append(texto(retPrestador.get("nro")))
				.append(" - ").append(texto(retPrestador.get("xBairro"))).append(" - ")
				.append(texto(retPrestador.get("UF"))).append("\n").append(linha);
		sb.append("NFS-e - RPS ").append(texto(retNFse.get("RPSNumero"))).append(" Serie ")
				.append(texto(retNFse.get("RPSSerie"))).append("\n");
		sb.append("Emissao: ").append(texto(retNFse.get("dEmis"))).append("\n");
		if (texto(retNFse.get("tpAmb")).equals("2")) {
			sb.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL\n");
		}
		sb.append(linha).append("TOMADOR: ").append(texto(retTomador.get("TomaRazaoSocial"))).append("\n");
		String doc = texto(retTomador.get("TomaCNPJ")) + texto(retTomador.get("TomaCPF"));
		if (!doc.isEmpty()) {
			sb.append("CPF/CNPJ: ").append(doc).append("\n");
		}
		sb.append(linha).append("SERVICOS\n")
				.append(texto(retServicos.get("Discriminacao")).replace("!CHR13!", "\n")).append("\n").append(linha);
		sb.append("Valor dos servicos: ").append(texto(retServicos.get("ValServicos"))).append("\n");
		sb.append("Deducoes: ").append(texto(retServicos.get("ValDeducoes"))).append("\n");
		sb.append("Desconto: ").append(texto(retServicos.get("ValDescIncond"))).append("\n");
		sb.append("ISS: ").append(texto(retServicos.get("ValISS"))).append("\n");
		sb.append("Valor liquido: ").append(texto(retServicos.get("ValLiquido"))).append("\n");
		String link = Utils.pesquisarValor("NFSe\\xml", 0, context).trim();
		if (!link.isEmpty()) {
			sb.append(linha).append("Consulte a NFS-e em:\n").append(link).append("\n");
		}
		return sb.append("\n\n\n\n");
	}

	private static String texto(String s) {
		return s == null ? "" : s.trim();
	}

	private static double numero(String s) {
		return texto(s).isEmpty() ? 0 : Double.parseDouble(texto(s).replace(',', '.'));
	}

	private static double arredondar(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
