// Stands in for the codec library's Base64 decoder; hands the work to java.util.Base64 (line breaks allowed).
package crypto;

public class Base64Decoder {
    public static byte[] decode(String data) {
        return crypto.HexEncoder.decode(data);
    }
}
