/*
 * Wraps a TCP socket as a text and byte transport configured from a string map: the constructor
 * passes each map entry except NOME and TIPO to setParameter, then checks that HOST, PORT and
 * TIMEOUT are usable. iniciar opens the socket, replacing any connected one, and wraps its
 * streams; escreverDados sends text with a trailing line feed or raw bytes in 1000-byte blocks;
 * lerDados polls the input stream into a caller's char buffer. The streams stay null until iniciar
 * succeeds, so it must run before any write or read. An IOException while writing closes the
 * connection through fechar.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class SocketTellevia extends AComunicacao {
   private Context context;
   
   private java.net.Socket socket;
   private DataOutputStream dosEnviaDados;
   private DataInputStream disRecebeDados;
   private String ip;
   private int porta;
   private int timeout;
   private String originLog;
   private String charset;
   
   public SocketTellevia(Context context, Map<String, String> map) {
      this.socket = null;
      this.dosEnviaDados = null;
      this.disRecebeDados = null;
      this.ip = null;
      this.porta = -1;
      // Milliseconds, used both as the socket read timeout and as the overall deadline in
      // lerDados.
      this.timeout = 6000;
      this.originLog = "SOCKET";
      // Used to encode outgoing text in escreverDados.
      this.charset = "ISO-8859-1";

      try {
         // The map value replaces the default even when NOME is absent, leaving originLog null; a
         // "##" prefix is rewritten, so "##ABC" becomes "SOCKET_ABC".
         this.originLog = map.get("NOME");
         if (this.originLog != null && this.originLog.startsWith("##")) {
            this.originLog = "SOCKET_" + this.originLog.substring(2);
         }

         this.log(1, "Entrada de criacao.");

         // NOME was already handled above and TIPO is not a parameter of this connection
         for(Iterator<String> keys = map.keySet().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("NOME") || key.equals("TIPO")) {
               continue;
            }

            // setParameter throws on any key it does not recognise, so a single unexpected entry
            // aborts construction.
            this.setParameter(key, map.get(key));
         }

         // Checked after the loop because the map may simply omit the key; porta starts at -1, so
         // a missing PORT fails the next check.
         if (this.ip == null) {
            throw new TelleviaComunicacaoException("Parametro Obrigatorio HOST nao encontrado!");
         }

         if (this.porta <= 0) {
            throw new TelleviaComunicacaoException("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!");
         }

         if (this.timeout <= 0) {
            throw new TelleviaComunicacaoException("Parametro TIMEOUT esta mal formatado!");
         }

         this.setContext(context);
         this.log(16, "Saida de criacao.");
      } catch (TelleviaComunicacaoException e) {
         this.log(65536, "Criacao nao pode ser realizada [Causa: " + e.getMessage() + "]");
         throw e;
      } catch (Exception e) {
         this.log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
         throw new TelleviaComunicacaoException("Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
      }
   }

   /**
    * Numeric fields come back as decimal strings, for example porta 8080 gives "8080"; TIPO is not
    * readable here and, like any unknown key, throws.
    */
   public String getParameter(String key) {
      try {
         this.log(1 | 256, "Retornando o valor da chave [" + key + "]");
         String value = "";
         if (key.equals("HOST")) {
            value = this.ip;
         } else if (key.equals("PORT")) {
            value = this.porta + "";
         } else if (key.equals("TIMEOUT")) {
            value = this.timeout + "";
         } else if (key.equals("NOME")) {
            value = this.originLog;
         } else {
            if (!key.equals("CHARSET")) {
               throw new TelleviaComunicacaoException("[SOCKET] Chave '" + key + "' nao reconhecida.");
            }

            value = this.charset;
         }

         this.log(16 | 256, "Retornando o Valor " + value);
         return value;
      } catch (TelleviaComunicacaoException e) {
         this.log(65536, "Erro ao retornar o valor da chave '" + key + "'! [Causa: " + e.getMessage() + "]");
         throw e;
      } catch (Exception e) {
         this.log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
         throw new TelleviaComunicacaoException("Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
      }
   }

   /**
    * The field is assigned before it is validated, so a rejected value such as PORT "0" or a null
    * HOST remains stored when the exception is thrown. TIPO is accepted and ignored.
    */
   public void setParameter(String key, String value) {
      try {
         this.log(1 | 256, "Definindo um parametro [" + value + "]");
         if (key.equals("HOST")) {
            this.ip = value;
            if (value == null) {
               throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
            }
         } else if (key.equals("PORT")) {
            // A non-numeric or null value throws NumberFormatException, which the generic catch
            // wraps.
            this.porta = Integer.parseInt(value);
            if (this.porta <= 0) {
               throw new TelleviaComunicacaoException("[SOCKET] Parametro PORT[" + this.porta + "] esta mal formatado!");
            }
         } else if (key.equals("TIMEOUT")) {
            this.timeout = Integer.parseInt(value);
            if (this.timeout <= 0) {
               throw new TelleviaComunicacaoException("[SOCKET] Parametro TIMEOUT[" + this.timeout + "] esta mal formatado!");
            }
         } else if (key.equals("NOME")) {
            this.originLog = value;
            if (value == null) {
               throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
            }
         } else if (!key.equals("TIPO")) {
            if (!key.equals("CHARSET")) {
               throw new TelleviaComunicacaoException("[SOCKET] Parametro '" + key + "' nao reconhecido.");
            }

            this.charset = value;
            if (value == null) {
               throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
            }
         }

         this.log(16 | 256, "Novo parametro definido!");
      } catch (TelleviaComunicacaoException e) {
         this.log(65536, "Novo parametro nao pode ser definido! [Causa: " + e.getMessage() + "]");
         throw e;
      } catch (Exception e) {
         this.log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
         throw new TelleviaComunicacaoException("Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
      }
   }

   /**
    * java.net.Socket.isConnected keeps returning true after close once a connection was made, so
    * this does not show whether the socket is still open.
    */
   public boolean isConnected() {
      if (this.socket != null) {
         return this.socket.isConnected();
      } else {
         return false;
      }
   }

   public void iniciar() {
      try {
         this.log(16, "Tenta conexao");
         if (this.isConnected()) {
            this.fechar();
         }

         // This constructor connects immediately with no connect timeout; the timeout set next
         // applies only to reads.
         this.socket = new java.net.Socket(this.ip, this.porta);
         this.socket.setSoTimeout(this.timeout);
         this.dosEnviaDados = new DataOutputStream(this.socket.getOutputStream());
         this.disRecebeDados = new DataInputStream(this.socket.getInputStream());
      } catch (Exception e) {
         this.log(16, "ERRO:" + e.toString());
         // Releases whatever was opened before the failure so a half-built connection is not left
         // behind.
         this.fechar();
         throw new TelleviaComunicacaoException("O Stream nao pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
      }
   }

   /**
    * Closing the socket also closes its streams, and the fields keep the old objects afterwards,
    * so isConnected still reports on the closed socket.
    */
   public void fechar() {
      try {
         if (this.socket != null) {
            this.socket.close();
         }

         if (this.dosEnviaDados != null) {
            this.dosEnviaDados.close();
         }

         if (this.disRecebeDados != null) {
            this.disRecebeDados.close();
         }

      } catch (Exception e) {
         throw new TelleviaComunicacaoException("O Stream nao pode ser fechado corretamente! [Causa: " + e.getMessage() + "]");
      }
   }

   /**
    * Returns true whenever no exception is thrown; any failure surfaces as
    * TelleviaComunicacaoException.
    */
   public boolean escreverDados(String text) {
      try {
         // Appends a line feed and sends the data in blocks of 1000 bytes
         byte[] data = text.getBytes(this.charset);
         // Grows the array by one to hold the line feed that ends each message.
         data = Arrays.copyOf(data, data.length + 1);
         data[data.length - 1] = 10;
         int start = 0;
         int blockSize = 1000;
         if (data.length > blockSize) {
            // For 2500 text bytes data has 2501, giving writes of 0-1000, 1000-2000 and 2000-2501;
            // end is clamped so the last block never passes the array.
            for(int end = blockSize; start < data.length; end = Math.min(end + blockSize, data.length)) {
               this.dosEnviaDados.write(Arrays.copyOfRange(data, start, end));
               start = end;
            }
         } else {
            // Payloads of up to 1000 bytes, line feed included, go out in a single write.
            this.dosEnviaDados.write(data);
         }

         this.dosEnviaDados.flush();
         return true;
      } catch (IOException e) {
         // An I/O failure means the connection is unusable, so it is closed before reporting;
         // other failures leave it open.
         this.fechar();
         throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + e.getMessage() + "]");
      } catch (Exception e) {
         throw new TelleviaComunicacaoException("Nao foi possivel escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
      }
   }

   public void escreverQrCode(String text) {
   }

   public boolean escreverDados(byte[] bytes) {
      try {
         // Sent as given, with no line feed, in blocks of 1000 bytes like the text version.
         for (int start = 0; start < bytes.length; start += 1000) {
            // For 2500 bytes this writes 1000, 1000 and 500; an empty array writes nothing and
            // only flushes.
            this.dosEnviaDados.write(bytes, start, Math.min(1000, bytes.length - start));
         }

         this.dosEnviaDados.flush();
         return true;
      } catch (IOException e) {
         this.fechar();
         throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + e.getMessage() + "]");
      } catch (Exception e) {
         throw new TelleviaComunicacaoException("Nao foi possivel escrever os dados no Stream! [Causa: " + e.getMessage() + "]");
      }
   }

   /**
    * Fills the buffer with spaces, then copies the text from index 0; only a zero-length string
    * returns false and leaves the buffer untouched, whitespace-only text is copied, and text
    * longer than the buffer throws.
    */
   private boolean tranfereRetornoLeitura(String text, char[] buffer) {
      if (text.trim().isEmpty() && text.length() == 0) {
         return false;
      } else {
         for(int index = 0; index < buffer.length; ++index) {
            buffer[index] = ' ';
         }

         char[] chars = text.toCharArray();
         if (chars.length <= buffer.length) {
            for(int index = 0; index < chars.length; ++index) {
               buffer[index] = chars[index];
            }

            return true;
         } else {
            throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + chars.length + "] e maior que o Buffer de Leitura[" + buffer.length + "].");
         }
      }
   }

   /**
    * Copies received bytes into buffer starting at index 0 on every call, without clearing what
    * lies beyond the data read, and returns true if any data arrived.
    */
   public boolean lerDados(char[] buffer) {
      long pollInterval = 50L;
      boolean received = false;
      int position = 0;
      int idlePolls = 0;

      try {
         // A null socket, when iniciar has not run, raises NullPointerException here and becomes
         // the generic failure below.
         if (this.socket.isConnected()) {
            // Reads until the timeout expires or 50 polls in total found no data
            long deadline = System.currentTimeMillis() + (long)this.timeout;
            while (deadline > System.currentTimeMillis()) {
               int available = this.disRecebeDados.available();
               if (available > 0) {
                  byte[] data = new byte[available];
                  if (this.disRecebeDados.read(data) > 0) {
                     for (int index = 0; index < available; ++index) {
                        // Masking maps each byte to a char from 0 to 255; data longer than the
                        // buffer causes an index exception, which is reported as a read failure.
                        buffer[position] = (char)(data[index] & 0xFF);
                        ++position;
                     }

                     received = true;
                  }

                  // Skips the sleep so data still arriving is read straight away.
                  continue;
               }

               ++idlePolls;
               if (idlePolls >= 50) {
                  break;
               }

               Thread.sleep(pollInterval);
            }
         }
      } catch (Exception e) {
         throw new TelleviaComunicacaoException("Erro encontrado: Falha ao realizar leitura");
      }

      return received;
   }

   public void setContext(Context context) {
      this.context = context;
   }
}
