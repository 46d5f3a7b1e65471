// Stands in for the mail library's Session (JavaMail, android-mail); h is the shared default session.
package a1;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

public class p_2 {
    public static p_2 h;

    public final Session sessao;

    public p_2(Properties props) {
        sessao = Session.getInstance(props);
    }

    public Properties f() {
        return sessao.getProperties();
    }

    public Transporte b() throws f_2 {
        try {
            return new Transporte(sessao.getTransport());
        } catch (MessagingException e) {
            throw new f_2(e);
        }
    }

    // The session's transport (JavaMail Transport); a(port, host, user, password) = connect.
    public static class Transporte {
        private final Transport transport;

        Transporte(Transport transport) {
            this.transport = transport;
        }

        public void a(int port, String host, String user, String password) throws f_2 {
            try {
                transport.connect(host, port, user, password);
            } catch (MessagingException e) {
                throw new f_2(e);
            }
        }

        // Sends the message to its recipients and closes the connection.
        public void a(b1.g_2 message) throws f_2 {
            try {
                message.mensagem.saveChanges();
                transport.sendMessage(message.mensagem, message.mensagem.getAllRecipients());
                transport.close();
            } catch (MessagingException e) {
                throw new f_2(e);
            }
        }
    }
}
