// Stands in for the SAT SDK's small logger; writes to android.util.Log (level clamped to Log's priorities).
package logging;

import android.util.Log;

public class SatLogger {
    private static final String TAG = "SAT";

    public void logFuncao(String funcao, int nivel, String[] parametros) {
        log(nivel, funcao + "(" + String.join(", ", parametros) + ")");
    }

    public void log(String mensagem) {
        Log.i(TAG, mensagem);
    }

    public void log(int nivel, String mensagem) {
        Log.println(Math.max(Log.VERBOSE, Math.min(nivel, Log.ASSERT)), TAG, mensagem);
    }
}
