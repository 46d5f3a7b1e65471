/*
 * Issues a note, points the e-mail settings at a GreenMail SMTP server on the loopback, and sends
 * the note notice. It then checks the single received message: its recipient, subject and body.
 * The server is stopped in finally even when a check fails.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NFC-e notice by e-mail, received by a loopback SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class NFCeEmailTest extends VendaNFCe {

    @Test
    public void avisoChegaAoServidorSmtp() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // This account matches the Conta and Senha values written below.
        smtp.setUser("loja@teste.local", "segredo");
        smtp.start();
        try {
            assertEquals(1, venda());
            // The port is read back from the started server, since the setup asked for port 0.
            String[] cfg = {"ServidorSMTP", "127.0.0.1", "Porta", String.valueOf(smtp.getSmtp().getPort()),
                "Conta", "loja@teste.local", "Senha", "segredo"};
            for (int i = 0; i < cfg.length; i += 2) {
                tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\" + cfg[i], cfg[i + 1]);
            }
            assertEquals(-99, tm.tEnviarEmail_NFCe("a@b.c"));
            assertEquals(1, tm.tEnviarEmail_NFCe("cliente@teste.local"));
            // Waits up to 5000 ms for exactly one incoming message before reading it.
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            MimeMessage m = smtp.getReceivedMessages()[0];
            assertEquals("cliente@teste.local", m.getAllRecipients()[0].toString());
            assertEquals("NFC-e Tellevia", m.getSubject());
            String corpo = GreenMailUtil.getBody(m);
            // The CRLF after "Numero da nota: 1" keeps the check from passing on a number such as
            // 10.
            assertTrue(corpo, corpo.contains("LOJA TESTE") && corpo.contains("Valor: 10.00") && corpo.contains("Numero da nota: 1\r\n"));
        } finally {
            smtp.stop();
        }
    }
}
