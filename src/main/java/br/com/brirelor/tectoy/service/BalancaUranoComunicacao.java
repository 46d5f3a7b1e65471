/*
 * Holds one TCP socket to the scale. Address and port are static, so setEndereco must run before
 * open, and one setting serves every instance. Calls go open, then write and read in turn, then
 * close.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/*
* Comunicação com a balança Urano pela rede (TCP); o endereço é definido pelo aplicativo
* */
public class BalancaUranoComunicacao {
    private static String endereco;
    private static int porta;
    private Socket socket;

    public static void setEndereco(String enderecoIP, int portaBalanca) {
        endereco = enderecoIP;
        porta = portaBalanca;
    }

    public void open(Context ctx) throws IOException {
        // A null address fails here rather than inside connect; the port is not checked here.
        if (endereco == null)
            throw new IOException("Endereço da balança não definido");
        socket = new Socket();
        // The connection attempt gives up after 3000 ms with an IOException.
        socket.connect(new InetSocketAddress(endereco, porta), 3000);
    }

    /**
     * Needs a prior open, because before open or after close the socket field is null.
     */
    public void write(byte[] dados) throws IOException {
        socket.getOutputStream().write(dados);
        socket.getOutputStream().flush();
    }

    /**
     * Aguarda a resposta por até tempoLimite segundos; vazio quando nada chega.
     */
    public byte[] read(int tempoLimite) throws IOException {
        // Seconds become milliseconds; a limit of 0 means the socket waits with no time limit.
        socket.setSoTimeout(tempoLimite * 1000);
        byte[] buffer = new byte[1024];
        InputStream in = socket.getInputStream();
        try {
            // A single read returns whatever has arrived, up to 1024 bytes; a longer reply stays
            // in the stream for the next call, and end of stream (-1) gives an empty array.
            int n = in.read(buffer);
            return n > 0 ? Arrays.copyOf(buffer, n) : new byte[0];
        } catch (SocketTimeoutException e) {
            return new byte[0];
        }
    }

    public void close() throws IOException {
        if (socket != null)
            socket.close();
        // Clearing the field lets close run twice, and write and read then need a new open.
        socket = null;
    }
}
