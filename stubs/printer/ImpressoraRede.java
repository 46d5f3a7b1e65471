// Stands in for a network receipt printer (raw TCP): it keeps every byte it receives and answers
// the status, "FS" frame and barcode requests the framework reads, computed from each command.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Loopback listener on 127.0.0.1. Connections are served one after another (over a socket the
 * framework opens a new one for every send and every read). A command is what arrives on a
 * connection until 100 ms of silence or its end; its reply is written on that connection and kept
 * for the next one: if that one stays silent for 100 ms (opened only to read), it gets the reply;
 * if it starts with data, the reply is dropped.
 */
public class ImpressoraRede implements Closeable {

    public static final int PAPEL_OK = 0;
    public static final int PAPEL_POUCO = 1;
    public static final int PAPEL_SEM = 2;

    private final ServerSocket servidor;
    private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
    private volatile int papel = PAPEL_OK;
    private byte[] pendente;

    /** Escuta numa porta livre (veja getPorta). */
    public ImpressoraRede() throws IOException {
        servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread atendimento = new Thread(this::atender, "impressora-rede");
        atendimento.setDaemon(true);
        atendimento.start();
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    public void setPapel(int papel) {
        this.papel = papel;
    }

    public synchronized byte[] getRecebido() {
        return recebido.toByteArray();
    }

    /** Bytes recebidos lidos como ISO-8859-1. */
    public String getTexto() {
        return new String(getRecebido(), StandardCharsets.ISO_8859_1);
    }

    /** Espera ate o texto recebido conter trecho (ou o prazo acabar) e o devolve. */
    public String aguardarTexto(String trecho, long prazoMs) throws InterruptedException {
        long fim = System.currentTimeMillis() + prazoMs;
        while (!getTexto().contains(trecho) && System.currentTimeMillis() < fim) {
            Thread.sleep(20);
        }
        return getTexto();
    }

    @Override
    public void close() throws IOException {
        servidor.close();
    }

    private void atender() {
        while (!servidor.isClosed()) {
            try (Socket conexao = servidor.accept()) {
                conexao.setSoTimeout(100);
                OutputStream saida = conexao.getOutputStream();
                InputStream entrada = conexao.getInputStream();
                ByteArrayOutputStream comando = new ByteArrayOutputStream();
                byte[] bloco = new byte[4096];
                boolean vazia = true;
                while (true) {
                    int lidos;
                    try {
                        lidos = entrada.read(bloco);
                    } catch (SocketTimeoutException e) {
                        if (vazia && pendente != null) {
                            // conexao aberta so para ler: recebe a resposta do comando anterior
                            escrever(saida, pendente);
                            pendente = null;
                        }
                        responder(comando, saida);
                        continue;
                    } catch (IOException e) {
                        lidos = -1;
                    }
                    if (lidos < 0) {
                        break;
                    }
                    if (vazia) {
                        vazia = false;
                        pendente = null; // um novo comando descarta a resposta nao lida
                    }
                    synchronized (this) {
                        recebido.write(bloco, 0, lidos);
                    }
                    comando.write(bloco, 0, lidos);
                }
                responder(comando, saida);
            } catch (IOException e) {
                // servidor fechado
            }
        }
    }

    private void responder(ByteArrayOutputStream comando, OutputStream saida) {
        if (comando.size() == 0) {
            return;
        }
        byte[] resposta = resposta(comando.toByteArray());
        comando.reset();
        if (resposta != null) {
            pendente = resposta;
            escrever(saida, resposta);
        }
    }

    private static void escrever(OutputStream saida, byte[] dados) {
        try {
            saida.write(dados);
            saida.flush();
        } catch (IOException e) {
            // o cliente ja fechou esta conexao: a resposta segue na proxima
        }
    }

    private byte[] resposta(byte[] recebidos) {
        int n = recebidos.length;
        if (recebidos[n - 1] == '\n') {
            n--; // o envio de texto acrescenta uma quebra de linha
        }
        if (n == 1 && recebidos[0] == 0x05) {
            // ENQ: bit 5 pouco papel, bit 6 sem papel (bit 0, ocupada, e bit 3, fora de linha, nunca)
            return new byte[] { (byte) ((papel == PAPEL_POUCO ? 0x20 : 0) | (papel == PAPEL_SEM ? 0x40 : 0)) };
        }
        if (n == 3 && recebidos[0] == 0x10 && recebidos[1] == 0x04) {
            // DLE EOT n (ESC/POS): 1 = impressora (sempre em linha), 4 = sensor de papel
            int status = 0x12;
            if (recebidos[2] == 4) {
                status |= papel == PAPEL_SEM ? 0x6C : papel == PAPEL_POUCO ? 0x0C : 0;
            }
            return new byte[] { (byte) status };
        }
        if (n == 2 && recebidos[0] == 0x1D && recebidos[1] == 0x06) {
            return respostaFs(0); // fim da compactacao
        }
        if (n >= 6 && recebidos[0] == 0x1C && recebidos[1] >= 'A' && recebidos[1] <= 'Z') {
            // Quadro FS: FS, tipo, comando, argumentos, XOR de tudo, 13 (XOR 0/27/28/29) ou 0, e 0
            int xor = 0;
            for (int i = 0; i < n - 3; i++) {
                xor ^= recebidos[i] & 0xFF;
            }
            int segundo = (xor == 0 || xor == 27 || xor == 28 || xor == 29) ? 13 : 0;
            if ((recebidos[n - 3] & 0xFF) != xor || recebidos[n - 2] != segundo || recebidos[n - 1] != 0) {
                return respostaFs(1); // quadro corrompido
            }
            return respostaFs("FRC".indexOf(recebidos[1]) < 0 ? 2 : 0); // 2 = tipo desconhecido
        }
        if (n >= 6 && recebidos[0] >= 1 && recebidos[0] <= 13 && recebidos[1] >= 2 && recebidos[1] <= 5
                && recebidos[2] >= 50 && recebidos[2] <= 90 && recebidos[3] >= 0 && recebidos[3] <= 1) {
            // Codigo de barras: tipo, altura, largura, contadores, codigo, NUL
            for (int i = 4; i < n; i++) {
                if (recebidos[i] == 0) {
                    return String.format(":E%02d%02d", i == 4 ? 1 : 0, recebidos[0]).getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        return null;
    }

    private static byte[] respostaFs(int erro) {
        return String.format(":%05d0", erro).getBytes(StandardCharsets.ISO_8859_1);
    }
}
