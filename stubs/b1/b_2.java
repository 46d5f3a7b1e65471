// Stands in for the mail library's InternetAddress (JavaMail).
package b1;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import a1.f_2;

public class b_2 {
    final InternetAddress endereco;

    public b_2(String address) throws f_2 {
        try {
            endereco = new InternetAddress(address);
        } catch (AddressException e) {
            throw new f_2(e);
        }
    }

    @Override
    public String toString() {
        return endereco.toString();
    }
}
