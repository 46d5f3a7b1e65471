package br.com.brirelor.tectoy;

/**
 * Erro das funções TecToy: código negativo (-5xx) e mensagem.
 */
public class TecToyException extends RuntimeException {
    private final int codigo;

    public TecToyException(int codigo, String msg) {
        super(msg);
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
