package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.gne.nfce.xml.Xml_ElementosEnvioNFCe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Estado da NFC-e em andamento, uma linha por registro, gravado em Persistencia.txt. A linha comeca
 * pela chave: o grupo ("01" ide/emit/dest, "03" total, "04" transp, "06" infAdic) ou o grupo e a
 * sequencia de 3 digitos ("02" itens, "05" pagamentos), separados por D_PIPE, seguida do XML.
 */
public class PersistenciaAuxiliar extends Utils {

	private static final ArrayList<String> linhas = new ArrayList<>();
	/** Um unico gerador: fnGerarTotal guarda valores que fnGerarEncerramento usa depois. */
	private static final Xml_ElementosEnvioNFCe xmlEnvio = new Xml_ElementosEnvioNFCe();
	private static Context contexto;

	private static String chave(String grupo, String seq) {
		if (seq == null || seq.isEmpty()) {
			return grupo;
		}
		return grupo + D_PIPE + (seq.matches("\\d+") ? String.format("%03d", Integer.parseInt(seq)) : seq);
	}

	/** Posicao da linha com a chave, recarregando o arquivo quando a memoria esta vazia. */
	private static int posicao(String chave) {
		if (linhas.isEmpty() && contexto != null) {
			try {
				xmlEnvio.lerPersistenciaPorLinha(linhas, contexto);
			} catch (Exception e) {
				linhas.clear();
			}
		}
		for (int i = 0; i < linhas.size(); i++) {
			if (linhas.get(i).startsWith(chave + D_PIPE)) {
				return i;
			}
		}
		return -1;
	}

	private static void gravarLinha(String chave, String linha) {
		int i = posicao(chave);
		if (i < 0) {
			linhas.add(linha);
		} else {
			linhas.set(i, linha);
		}
	}

	/** Gera o XML do grupo tipo (1 a 6) a partir dos dados "nome" + D_CERQUILHA + valor e o grava. */
	public int fnGerarPersistencia(String[] dados, int tipo, Context context) {
		contexto = context;
		String chave;
		String xml;
		switch (tipo) {
		case 1:
			chave = "01";
			xml = xmlEnvio.fnGerarIde(context) + xmlEnvio.fnGerarEmit(context) + xmlEnvio.fnGerarDest(dados);
			break;
		case 2:
			xmlEnvio.fnIncrementarContadorItens();
			fnIncrementarTotalItens();
			chave = "02" + D_PIPE + xmlEnvio.getContadorItens2String();
			xml = xmlEnvio.fnGerarDet(dados, context);
			break;
		case 3:
			chave = "03";
			xml = xmlEnvio.fnGerarTotal(dados, context);
			break;
		case 4:
			chave = "04";
			xml = xmlEnvio.fnGerarTransp(dados, context);
			break;
		case 5:
			xmlEnvio.fnIncrementarContadorPagamentos();
			chave = "05" + D_PIPE + xmlEnvio.getContadorPagamento2String();
			xml = xmlEnvio.fnGerarPag(dados, context);
			break;
		case 6:
			chave = "06";
			xml = xmlEnvio.fnGerarInfIntermed(context) + xmlEnvio.fnGerarEncerramento(dados, context)
					+ xmlEnvio.fnGerarInfRespTec(context);
			break;
		default:
			return -1;
		}
		return fnGravarPersistencia(chave, chave + D_PIPE + xml, context);
	}

	/** Grava (ou troca) a linha da chave e atualiza o arquivo. */
	public int fnGravarPersistencia(String chave, String linha, Context context) {
		gravarLinha(chave, linha);
		return fnAtualizarPersistencia(context);
	}

	/** Grava todas as linhas em Persistencia.txt. */
	public int fnAtualizarPersistencia(Context context) {
		contexto = context;
		gerarArquivoBytes(String.join("\n", linhas).getBytes(StandardCharsets.UTF_8), "Persistencia.txt", context);
		return 1;
	}

	/** Linha inteira (com a chave), ou "" quando nao existe. */
	public String fnRetornarLinhaPersistencia(String grupo, String seq) {
		int i = posicao(chave(grupo, seq));
		return i < 0 ? "" : linhas.get(i);
	}

	public String fnRetornarValorPersistencia(String grupo, String seq, String tag) {
		return fnRetornarValorTagXML(fnRetornarLinhaPersistencia(grupo, seq), tag);
	}

	/** Troca o conteudo da primeira tag da linha; -1 quando a linha ou a tag nao existem. */
	public int fnAlterarValorPersistencia(String grupo, String seq, String tag, String valor) {
		int i = posicao(chave(grupo, seq));
		if (i < 0 || !linhas.get(i).contains("<" + tag + ">") || !linhas.get(i).contains("</" + tag + ">")) {
			return -1;
		}
		linhas.set(i, fnAlterarValorTagXML(linhas.get(i), tag, valor));
		return 1;
	}

	/** Troca a linha inteira; novaLinha ja traz a chave. */
	public int fnAlterarLinhaPersistencia(String grupo, String seq, String novaLinha) {
		int i = posicao(chave(grupo, seq));
		if (i < 0) {
			return -1;
		}
		linhas.set(i, novaLinha);
		return 1;
	}

	/** Retira a tag (com o conteudo) da linha. */
	public int fnRemoverValorPersistencia(String grupo, String seq, String tag) {
		int i = posicao(chave(grupo, seq));
		if (i < 0 || !linhas.get(i).contains("</" + tag + ">")) {
			return -1;
		}
		String linha = linhas.get(i);
		linhas.set(i, linha.replace("<" + tag + ">" + fnRetornarValorTagXML(linha, tag) + "</" + tag + ">", ""));
		return 1;
	}

	public int fnRemoverLinhaPersistencia(String grupo, String seq) {
		int i = posicao(chave(grupo, seq));
		if (i < 0) {
			return -1;
		}
		linhas.remove(i);
		if (grupo.equals("02")) {
			fnSubtrairTotalItens();
		}
		return 1;
	}

	public void fnApagaArquivoPersistencia() {
		if (contexto == null) {
			return;
		}
		File arquivo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				? new File(contexto.getExternalFilesDir(null).getPath() + "//IT4R", "Persistencia.txt")
				: new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
		arquivo.delete();
	}

	/** Descarta o que nao foi gravado: a memoria volta a ser lida do arquivo. */
	public void fnDescartarAlteracoes() {
		linhas.clear();
	}

	/** Esvazia a memoria, e com ela a contagem de itens da nota. */
	public void fnZerarPersistenciaMemoria() {
		linhas.clear();
		while (getTotalItens() > 0) {
			fnSubtrairTotalItens();
		}
	}
}
