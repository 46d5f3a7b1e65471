package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.Date;
import java.util.Map;

/*
 * SAT sale, item, discount, payment and closing command wrappers, plus an in-memory
 * trace log listener. Log level 1 marks a call, 16 marks its return.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener
{
    private Context context;
    private PrinterManager mPrinterManager;
    private String nomeFachada;
    private Map<String, String> mpConstFramework;
    public static SatNativo satNativo;

    /**
     * Each _SAT wrapper here follows one rule: null arguments become empty strings and success
     * returns 1. A TelleviaCheckedException is returned as its code when TRATAEXCECAO is "FALSE";
     * otherwise it is rethrown as an unchecked TelleviaException. mpConstFramework must contain
     * TRATAEXCECAO, or the error path itself throws a NullPointerException.
     */
    public int aCFLancarDescontoItem_SAT(String pszDescAcre, String pszValorDA, String pszIndiceItem) {
        log(1, "aCFLancarDescontoItem_SAT(" + pszDescAcre + ", " + pszValorDA + ", " + pszIndiceItem + ")");

        try {
            // satNativo is a static field shared by every instance, so it is set up before each
            // backend call.
            construtorSatNativo();
            // Only the index goes through trataParametroContabil(2, ...); the value is passed
            // exactly as received.
            satNativo.aCFLancarDescontoItem_SAT_Backend( pszDescAcre != null ? pszDescAcre : "",
                                                         pszValorDA != null ? pszValorDA : "",
                                                         pszIndiceItem != null ? trataParametroContabil(2, pszIndiceItem)  : "" );
            log(16, "aCFLancarDescontoItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFLancarDescontoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFCancelarAcrescimoItem_SAT(String pszIndiceItem) {
        log(1, "aCFCancelarAcrescimoItem_SAT(" + pszIndiceItem + ")");

        try {
            construtorSatNativo();
            satNativo.aCFCancelarAcrescimoItem_SAT_Backend( pszIndiceItem != null ? pszIndiceItem : "" );
            log(16, "aCFCancelarAcrescimoItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFCancelarAcrescimoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFCancelarDescontoItem_SAT(String pszIndiceItem) {
        log(1, "aCFCancelarDescontoItem_SAT(" + pszIndiceItem + ")");

        try {
            construtorSatNativo();
            satNativo.aCFCancelarDescontoItem_SAT_Backend( pszIndiceItem != null ? pszIndiceItem : "" );
            log(16, "aCFCancelarDescontoItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFCancelarDescontoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFCancelarItem_SAT(String pszIndiceItem) {
        log(1, "aCFCancelarItem_SAT(" + pszIndiceItem + ")");

        try {
            construtorSatNativo();
            satNativo.aCFCancelarItem_SAT_Backend( pszIndiceItem != null ? pszIndiceItem : "" );
            log(16, "aCFCancelarItem_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFCancelarItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFTotalizar_SAT(String pszDescAcre, String pszValorDA) {
        log(1, "aCFTotalizar_SAT(" + pszDescAcre + ", " + pszValorDA + ")");

        try {
            construtorSatNativo();
            satNativo.aCFTotalizar_SAT_Backend( pszDescAcre != null ? pszDescAcre : "",
                                                pszValorDA != null ? trataParametroContabil(2, pszValorDA)  : "" );
            log(16, "aCFTotalizar_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFTotalizar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFEfetuarPagamento_SAT(String pszCodFormaPagto, String pszValorMPag, String pszDescAcre, String pszValorDA) {
        log(1, "aCFEfetuarPagamento_SAT(" + pszCodFormaPagto + ", " + pszValorMPag + ", " + pszDescAcre + ", " + pszValorDA + ")");

        try {
            construtorSatNativo();
            satNativo.aCFEfetuarPagamento_SAT_Backend( pszCodFormaPagto != null ? pszCodFormaPagto : "",
                                                       pszValorMPag != null ? trataParametroContabil(2, pszValorMPag)  : "",
                                                        pszDescAcre != null ? pszDescAcre : "" );
            log(16, "aCFEfetuarPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFEfetuarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFeCancelarFormaPagamento_SAT(String indiceFP) {
        log(1, "aCFeCancelarFormaPagamento_SAT(" + indiceFP + ")");

        try {
            construtorSatNativo();
            satNativo.aCFeCancelarFormaPagamento_SAT_Backend( indiceFP != null ? indiceFP : "" );
            log(16, "aCFeCancelarFormaPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFeCancelarFormaPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int aCFEstornarPagamento_SAT(String pszIndiceFPEst, String pszIndiceFPNovo, String pszValorEstornado) {
        log(1, "aCFEstornarPagamento_SAT(" + pszIndiceFPEst + ", " + pszIndiceFPNovo + ", " + pszValorEstornado + ")");

        try {
            construtorSatNativo();
            satNativo.aCFEstornarPagamento_SAT_Backend( pszIndiceFPEst != null ? pszIndiceFPEst : "",
                                                         pszIndiceFPNovo != null ? pszIndiceFPNovo : "",
                                                          pszValorEstornado != null ? trataParametroContabil(2, pszValorEstornado)  : "" );
            log(16, "aCFEstornarPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "aCFEstornarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int tCFEncerrar_SAT(String pszRetorno, String pszNumeroCaixa) {
        log(1, "tCFEncerrar_SAT(" + pszRetorno + ", " + pszNumeroCaixa + ")");

        try {
            construtorSatNativo();
            // The CFe is closed and its result is sent. Only a return of 1 counts as success.
            String szRet = satNativo.tCFEncerrar_SAT_Backend( pszRetorno != null ? pszRetorno : "", "", getTimeout(), getContext() );
            int iRet = envioSATDadosXMLAuxiliar(szRet, 0, true);
            if (iRet == 1)
            {
                // The persisted sale and the CFe data are cleared on success and on -99. Any other
                // failure code leaves them in place.
                PersistenciaJSON.excluiPersistencia(context);
                satNativo.LimpaInfCFe();
                log(16, "tCFEncerrar_SAT(" + iRet + ")");
            } else {
                if (iRet == -99) {
                    PersistenciaJSON.excluiPersistencia(context);
                    satNativo.LimpaInfCFe();
                }

                log(16, "tCFEncerrar_SAT(" + iRet + ")");
                if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return iRet;
                // This exception is caught by the TelleviaException handler below. That handler logs
                // the failure a second time before rethrowing.
                throw new TelleviaException(iRet, "iRetorno");
            }
            return iRet;
        } catch (TelleviaCheckedException e){
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }catch(TelleviaException e){
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw e;
        }
    }

    public int tCFeCancelar_SAT() {
        log(1, "tCFeCancelar_SAT()");
        int iRet = 1;

        try {
            construtorSatNativo();
            // Estado 0: cancelar a ultima venda pela chave salva
            if( satNativo.getEstadoVenda() == 0)
            {
                // Verificar se existe chave salva na lib para o cancelamento
                String strChaveAcesso = satNativo.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
                // If no key is saved, nothing is cancelled and 1 is returned without writing the
                // return trace.
                if(strChaveAcesso.isEmpty())
                    return iRet;
                iRet = cancelarUltimaVenda_SAT(strChaveAcesso);
            } else {
                // In any other state, the sale still in progress is cancelled. iRet stays 1.
                satNativo.tCFeCancelar_SAT_Backend();
            }
            log(16, "tCFeCancelar_SAT(" + iRet + ")");
            return iRet;
        } catch (TelleviaCheckedException e){
            log(16, "tCFeCancelar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }
    }

    public int rInfoEstendida_SAT_Tellevia(String iParameter, char[] pszRetorno) {
        log(1, "rInfoEstendida_SAT(" + iParameter + ", " + String.valueOf(pszRetorno) + ")");

        try {
            construtorSatNativo();
            // If pszRetorno is shorter than the result, the copy throws
            // ArrayIndexOutOfBoundsException, which is mapped to -99 below.
            Utils.fnStringToChar(satNativo.rInfoEstendida_SAT_Backend(iParameter != null ? iParameter : "", context), pszRetorno);
            log(16, "rInfoEstendida_SAT(1," + String.valueOf(pszRetorno) + ")");
            return 1;
        } catch (TelleviaCheckedException e){
            log(16, "rInfoEstendida_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return e.getCode();
            throw new TelleviaException(e.getCode(), e.getMessage());
        }catch(ArrayIndexOutOfBoundsException e){
            log(16, "rInfoEstendida_SAT(-99: Variavel pszRetorno menor que o esperado.)");
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) return -99;
            throw new TelleviaException(-99, "Variavel pszRetorno menor que o esperado.");
        }
    }

    @Override
    public void onServiceConnected() {
        // The printer is initialised only once the printer service reports it is connected.
        this.mPrinterManager.printerInit();

    }

    /**
     * A circular queue of trace lines. One slot always stays empty so that a full queue can be
     * told apart from an empty one. A capacity of n therefore keeps at most n-1 entries: with n =
     * 4, the 3 newest lines remain.
     */
    public class LogMemoria implements ITraceListener {
        private int capacidade;
        private String[] logs;
        private int iniFila = 0, finFila = 0;
        private boolean active;

        public LogMemoria() {
            active = false;
        }

        /**
         * Entries are copied from the oldest onward, stopping at finFila or after tamanho entries.
         * capacidade is updated only after the loop, because the wrap must use the old size.
         */
        private void modificaCapacidade(int tamanho){
            String[] temp = logs;
            logs = new String[tamanho];

            int itr = iniFila;
            for( int i = 0; i < tamanho; ++i){
                logs[i] = temp[itr];
                itr = (itr+1) % capacidade;

                if(itr == finFila)
                    break;
            }
            capacidade = tamanho;
        }

        private boolean isCheio() { return iniFila == ((finFila+1) % capacidade); }
        private boolean isVazio() { return iniFila == finFila; }

        private void enfileira(String dado)
        {
            // When the queue is full, the oldest entry is dropped so the new one fits.
            if(isCheio())
                iniFila = (iniFila+1) % capacidade;

            logs[finFila] = dado;
            finFila = (finFila+1) % capacidade;
        }

        /**
         * A repeated call while active only resizes the queue. The first call allocates it,
         * registers this listener and switches the shared TelleviaLogger on.
         */
        public void iniciaLog(int tamanho)
        {
            if (active) {
                if(capacidade != tamanho)
                    modificaCapacidade(tamanho);
                return;
            }

            logs = new String[tamanho];
            TelleviaLogger.getReference().addTraceListener(this);
            active = true;
            TelleviaLogger.getReference().setActive(active);
            capacidade = tamanho;
        }

        /**
         * Resetting the indices makes the stored lines unreadable. The next iniciaLog allocates a
         * new array.
         */
        public void fechaLog()
        {
            if (!active)
                return;
            TelleviaLogger.getReference().removeTraceListener(this);
            iniFila = 0;
            finFila = 0;
            active = false;
        }

        /**
         * Copies entries from oldest to newest into tabela, starting at index 0. Returns 0, and
         * throws if the queue is empty.
         */
        public int mostrarLog(String[] tabela)
        {
            if(isVazio())
                throw new TelleviaException("Lista de Logs esta Vazia.");

            // Caso fila esteja cheia, precisa-se ler 'capacidade'
            if (isCheio()) {
                // A full queue needs tabela.length >= capacidade, even though only capacidade-1
                // entries are copied.
                if(capacidade > tabela.length)
                    throw new TelleviaException("Array passado por parametro nao tem tamanho suficiente. [" +
                            tabela.length + " < " + capacidade + "]");

            } // Caso contrario, so existe o intervalo [iniFila; finFila)
            else if( (finFila - iniFila) > tabela.length){
                throw new TelleviaException("Array passado por parametro nao tem tamanho suficiente. [" +
                        tabela.length + " < " + (finFila - iniFila) + "]");
            }

            // Copia todo o conteudo para um vetor
            int itr = iniFila, aux = 0;
            // A do-while is used because the queue is known to be non-empty, and on a full queue
            // itr already equals finFila only at the end.
            do{
                tabela[aux] = logs[itr];

                try {
                    // The copy pauses 5 ms per entry. An interrupt is swallowed and the copy
                    // continues.
                    Thread.sleep(5L);
                } catch (final InterruptedException ie) {}
                aux++; itr = (itr+1)% capacidade;
            }while(itr != finFila);


            return 0;
        }

        public int resetarLog()
        {
            // Before the first iniciaLog there is no array to clear.
            if(logs == null) return 0;
            iniFila = 0;
            finFila = 0;

            for( int i = 0; i < logs.length; ++i)
                logs[i] = null;

            return 0;
        }

        @Override
        public void traceOcurred(int traceLevel, String nomeFachada, String message, Date date) {
            // Each line has the form "<local date>: [<fachada>] - <message>".
            enfileira(date.toLocaleString() + ": ["+nomeFachada+"] - "+message);
        }

        @Override
        public boolean check(int traceLevel, String nomeFachada) {

            // The parameter shadows the field, so the outer instance's nomeFachada is read
            // explicitly. Traces from other facades are ignored.
            if (!nomeFachada.equals(TelleviaMobile.this.nomeFachada)) return false;

            // Aceita apenas chamadas (1) e retornos (16)
            if ((traceLevel & 1) != 0 ||
                    (traceLevel & 0x10) != 0)

                return active;

            // A level passes if bit 1 or bit 16 is set, so a combined level such as 17 is accepted
            // too.
            return false;
        }

    }
}
