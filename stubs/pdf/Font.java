// Stands in for the PDF library's Font; wraps an OpenPDF Font.
package pdf;

public class Font {
    final com.lowagie.text.Font fonte;

    Font(com.lowagie.text.Font fonte) {
        this.fonte = fonte;
    }
}
