package br.com.tellevia.framework.mobile.gne;

/** Grupo de tags de um XML de configuracao: grava e le o valor de cada tag pelo nome. */
public abstract class Tags {

    public abstract void inserirTag(String tag, String valor);

    public abstract char[] pesquisarTag(String tag);
}
