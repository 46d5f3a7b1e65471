/*
 * Holds the five top-level groups of the SAT configuration and reads or changes any String leaf by
 * a backslash-separated path, matching each segment to a field name ignoring case through campo.
 * The constructor and completaXml make sure every group exists, creating missing ones and letting
 * existing ones fill their own defaults. Both RegRetornarValor_SAT and RegAlterarValor_SAT use
 * grupo to walk to the leaf's parent. Only the change writes to storage, by handing the whole
 * object to PersistenciaXML.grava after the field is set.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.PersistenciaXML;

import java.lang.reflect.Field;

import r1.b_2;
import r1.d_2;
import r1.m_2;

/**
 * Configuracao do SAT nativo (SAT_Framework.xml). As chaves sao caminhos separados por '\' pelos
 * nomes dos campos, sem diferenca de maiusculas: "EMIT\CNPJ", "IMPOSTO\PIS\PISALIQ\pPIS".
 */
@b_2
@m_2(
        elements = {
                "CONFIGURACAO", "IDENTIFICACAO_CFE", "EMIT", "PROD", "IMPOSTO"
        })
public class SAT_Framework_XML {

    @d_2
    private Configuracao CONFIGURACAO;

    @d_2
    private IdentificacaoCFe IDENTIFICACAO_CFE;

    @d_2
    private Emit EMIT;

    @d_2
    private Prod PROD;

    @d_2
    private Imposto IMPOSTO;

    public SAT_Framework_XML() {
        completaXml();
    }

    // Cria os grupos que faltam e completa os existentes.
    public void completaXml() {
        if (CONFIGURACAO == null) CONFIGURACAO = new Configuracao(); else CONFIGURACAO.completaXml();
        if (IDENTIFICACAO_CFE == null) IDENTIFICACAO_CFE = new IdentificacaoCFe(); else IDENTIFICACAO_CFE.completaXml();
        if (EMIT == null) EMIT = new Emit(); else EMIT.completaXml();
        if (PROD == null) PROD = new Prod(); else PROD.completaXml();
        if (IMPOSTO == null) IMPOSTO = new Imposto(true); else IMPOSTO.completaXml();
    }

    /**
     * Valor da chave. Uma folha inexistente (por exemplo PISST\CST) ou vazia devolve "".
     */
    public String RegRetornarValor_SAT(String chave) throws TelleviaCheckedException {
        // The regex matches one literal backslash, so "EMIT\CNPJ" splits into "EMIT" and "CNPJ".
        String[] partes = chave.split("\\\\");
        Object grupo = grupo(partes);
        // campo returns null for an unknown leaf name, and that null becomes an empty result below
        // rather than an error.
        Field folha = campo(grupo.getClass(), partes[partes.length - 1]);
        try {
            Object valor = folha == null ? null : folha.get(grupo);
            return valor == null ? "" : valor.toString();
        } catch (IllegalAccessException e) {
            throw new TelleviaCheckedException(-99, e.getMessage());
        }
    }

    public void RegAlterarValor_SAT(String chave, String valor) throws TelleviaCheckedException {
        String[] partes = chave.split("\\\\");
        Object grupo = grupo(partes);
        Field folha = campo(grupo.getClass(), partes[partes.length - 1]);
        // Only String leaves can be set, so "IMPOSTO\PIS", which ends at a group, is rejected like
        // an unknown name.
        if (folha == null || folha.getType() != String.class)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Chave invalida [ " + chave + " ]");
        try {
            folha.set(grupo, valor);
        } catch (IllegalAccessException e) {
            throw new TelleviaCheckedException(-99, e.getMessage());
        }
        // The whole configuration is written after each change; if the set fails, the exception
        // comes first and nothing is written.
        PersistenciaXML.grava(this);
    }

    // Percorre os grupos do caminho ate o pai da folha.
    private Object grupo(String[] partes) throws TelleviaCheckedException {
        Object grupo = this;
        try {
            // For "IMPOSTO\PIS\PISALIQ\pPIS" the loop reads IMPOSTO, then PIS, then PISALIQ, and
            // stops before the leaf.
            for (int i = 0; i < partes.length - 1; i++)
                grupo = campo(grupo.getClass(), partes[i]).get(grupo);
        } catch (Exception e) {
            // An unknown segment makes campo return null and the next get throw, which lands here
            // and gets the same invalid-key error as a null group.
            grupo = null;
        }
        // A one-part key has no parent group, so it is rejected even though the loop left grupo as
        // this object.
        if (grupo == null || partes.length < 2)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Chave invalida [ " + String.join("\\", partes) + " ]");
        return grupo;
    }

    /** Campo da classe (ou de suas superclasses) com o nome dado, sem diferenca de maiusculas. */
    static Field campo(Class<?> classe, String nome) {
        // Subclass fields are searched before superclass fields, and the first name matching
        // without case wins, so two names that differ only in case resolve to whichever
        // getDeclaredFields lists first.
        for (Class<?> c = classe; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equalsIgnoreCase(nome)) {
                    // Lets the private fields be read and written both here and by GrupoTags.
                    f.setAccessible(true);
                    return f;
                }
        return null;
    }
}
