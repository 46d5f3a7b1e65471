// Stands in for the PDF library's FontFactory (OpenPDF's): b = default encoding, a(..) = getFont.
package o;

import com.lowagie.text.FontFactory;

public class o_2 {
    public static String b = FontFactory.defaultEncoding;

    public static n_2 a(String name, String encoding, boolean embedded, float size, int style, e_2 color) {
        return new n_2(FontFactory.getFont(name, encoding, embedded, size, style, color));
    }
}
