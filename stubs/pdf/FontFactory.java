// Stands in for the PDF library's FontFactory; hands the lookup to OpenPDF's.
package pdf;

import java.awt.Color;

public class FontFactory {
    public static final String ENCODING = com.lowagie.text.FontFactory.defaultEncoding;

    public static Font getFont(String name, String encoding, boolean embedded, float size, int style, Color color) {
        return new Font(com.lowagie.text.FontFactory.getFont(name, encoding, embedded, size, style, color));
    }
}
