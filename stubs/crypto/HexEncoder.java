// Stands in for the codec library's Base64 codec (the name says hex; every caller carries Base64:
// SAT reply field 6, DocXMLBase64, the NF-e digest and hashCSRT); hands the work to java.util.Base64.
package crypto;

import java.util.Base64;

public class HexEncoder {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64.getMimeDecoder().decode(data.trim());
    }
}
