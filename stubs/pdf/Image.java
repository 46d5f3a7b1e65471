// Stands in for the PDF library's Image; alignment (OpenPDF Image.LEFT/MIDDLE/RIGHT) is applied when added.
package pdf;

public class Image implements Element {
    public int alignment;

    private final com.lowagie.text.Image imagem;

    public Image(com.lowagie.text.Image imagem) {
        this.imagem = imagem;
        alignment = imagem.getAlignment();
    }

    @Override
    public com.lowagie.text.Element paraPdf() {
        imagem.setAlignment(alignment);
        return imagem;
    }
}
