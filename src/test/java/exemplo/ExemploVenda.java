/*
 * Runs a whole NFC-e sale end to end. It starts a local fiscal server and a network printer,
 * points RedeDispositivo at the server, and builds a facade whose SOCKET section targets the
 * printer. It then stores configuration values; opens, sells, totals, pays and closes the coupon;
 * and queries the result. Each step prints its return code instead of asserting, so the test fails
 * only on an exception.
 */
package exemplo;

import android.content.Context;
import br.com.tellevia.framework.mobile.TelleviaMobile;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import printer.ImpressoraRede;
import rede.RedeDispositivo;
import servidorfiscal.ServidorFiscal;

/**
 * The README's example: an app (Robolectric plays it) sells two items on an NFC-e and prints the receipt.
 * Run it with: mvn -B test -Dtest=ExemploVenda
 */
@RunWith(RobolectricTestRunner.class)
public class ExemploVenda {

    @Test
    public void vender() throws Exception {
        // Fixes the default time zone so that dates and times formatted during the sale do not
        // depend on the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        ServidorFiscal servidor = new ServidorFiscal();
        ImpressoraRede impressora = new ImpressoraRede();
        // Directs the network layer to the fiscal server's local port before the facade is
        // created.
        RedeDispositivo.instalar("127.0.0.1:" + servidor.getPorta());
        Context context = RuntimeEnvironment.getApplication();

        TelleviaMobile tm = TelleviaMobile.inicializar(context,
                "@FRAMEWORK(TRATAEXCECAO=FALSE)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPorta() + ")");
        // Alternating key and value pairs, with keys as backslash paths. The array length must
        // stay even, or config[i + 1] throws ArrayIndexOutOfBoundsException.
        String[] config = {"CONFIGURACAO\\EnderecoServidor", servidor.getEndereco(),
            "CONFIGURACAO\\EmpPK", "pk", "CONFIGURACAO\\EmpCK", "ck", "CONFIGURACAO\\EmpCO", "co",
            "CONFIGURACAO\\IdToken", "1", "CONFIGURACAO\\Token", "TK",
            "EMIT\\CNPJ", "11222333000181", "EMIT\\IE", "111111111111", "EMIT\\xNome", "LOJA",
            "EMIT\\ENDEREMIT\\xLgr", "RUA A", "EMIT\\ENDEREMIT\\Nro", "1", "EMIT\\ENDEREMIT\\xBairro", "CENTRO",
            "EMIT\\ENDEREMIT\\cMun", "3550308", "EMIT\\ENDEREMIT\\xMun", "SAO PAULO", "EMIT\\ENDEREMIT\\UF", "SP",
            "EMIT\\ENDEREMIT\\CEP", "01001000", "IDE\\cUF", "35", "IDE\\cMunFG", "3550308", "PROD\\NCM", "21069090",
            "IMPOSTO\\ICMS\\ICMSSN102\\orig", "0", "IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102",
            "IMPOSTO\\PIS\\PISNT\\CST", "07", "IMPOSTO\\COFINS\\COFINSNT\\CST", "07"};
        for (int i = 0; i < config.length; i += 2) {
            System.out.println("RegAlterarValor_NFCe(" + config[i] + ") = " + tm.RegAlterarValor_NFCe(config[i], config[i + 1]));
        }

        System.out.println("aCFAbrir_NFCe = " + tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
        // 2 × 5.00 + 1 × 20.00 = 30.00, the amount passed to the payment call, so the amount paid
        // matches the items sold.
        System.out.println("aCFVender_NFCe = " + tm.aCFVender_NFCe("F", "2", "5.00", "D$", "0", "001", "UN", "CAFE"));
        System.out.println("aCFVender_NFCe = " + tm.aCFVender_NFCe("F", "1", "20.00", "D$", "0", "002", "UN", "BOLO"));
        System.out.println("aCFTotalizar_NFCe = " + tm.aCFTotalizar_NFCe("D$", "0"));
        System.out.println("aCFEfetuarPagamento_NFCe = " + tm.aCFEfetuarPagamento_NFCe("01", "30.00"));
        System.out.println("tCFEncerrar_NFCe = " + tm.tCFEncerrar_NFCe(""));

        // Pairs of query code and label. Each query writes into a 100-char buffer whose unused
        // slots stay '\0', which trim() removes before printing.
        String[] respostas = {"1", "valor total", "3", "chave de acesso", "4", "protocolo de autorizacao"};
        for (int i = 0; i < respostas.length; i += 2) {
            char[] resposta = new char[100];
            int ret = tm.rInfoEstendida_NFCe(respostas[i], resposta);
            System.out.println("rInfoEstendida_NFCe(" + respostas[i] + ") = " + ret + ", " + respostas[i + 1] + ": " + new String(resposta).trim());
        }
        // The byte count received by the printer shows whether the receipt was sent over the
        // SOCKET connection.
        System.out.println("Bytes recebidos pela impressora: " + impressora.getRecebido().length);
        servidor.parar();
        impressora.close();
    }
}
