package br.com.brirelor.tectoy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.RecordingPrinterService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.brirelor.tectoy.service.BalancaUranoComunicacao;
import br.com.brirelor.tectoy.service.RetrofitClient;
import idcard.IDCardServiceBinder;
import statuslamp.StateLampBinder;

@RunWith(RobolectricTestRunner.class)
public class TecToyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void codigo(int esperado, Runnable r) {
        try {
            r.run();
            fail();
        } catch (TecToyException e) {
            assertEquals(esperado, e.getCodigo());
        }
    }

    private void vincular(String pacote, String acao, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(acao).setPackage(pacote), new ComponentName(pacote, "S"), binder);
    }

    /** Aceita uma conexão, guarda o que chega e responde o que resposta calcula do recebido. */
    private static CompletableFuture<String> servidor(ServerSocket ss, java.util.function.Function<String, String> resposta) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = ss.accept()) {
                byte[] b = new byte[1024];
                String recebido = new String(b, 0, s.getInputStream().read(b), StandardCharsets.ISO_8859_1);
                s.getOutputStream().write(resposta.apply(recebido).getBytes());
                return recebido;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void impressaoCorteEStatus() {
        TecToy t = new TecToy(Dispositivo.T2S, app);
        t.imprimir("NOTA\n");
        t.acionarGuilhotina();
        RecordingPrinterService p = InnerPrinterManager.getInstance().getImpressora();
        assertEquals("NOTA\n", p.bytes.toString());
        assertEquals("CORTE", p.operacoes.get(0));
        p.definirEstado(4);
        assertEquals(StatusImpressora.SEM_PAPEL, t.statusImpressora());
        codigo(-500, () -> t.escreveDisplay("x"));
        codigo(-511, () -> t.imprimirQrCode("x", "M", 1));
    }

    @Test
    public void bitmapNoDisplayDoT2Mini() {
        TecToy t = new TecToy(Dispositivo.T2_MINI, app);
        t.bmpDisplay(Bitmap.createBitmap(128, 40, Bitmap.Config.ARGB_8888));
        assertEquals("LCD BITMAP 128x40", InnerPrinterManager.getInstance().getImpressora().operacoes.get(0));
        codigo(-521, () -> t.bmpDisplay(Bitmap.createBitmap(40, 128, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void bitmapImpressoNoK2() throws Exception {
        File png = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream saida = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        new TecToy(Dispositivo.K2, app).imprimirBMP(png.getPath());
    }

    @Test
    public void imagemImpressaNaLarguraDaCabeca() throws Exception {
        File png = new File(app.getCacheDir(), "cupom.png");
        try (FileOutputStream saida = new FileOutputStream(png)) {
            Bitmap.createBitmap(384, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        assertTrue(new TecToy(Dispositivo.T2S, app).imprimirImagem(png.getPath()));
        assertEquals("BITMAP 384x8", InnerPrinterManager.getInstance().getImpressora().operacoes.get(0));
    }

    @Test
    public void ledDeStatus() {
        StateLampBinder lampada = new StateLampBinder();
        vincular("com.sunmi.statuslampmanager", "com.sunmi.statuslamp.service", lampada);
        TecToy t = new TecToy(Dispositivo.K2_MINI, app);
        shadowOf(Looper.getMainLooper()).idle();
        t.ligarLedStatus(CorLed.VERDE);
        assertEquals(1, lampada.lampadas.values().iterator().next()[0]);
        t.desligarLedStatus();
        assertTrue(lampada.lampadas.isEmpty());
        codigo(-511, () -> new TecToy(Dispositivo.T2S, app).ligarLedStatus(CorLed.AZUL));
    }

    @Test
    public void leituraBlocoMifare() {
        IDCardServiceBinder leitor = new IDCardServiceBinder();
        vincular("com.sunmi.idcardservice", "com.sunmi.idcard", leitor);
        TecToy t = new TecToy(Dispositivo.K2, app);
        t.iniciarNFC();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] bloco = "CARTAO FIDELIDAD".getBytes(), lido = new byte[16];
        assertEquals(0, t.rfAuthEntication(4, new byte[]{-1, -1, -1, -1, -1, -1}));
        assertEquals(0, t.rfWrite(4, bloco));
        assertEquals(0, t.rfRead(4, lido));
        assertArrayEquals(bloco, lido);
        codigo(-500, () -> new TecToy(Dispositivo.T2S, app).rfRead(4, lido));
    }

    @Test
    public void cartaoK2LidoUmaVezPorAproximacao() throws Exception {
        IDCardServiceBinder leitor = new IDCardServiceBinder();
        byte[] texto = "CLIENTE 42".getBytes();
        System.arraycopy(texto, 0, leitor.cartao.blocos[4], 0, texto.length);
        leitor.cartao.blocos[4][texto.length] = (byte) 0xFE;
        vincular("com.sunmi.idcardservice", "com.sunmi.idcard", leitor);
        LinkedBlockingQueue<String> lidos = new LinkedBlockingQueue<>();
        new TecToy(Dispositivo.K2, app).iniciarNFC(new Intent(), lidos::add);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertEquals("CLIENTE 42", lidos.poll(5, TimeUnit.SECONDS));
            // still on the reader: not read again
            assertNull(lidos.poll(1500, TimeUnit.MILLISECONDS));
            leitor.cartao.afastar();
            Thread.sleep(300);
            leitor.cartao.aproximar();
            assertEquals("CLIENTE 42", lidos.poll(5, TimeUnit.SECONDS));
        } finally {
            leitor.cartao.afastar();
        }
    }

    @Test
    public void balancaProdutoEDataHora() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            LocalDateTime d = LocalDateTime.now();
            String data = d.getDayOfMonth() + "\t" + d.getMonthValue() + "\t" + d.getYear() + "\t10\t20\t30";
            CompletableFuture<String> recebido = servidor(ss, r -> data);
            TecToy t = new TecToy(Dispositivo.T2S, app);
            codigo(-560, () -> t.iniciarBalanca(" ", "1"));
            codigo(-561, () -> t.dataHoraBalanca());
            t.iniciarBalanca("127.0.0.1", "" + ss.getLocalPort());
            codigo(-563, () -> t.cadProdutoBalanca("1", "Queijo", "10.00", "789", "0", "5", "5"));
            t.cadProdutoBalanca("12", "Queijo", "39.90", "7891", "0", "2", "5");
            assertEquals(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth() + " 10:20:30", t.dataHoraBalanca());
            assertTrue(recebido.get(5, TimeUnit.SECONDS).startsWith("12\t7891\t0\t2\t5QUEIJO"));
        }
    }

    @Test
    public void balancaConexaoCaida() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            TecToy t = new TecToy(Dispositivo.T2S, app);
            for (Supplier<String> consulta : Arrays.<Supplier<String>>asList(t::dataHoraBalanca, t::macBalanca)) {
                t.iniciarBalanca("127.0.0.1", "" + ss.getLocalPort());
                try (Socket s = ss.accept()) {
                    s.setSoLinger(true, 0);
                }
                try {
                    CompletableFuture.supplyAsync(consulta).get(5, TimeUnit.SECONDS);
                    fail();
                } catch (ExecutionException e) {
                    assertEquals(-563, ((TecToyException) e.getCause()).getCodigo());
                }
            }
        }
    }

    @Test
    public void leituraDePeso() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> recebido = servidor(ss, r -> "PESO " + (int) r.charAt(0) + ".000*");
            BalancaUranoComunicacao.setEndereco("127.0.0.1", ss.getLocalPort());
            codigo(-564, () -> new TecToy(Dispositivo.T2S, app).lerPeso(p -> fail()));
            assertEquals("\u0005", recebido.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void reconhecimentoFacial() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/recognize", ex -> {
            byte[] corpo;
            try (InputStream in = ex.getRequestBody()) {
                corpo = in.readAllBytes();
            }
            boolean foto = new String(corpo, StandardCharsets.ISO_8859_1).contains("name=\"photo\"");
            byte[] r = ("{\"code\":\"OK\",\"retorno\":{\"resposta\":{\"name\":\"" + (foto ? "foto" : "vazio") + "|" + corpo.length + "\"}}}").getBytes();
            ex.sendResponseHeaders(200, r.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(r);
            }
        });
        http.createContext("/falha/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        http.start();
        try {
            RetrofitClient.setEnderecoServidor("http://127.0.0.1:" + http.getAddress().getPort() + "/");
            CompletableFuture<String> res = new CompletableFuture<>();
            new TecToy(Dispositivo.K2, app).enviarImagemBiometria(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                    new TecToyReconhecimentoFacialCallback() {
                        public void retoroSucesso(String nome, String id) { res.complete(nome + "|" + id); }
                        public void retoroErro(String erro) { res.complete(erro); }
                    });
            assertTrue(res.get(10, TimeUnit.SECONDS).startsWith("foto|"));
            // server error: reported to the callback, for recognition and registration
            RetrofitClient.setEnderecoServidor("http://127.0.0.1:" + http.getAddress().getPort() + "/falha/");
            LinkedBlockingQueue<String> erros = new LinkedBlockingQueue<>();
            TecToy k2 = new TecToy(Dispositivo.K2, app);
            k2.enviarImagemBiometria(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new TecToyReconhecimentoFacialCallback() {
                public void retoroSucesso(String nome, String id) { erros.add(nome); }
                public void retoroErro(String erro) { erros.add(erro); }
            });
            assertEquals("Erro ao processar foto, tente novamente", erros.poll(10, TimeUnit.SECONDS));
            k2.cadastrarImagemBiometria(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "ANA", "");
            assertEquals("Face não cadastrada", erros.poll(10, TimeUnit.SECONDS));
            codigo(-511, () -> new TecToy(Dispositivo.T2S, app).enviarImagemBiometria(null, null));
        } finally {
            http.stop(0);
        }
    }
}
