package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

import java.util.LinkedHashMap;

/**
 * Grupo de tags do GSE_Framework.xml. Cada valor fica guardado pelo nome da tag no arquivo, e
 * inserirTag/pesquisarTag aceitam apenas os nomes do grupo (sensivel a maiusculas).
 */
abstract class TagsNfse extends Tags {

	private final LinkedHashMap<String, String> valores = new LinkedHashMap<>();
	private final String grupo;

	TagsNfse(String grupo, String... tags) {
		this.grupo = grupo;
		for (String tag : tags) {
			valores.put(tag, "");
		}
	}

	String valor(String tag) {
		return valores.get(tag);
	}

	void valor(String tag, String valor) {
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
		String str = valores.get(tag);
		return (str == null ? "" : str).toCharArray();
	}
}
