// Stands in for the PDF library's Paragraph; alignment (OpenPDF Element.ALIGN_*) is applied when added.
package pdf;

import com.lowagie.text.Paragraph;

public class TextParagraph implements Element {
    public int alignment = com.lowagie.text.Element.ALIGN_UNDEFINED;

    private final Paragraph paragrafo;

    public TextParagraph(String text, Font font) {
        paragrafo = new Paragraph(text, font.fonte);
    }

    public TextParagraph(float leading) {
        paragrafo = new Paragraph(leading);
    }

    public boolean isEmpty() {
        return paragrafo.isEmpty();
    }

    @Override
    public com.lowagie.text.Element paraPdf() {
        paragrafo.setAlignment(alignment);
        return paragrafo;
    }
}
