// Stands in for the PDF library's QR barcode (BarcodeQRCode): ZXing encodes the text, and the
// modules (one point each, 4-module quiet zone) become an 8-bit grey OpenPDF image.
package pdfwriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import pdf.DocumentException;
import pdf.Image;

public class QrCodeBuilder {
    private final String texto;

    public QrCodeBuilder(String text) {
        texto = text;
    }

    public Image build() throws DocumentException {
        try {
            BitMatrix m = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 0, 0);
            byte[] pixels = new byte[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    pixels[y * m.getWidth() + x] = (byte) (m.get(x, y) ? 0 : 255);
            return new Image(com.lowagie.text.Image.getInstance(m.getWidth(), m.getHeight(), 1, 8, pixels));
        } catch (WriterException | com.lowagie.text.BadElementException e) {
            throw new DocumentException(e);
        }
    }
}
