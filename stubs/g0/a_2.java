// Stands in for an unknown third-party value holder around the QR-code text (only its value is used).
package g0;

public class a_2<T> {
    public final T valor;

    public a_2(T valor) {
        this.valor = valor;
    }
}
