/*
 * Base of the equipment link: getComunicacao builds a subclass from parsed parameters according to
 * TIPO, and COMUNICACAO_PADRAO is used when no identifier is configured. Subclasses supply
 * connect, write and read. fnAguardarTerminoImpressao builds a busy-wait poll from those calls,
 * and log tags messages with the chosen type.
 */
package br.com.tellevia.framework.mobile.comunicacao;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.util.Map;

/**
 * Ligacao com o equipamento. A implementacao e' escolhida pelo TIPO do identificador de
 * comunicacao (ex.: "@SOCKET(HOST=...;PORT=...)").
 */
public abstract class AComunicacao {

   /** 0 = comando nao fiscal, 1 = quadro FS (ECF). */
   public int produto = 0;

   /**
    * Set only by getComunicacao; instances made any other way keep an empty type and log under
    * COMUNICACAO.
    */
   private String pszTipoComunicacao = "";

   /** Ligacao usada quando a configuracao nao traz identificador de comunicacao: nao ha equipamento. */
   public static final AComunicacao COMUNICACAO_PADRAO = new AComunicacao() {
      private TelleviaComunicacaoException semComunicacao() {
         return new TelleviaComunicacaoException("Nenhuma comunicacao configurada.");
      }
      // Queries return null or false, and fechar and setContext do nothing, so cleanup code still
      // runs; every operation that needs the device throws TelleviaComunicacaoException.
      public String getParameter(String key) { return null; }
      public void setParameter(String key, String value) { throw semComunicacao(); }
      public boolean isConnected() { return false; }
      public void iniciar() { throw semComunicacao(); }
      public void fechar() { }
      public boolean escreverDados(String text) { throw semComunicacao(); }
      public boolean escreverDados(byte[] bytes) { throw semComunicacao(); }
      public void escreverQrCode(String text) { throw semComunicacao(); }
      public boolean lerDados(char[] buffer) { throw semComunicacao(); }
      public void setContext(Context context) { }
   };

   public static AComunicacao getComunicacao(Context context, Map<String, String> parametros) {
      // The match is case-sensitive. A missing TIPO gives null, which falls into the unsupported
      // branch and shows as [null].
      String tipo = parametros.get("TIPO");
      AComunicacao comunicacao;
      if ("SOCKET".equals(tipo)) {
         comunicacao = new SocketTellevia(context, parametros);
      } else {
         throw new TelleviaComunicacaoException("Tipo de comunicacao nao suportado [" + tipo + "]");
      }
      comunicacao.pszTipoComunicacao = tipo;
      return comunicacao;
   }

   public String getPszTipoComunicacao() {
      return pszTipoComunicacao;
   }

   /**
    * Consulta o status (ENQ) ate o bit 0 da resposta (ocupada) vir zerado.
    *
    * @return -51 quando a impressora informa falta de papel (bit 6), 1 quando terminou
    */
   public int fnAguardarTerminoImpressao() {
      char[] resposta = new char[1];
      // At most 20 polls with 200 ms pauses, about 4 s of sleeping in all, after which it returns
      // 1 even if the printer still reports busy.
      for (int tentativa = 0; tentativa < 20; tentativa++) {
         // iniciar runs before every poll, so subclasses must tolerate repeated calls on a link
         // that is already open.
         iniciar();
         resposta[0] = 0;
         escreverDados(new byte[] { 5 });
         // A failed read ends the wait and reports 1, the same as a finished print.
         if (!lerDados(resposta)) {
            break;
         }
         // Paper-out is checked before busy, so a reply of 0x41 returns -51 instead of polling
         // again.
         if ((resposta[0] & 0x40) != 0) {
            return -51;
         }
         if ((resposta[0] & 0x01) == 0) {
            break;
         }
         try {
            Thread.sleep(200);
         } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is turned into a
            // communication error.
            Thread.currentThread().interrupt();
            throw new TelleviaComunicacaoException("Espera pelo termino da impressao interrompida.");
         }
      }
      return 1;
   }

   protected void log(int nivel, String mensagem) {
      TelleviaLogger.getReference().log(nivel, pszTipoComunicacao.isEmpty() ? "COMUNICACAO" : pszTipoComunicacao, mensagem);
   }

   public abstract String getParameter(String key);

   public abstract void setParameter(String key, String value);

   public abstract boolean isConnected();

   public abstract void iniciar();

   public abstract void fechar();

   public abstract boolean escreverDados(String text);

   public abstract boolean escreverDados(byte[] bytes);

   public abstract void escreverQrCode(String text);

   public abstract boolean lerDados(char[] buffer);

   public abstract void setContext(Context context);
}
