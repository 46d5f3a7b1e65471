package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GrupoTags;

/**
 * Grupo de tags do GSE_Framework.xml: cada valor fica guardado pelo nome da tag no arquivo, e
 * inserirTag/pesquisarTag aceitam apenas os nomes do grupo (sensivel a maiusculas).
 */
abstract class TagsNfse extends GrupoTags {

	TagsNfse(String grupo, String... tags) {
		super(grupo);
		for (String tag : tags) {
			declararTag(tag);
		}
	}
}
