/*
 * Saves and restores the CFe under construction (InfCFe) as JSON with Gson in the app's private
 * files folder. carrega must be called before persiste: it sets the shared static file that
 * persiste writes, and every failure surfaces as TelleviaCheckedException code -52.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Guarda em JSON, na pasta interna do aplicativo, o CFe em construcao, para a venda sobreviver
 * ao reinicio do aplicativo. carrega indica o arquivo usado por persiste.
 */
public class PersistenciaJSON {

    private static final String ARQUIVO = "CFeSAT.json";
    private static File arquivo;

    public static InfCFe carrega(Context context) throws TelleviaCheckedException {
        // The file is assigned before the existence check, so even a carrega that fails for a
        // missing file lets persiste create it afterwards.
        arquivo = new File(context.getFilesDir(), ARQUIVO);
        if (!arquivo.exists())
            throw new TelleviaCheckedException(-52, "Erro encontrado: Nao existe CFe SAT persistido.");
        try (Reader leitor = new FileReader(arquivo)) {
            InfCFe infCFe = new Gson().fromJson(leitor, InfCFe.class);
            // Gson returns null for an empty file; this exception is caught by the catch below and
            // rewrapped, so its text appears inside the read-error message.
            if (infCFe == null)
                throw new TelleviaCheckedException(-52, "Erro encontrado: CFe SAT persistido vazio.");
            return infCFe;
        } catch (Exception e) {
            throw new TelleviaCheckedException(-52, "Erro encontrado: Erro ao ler o CFe SAT persistido [ " + e.getMessage() + " ]");
        }
    }

    public static void persiste(InfCFe infCFe) throws TelleviaCheckedException {
        if (arquivo == null)
            throw new TelleviaCheckedException(-52, "Erro encontrado: Persistencia do CFe SAT nao iniciada.");
        try (Writer escritor = new FileWriter(arquivo)) {
            new Gson().toJson(infCFe, escritor);
        } catch (Exception e) {
            throw new TelleviaCheckedException(-52, "Erro encontrado: Erro ao gravar o CFe SAT [ " + e.getMessage() + " ]");
        }
    }

    public static void excluiPersistencia(Context context) {
        // The result of delete is ignored and arquivo is kept, so a later persiste writes the file
        // again.
        new File(context.getFilesDir(), ARQUIVO).delete();
    }
}
