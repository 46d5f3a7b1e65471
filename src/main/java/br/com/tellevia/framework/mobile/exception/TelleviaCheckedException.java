package br.com.tellevia.framework.mobile.exception;

/**
 * Erro de validacao do CF-e montado item a item (SatNativo, elementosCFe, impostos).
 * Nao e parente de TelleviaException: quem chama captura as duas, em qualquer ordem.
 */
public class TelleviaCheckedException extends RuntimeException {

    private final int code;

    public TelleviaCheckedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public TelleviaCheckedException() {
        this(-99, "Erro no CF-e");
    }

    public int getCode() {
        return code;
    }
}
