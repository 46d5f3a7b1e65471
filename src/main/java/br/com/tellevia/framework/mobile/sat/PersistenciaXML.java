package br.com.tellevia.framework.mobile.sat;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import s1.XmlSerializer;

import v1.XmlSerializerOptions;

/**
 * Le e grava a configuracao do SAT nativo no SAT_Framework.xml, na mesma pasta que o SAT por
 * dispositivo usa. carrega indica o arquivo usado por grava.
 */
public class PersistenciaXML {

    private static final String ARQUIVO = "SAT_Framework.xml";
    private static File arquivo;

    public static SAT_Framework_XML carrega(Context context) throws TelleviaCheckedException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", ARQUIVO);
            else
                arquivo = new File(Environment.getExternalStorageDirectory(), ARQUIVO);
            SAT_Framework_XML configuracao = new XmlSerializer(new XmlSerializerOptions(4)).read(SAT_Framework_XML.class, arquivo);
            configuracao.completaXml();
            return configuracao;
        } catch (Exception e) {
            throw new TelleviaCheckedException(-52, "Erro encontrado: Erro ao ler " + ARQUIVO + " [ " + e.getMessage() + " ]");
        }
    }

    // Sem carrega anterior nao ha arquivo: a configuracao fica so em memoria.
    public static void grava(SAT_Framework_XML configuracao) throws TelleviaCheckedException {
        if (arquivo == null)
            return;
        try {
            arquivo.getParentFile().mkdirs();
            try (Writer escritor = new FileWriter(arquivo)) {
                new XmlSerializer(new XmlSerializerOptions(4)).write(configuracao, escritor);
            }
        } catch (Exception e) {
            throw new TelleviaCheckedException(-52, "Erro encontrado: Erro ao gravar " + ARQUIVO + " [ " + e.getMessage() + " ]");
        }
    }
}
