package br.com.tellevia.framework.mobile.gne;

/** Inicia a linha "tag" + separador, para o valor ser acrescentado. */
public final class TagPrefixBuilder {

    public static StringBuilder create(String a, String b) {
        return StringBuilderAppender.append(a, b);
    }
}
