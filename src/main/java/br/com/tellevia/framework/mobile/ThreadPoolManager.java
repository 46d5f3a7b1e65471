package br.com.tellevia.framework.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Executa as impressoes em segundo plano, uma de cada vez e na ordem em que chegam. */
public final class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TelleviaImpressao");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeTask(Runnable tarefa) {
        executor.execute(tarefa);
    }
}
