// Stands in for the mail library's MessagingException (JavaMail); wraps the cause it is given.
package a1;

import javax.mail.MessagingException;

public class f_2 extends MessagingException {
    public f_2(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
