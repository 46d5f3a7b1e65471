// Stands in for the codec library's Base64 decoder (the name says hex; its caller decodes the
// web service's DocXMLBase64); hands the work to java.util.Base64.
package codec;

public class HexEncoder {
    public static byte[] decode(String data) {
        return crypto.HexEncoder.decode(data);
    }
}
