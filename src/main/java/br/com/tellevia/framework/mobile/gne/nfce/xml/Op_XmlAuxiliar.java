package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GrupoTags;

import xmldom.XmlElement;

import xmlparser.XmlDocumentBuilder;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Le e grava o arquivo de configuracao da NFC-e (GNE_Framework.xml, raiz FRAMEWORKGNE). A
 * estrutura do arquivo e a arvore de ElementosXmlAuxiliar; cada grupo que tem valores (o pai
 * direto das tags) tem um objeto Tags compartilhado via Objetos, escolhido pelo nome do grupo.
 */
public class Op_XmlAuxiliar {

	static final String ARQUIVO = "GNE_Framework.xml";

	private static final int DECLARAR = 0, LER = 1, GRAVAR = 2;

	static ElementosXmlAuxiliar elementos = (ElementosXmlAuxiliar) Objetos.getInstance(73);
	static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(0);
	static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(1);

	private static final HashMap<String, Tags> grupos = new HashMap<>();
	/** Copia avulsa da arvore FRAMEWORKGNE, usada como modelo para ler e gravar. */
	private static final XmlElement esquema;

	/** Arquivo, data e tamanho quando foi lido ou gravado pela ultima vez. */
	private static File lido;
	private static long lidoEm, lidoTamanho;

	static {
		for (int i = 0; i < Objetos.GRUPOS.length; i++) {
			grupos.put(Objetos.GRUPOS[i], (Tags) Objetos.getInstance(i));
		}
		elementos.vinculaxml();
		esquema = elementos.FRAMEWORKGNE.copy().getElementoRaiz();
		percorrer(esquema, null, DECLARAR);
	}

	/**
	 * Percorre o modelo: para cada tag (elemento sem filhos) declara, le de arq ou grava no modelo
	 * o valor do grupo a que ela pertence.
	 */
	private static void percorrer(XmlElement modelo, XmlElement arq, int modo) {
		for (XmlElement filho : modelo.getChildren()) {
			String tag = filho.getName();
			if (!filho.getChildren().isEmpty()) {
				percorrer(filho, arq == null ? null : arq.getChild(tag), modo);
				continue;
			}
			Tags grupo = grupos.get(modelo.getName());
			if (modo == DECLARAR) {
				if (grupo instanceof GrupoTags) {
					((GrupoTags) grupo).declararTag(tag);
				}
			} else if (modo == GRAVAR) {
				filho.setText(String.valueOf(grupo.pesquisarTag(tag)));
			} else {
				String valor = arq == null ? null : arq.getChildText(tag);
				try {
					grupo.inserirTag(tag, valor == null ? "" : valor);
				} catch (TelleviaException e) {
					// valor recusado pelo grupo: fica o anterior
				}
			}
		}
	}

	private static File arquivo(Context context) {
		return Build.VERSION.SDK_INT >= 30
				? new File(context.getExternalFilesDir(null).getPath() + "//IT4R", ARQUIVO)
				: new File(Environment.getExternalStorageDirectory(), ARQUIVO);
	}

	/**
	 * Grupo (pai direto da tag) pelo nome, como em CONFIGURACAO, ENDEREMIT, ICMS00 ou SP.
	 */
	public static Tags escolherObj(String grupo) {
		Tags obj = grupos.get(grupo);
		if (obj == null) {
			throw new TelleviaException(-99, "Grupo nao encontrado: <" + grupo + ">");
		}
		return obj;
	}

	/**
	 * Passa os valores do arquivo para os grupos. O arquivo so e lido de novo quando mudou desde a
	 * ultima leitura ou gravacao, assim valores alterados sem persistir continuam valendo.
	 */
	public static synchronized void lerXmlAuxiliar(Context context) {
		File arq = arquivo(context);
		if (arq.equals(lido) && arq.lastModified() == lidoEm && arq.length() == lidoTamanho) {
			return;
		}
		try {
			percorrer(esquema, new XmlDocumentBuilder().parse(arq).getRoot(), LER);
		} catch (Exception e) {
			throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro: ")));
		}
		marcarLido(arq);
	}

