/*
 * Gives each configuration group access to its fields by tag name through reflection. inserirTag
 * and pesquisarTag both find the field with SAT_Framework_XML.campo, which matches the tag against
 * field names ignoring case, then write or read it on this object.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

import java.lang.reflect.Field;

/**
 * Grupo do SAT_Framework.xml lido e gravado pelo nome da tag, que e' o nome do campo (sem
 * diferenca de maiusculas).
 */
public abstract class GrupoTags extends Tags {

    @Override
    public void inserirTag(String tag, String valor) {
        Field campo = SAT_Framework_XML.campo(getClass(), tag);
        // Unlike in pesquisarTag, the exception here carries the code -99.
        if (campo == null)
            throw new TelleviaException(-99, "Tag nao encontrada em <" + getClass().getSimpleName() + ">");
        try {
            campo.set(this, valor);
        } catch (IllegalAccessException e) {
            throw new TelleviaException(-99, e.getMessage());
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        Field campo = SAT_Framework_XML.campo(getClass(), tag);
        if (campo == null)
            throw new TelleviaException("Tag nao encontrada em <" + getClass().getSimpleName() + ">");
        try {
            Object valor = campo.get(this);
            // A null field gives an empty array, not null; any other value is turned to chars
            // through toString.
            return valor == null ? new char[0] : valor.toString().toCharArray();
        } catch (IllegalAccessException e) {
            throw new TelleviaException(e.getMessage());
        }
    }
}
