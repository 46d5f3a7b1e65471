package br.com.tellevia.framework.mobile.log.listeners;

import java.util.Date;

/** Recebe as linhas de log do {@link br.com.tellevia.framework.mobile.log.TelleviaLogger}. */
public interface ITraceListener {

    /** Diz se a linha deste nivel e desta origem interessa. */
    boolean check(int traceLevel, String nomeFachada);

    void traceOcurred(int traceLevel, String nomeFachada, String message, Date date);
}
