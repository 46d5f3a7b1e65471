package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

import java.util.LinkedHashMap;

/**
 * Grupo de tags do arquivo FRAMEWORKGNE. Cada valor fica guardado pelo nome da tag no arquivo; as
 * tags do grupo sao declaradas a partir da arvore de ElementosXmlAuxiliar, e inserirTag/pesquisarTag
 * aceitam apenas essas (sensivel a maiusculas).
 */
public class GrupoTags extends Tags {

	private final LinkedHashMap<String, String> valores = new LinkedHashMap<>();
	private final String grupo;

	public GrupoTags(String grupo) {
		this.grupo = grupo;
	}

	public void declararTag(String tag) {
		if (!valores.containsKey(tag)) {
			valores.put(tag, "");
		}
	}

	protected String valor(String tag) {
		String str = valores.get(tag);
		return str == null ? "" : str;
	}

	protected void valor(String tag, String valor) {
		valores.put(tag, valor);
	}

	@Override
	public void inserirTag(String tag, String valor) {
		if (!valores.containsKey(tag)) {
			throw new TelleviaException(-99, "Tag nao encontrada em <" + grupo + ">");
		}
		valores.put(tag, valor);
	}

	@Override
	public char[] pesquisarTag(String tag) {
		if (!valores.containsKey(tag)) {
			throw new TelleviaException("Tag nao encontrada em <" + grupo + ">");
		}
		return valor(tag).toCharArray();
	}
}
