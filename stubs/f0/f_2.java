// Stands in for an unknown third-party converter of the QR-code text; c holds the result
// (the text unchanged: the library's transformation is not known).
package f0;

public class f_2 {
    public String c;

    public f_2 a(d_2 fonte) {
        c = fonte.a();
        return this;
    }
}
