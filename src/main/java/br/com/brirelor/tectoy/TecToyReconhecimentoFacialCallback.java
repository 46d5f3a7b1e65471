/*
 * Reports a face recognition outcome: matched name and id, or error text.
 */
package br.com.brirelor.tectoy;

public interface TecToyReconhecimentoFacialCallback {
    void retoroSucesso(String nome, String id);
    void retoroErro(String erro);
}
