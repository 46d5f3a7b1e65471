// Stands in for the codec library's Base64 decoder; hands the work to java.util.Base64 (line breaks allowed).
package crypto;

import java.util.Base64;

public class Base64Decoder {
    public static byte[] decode(String data) {
        return Base64.getMimeDecoder().decode(data.trim());
    }
}
