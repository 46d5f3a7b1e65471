package br.com.tellevia.framework.mobile.sat.elementosCFe;

import annotations.ElementOrder;
import annotations.ErrorMessageBuilder;
import annotations.LogMessageBuilder;

/**
 * Grupo dest: 11 digitos vao em CPF, os demais em CNPJ. Consumidor nao identificado (documento
 * vazio) gera o grupo vazio.
 */
@LogMessageBuilder
@ElementOrder(elements = {"CNPJ", "CPF", "xNome"})
public class Dest {
    @ErrorMessageBuilder
    private String CNPJ;
    @ErrorMessageBuilder
    private String CPF;
    @ErrorMessageBuilder
    private String xNome;

    public Dest(String cpfCnpj, String xNome) {
        cpfCnpj = opcional(cpfCnpj);
        if (cpfCnpj != null && cpfCnpj.length() == 11)
            CPF = cpfCnpj;
        else
            CNPJ = cpfCnpj;
        this.xNome = opcional(xNome);
    }

    // Texto vazio vira null, para a tag opcional nao ser escrita.
    static String opcional(String valor) {
        return valor == null || valor.isEmpty() ? null : valor;
    }
}
