// Stand-in for the Destaxa payment SDK listener (vendor SDK, not obtainable): the calls the SDK makes.
package br.com.destaxa.destaxasdk;

import java.util.HashMap;

public interface DestaxaSDKTransactionListener {
    void onProgress(String descricao);
    boolean onRequestDynamicField(HashMap<String, String> campos);
    void onTransactionDone(HashMap<String, String> resultado);
    void onAbort(int codigo);
    void onEnd();
}
