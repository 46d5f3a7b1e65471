// Stands in for the mail library's MimeUtility (JavaMail): header text encoding and folding.
package b1;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

public class i_2 {
    public static String a(String text, boolean encodingWord) throws UnsupportedEncodingException {
        return encodingWord ? MimeUtility.encodeWord(text) : MimeUtility.encodeText(text);
    }

    public static String b(String text) {
        return MimeUtility.fold(9, text);
    }
}