	private static void marcarLido(File arq) {
		lido = arq;
		lidoEm = arq.lastModified();
		lidoTamanho = arq.length();
	}

	/**
	 * Com persistir, grava no arquivo os valores dos grupos; sem, eles ficam apenas em memoria ate
	 * a proxima gravacao.
	 */
	public static synchronized void registrarInfoXmlAuxiliar(boolean persistir, Context context) {
		if (!persistir) {
			return;
		}
		XmlElement raiz = esquema.wrapAsDocument();
		percorrer(raiz, null, GRAVAR);
		Utils.gravarArquivoXml(raiz, ARQUIVO, context);
		marcarLido(arquivo(context));
	}

	/**
	 * Quando o arquivo nao existe ou nao pode ser lido, grava um novo com os valores iniciais de
	 * GNE_Framework.xml (recurso ao lado desta classe).
	 */
	public void GerarXmlAuxiliar(Context context) {
		try {
			lerXmlAuxiliar(context);
		} catch (TelleviaException e) {
			synchronized (Op_XmlAuxiliar.class) {
				try (Reader padrao = new InputStreamReader(Op_XmlAuxiliar.class.getResourceAsStream(ARQUIVO), "UTF-8")) {
					percorrer(esquema, new XmlDocumentBuilder().parse(padrao).getRoot(), LER);
				} catch (Exception ex) {
					throw new TelleviaException(ExceptionMessageFormatter.format(ex, new StringBuilder("Erro: ")));
				}
				registrarInfoXmlAuxiliar(true, context);
			}
		}
	}

	/**
	 * StatusPermitidos e uma lista de codigos separados por virgula; o EstadoCFe atual tem de ser
	 * um deles.
	 */
	public void maquinaStatus(String StatusPermitidos) {
		String estadoCfe = o_c.getEstadoCFe();
		String status = "";

		switch (Integer.parseInt(estadoCfe)) {
		case 0:
			status = "NFC-e em estado inativo";
			break;
		case 1:
			status = "NFC-e aberta";
			break;
		case 2:
			status = "NFC-e em estado de venda";
			break;
		case 3:
			status = "NFC-e em estado de totalizacao";
			break;
		case 4:
			status = "NFC-e em estado de pagamento";
			break;
		case 5:
			status = "NFC-e encerrada";
			break;
		case 6:
			status = "NFC-e em estado de cancelamento";
			break;
		default:
			break;
		}
		for (String permitido : StatusPermitidos.split(",")) {
			if (permitido.equals(estadoCfe)) {
				return;
			}
		}
		throw new TelleviaException("Status atual - " + status);
	}

	/**
	 * Chave de acesso de 44 digitos: cUF, AAMM, CNPJ do emitente, modelo, serie, nNF, tpEmis, cNF e
	 * o digito verificador (modulo 11).
	 */
	public String gerarChaveAcesso(Context context) {
		lerXmlAuxiliar(context);
		Tags ide = escolherObj("IDE");
		String chave = digitos(ide, "cUF", 2) + new SimpleDateFormat("yyMM").format(new Date())
				+ digitos(o_em, "CNPJ", 14) + digitos(ide, "Mod", 2) + digitos(ide, "Serie", 3)
				+ digitos(ide, "nNF", 9) + digitos(ide, "tpEmis", 1) + digitos(ide, "cNF", 8);
		int soma = 0;
		for (int i = chave.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (chave.charAt(i) - '0') * peso;
		}
		int dv = 11 - soma % 11;
		return chave + (dv >= 10 ? 0 : dv);
	}

	/** Valor da tag com apenas os digitos, completado com zeros a esquerda ate o tamanho. */
	private static String digitos(Tags grupo, String tag, int tamanho) {
		StringBuilder sb = new StringBuilder(String.valueOf(grupo.pesquisarTag(tag)).replaceAll("\\D", ""));
		while (sb.length() < tamanho) {
			sb.insert(0, '0');
		}
		return sb.substring(sb.length() - tamanho);
	}
}
