package br.com.tellevia.framework.mobile.gne;

/** Inicia a linha "tag" + separador, para o valor ser acrescentado. */
public final class TagOpener {

    public static StringBuilder open(String a, String b) {
        return StringBuilderAppender.append(a, b);
    }
}
