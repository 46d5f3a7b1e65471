// Stands in for an unknown third-party source object around the QR-code text. The library's
// transformation is not known: the text is handed on unchanged (identity, a guess).
package f0;

import g0.a_2;

public class d_2 {
    private final String texto;

    public d_2(a_2<String> fonte) {
        texto = fonte.valor;
    }

    public String a() {
        return texto;
    }
}
