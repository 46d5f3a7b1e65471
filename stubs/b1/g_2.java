// Stands in for the mail library's MimeMessage (JavaMail): headers, one TO recipient, plain text body.
package b1;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import a1.f_2;
import a1.p_2;

public class g_2 {
    public final MimeMessage mensagem;

    public g_2(p_2 session) {
        mensagem = new MimeMessage(session.sessao);
    }

    public void a(String name, String value) throws f_2 {
        try {
            mensagem.setHeader(name, value);
        } catch (MessagingException e) {
            throw new f_2(e);
        }
    }

    /**
     * Always adds a TO recipient, whereas MimeMessage.addRecipient takes the recipient type as an
     * argument.
     */
    public void a(b_2 address) throws f_2 {
        try {
            mensagem.addRecipient(Message.RecipientType.TO, address.endereco);
        } catch (MessagingException e) {
            throw new f_2(e);
        }
    }

    public void d(String text) throws f_2 {
        try {
            mensagem.setText(text);
        } catch (MessagingException e) {
            throw new f_2(e);
        }
    }
}
