// Stands in for an unknown third-party converter of the QR-code text (shared instance); the
// result's a() gives the text unchanged (the library's transformation is not known).
package f0;

public class a_2 {
    private static final a_2 INSTANCIA = new a_2();

    public static a_2 a() {
        return INSTANCIA;
    }

    public d_2 a(d_2 fonte) {
        return fonte;
    }
}
