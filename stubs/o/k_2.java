// Stands in for the PDF library's DocumentException (OpenPDF's).
package o;

public class k_2 extends com.lowagie.text.DocumentException {
    public k_2(Exception cause) {
        super(cause);
    }
}
