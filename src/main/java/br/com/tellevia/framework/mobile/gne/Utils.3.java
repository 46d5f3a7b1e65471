package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import xml.XmlDocument;
import xml.XmlElement;
import xmlio.XmlWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import crypto.HexEncoder;

import pdf.Document;
import pdf.DocumentException;
import pdf.Element;
import pdf.Font;
import pdf.FontFactory;
import pdf.Image;
import pdf.MetaEntry;
import pdf.PageSize;
import pdf.TextParagraph;
import pdf.WrappedDocumentException;

import pdfwriter.PdfWriter;
import pdfwriter.QrCodeBuilder;

/**
 * Static helpers shared by tipo 1 (nfce), 0 (nfse) and 2 (sat): tag path lookup in the auxiliary
 * XML, file storage in the configured or default folder, the infNFe digest and PDF output.
 */
public class Utils
{

    /**
     * Stands in for the backslash of a tag path while the path is split by regex, so a path must
     * not contain this character itself.
     */
    public final static String D_ASTERISCO = String.valueOf ( ( char ) 164 );
    /**
     * Separates key from value in the lines searched by procurarTagPersistencia; text after a
     * second separator is dropped.
     */
    public final static String D_CERQUILHA = String.valueOf ( ( char ) 165 );

    /**
     * Este método pesquisa o caminho dado na tag Reg no XMl e atualiza
     * o array de char passado por parâmetro com o valor da Tag
     *
     * @param pesquisarTagReg o caminho da Tag em que a busca deve ser feita
     * @param strReg          o array de char a ser escrito.
     * @param tipoCFe         tipo de cfe(0 = nfse, 1 = nfce ou 2 = sat)
     * @return um valor de retorno 1 indicando sucesso
     * @throws TelleviaException em caso de erro
     */
    public static int retornarValorTag(String pesquisarTagReg, char[] strReg, int tipoCFe, Context context)
    {
        int retorno = 1;
        Tags tags;
        char c_valorTag[] = null;

        // Define raiz
        String TagInicial;
        String TagFinal;

        try {

            HashMap<String, String> mapRegTag = identificaTagsReg(pesquisarTagReg);

            TagInicial = mapRegTag.get("INICIAL");
            TagFinal = mapRegTag.get("FINAL");

            // tipoCFe picks the model: 1 uses this package's Op_XmlAuxiliar, 0 the nfse one and 2
            // the sat one. Each reads its auxiliary XML before the tag object is chosen.
            if (tipoCFe == 1) {
                // Objeto pai
                Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            } else if (tipoCFe == 0) {
                // Objeto pai
                br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                tags = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            } else if (tipoCFe == 2) {
                // Objeto pai
                br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }

            // strReg must hold at least as many chars as the value. Chars past the value's length
            // are left as they were, so a reused buffer keeps older trailing content. tipoCFe must
            // be 0, 1 or 2 for c_valorTag to be set.
            for (int i = 0; i < c_valorTag.length; i++) {
                strReg[i] = c_valorTag[i];
            }
        } catch (TelleviaException e) {
            // Every lookup failure reaches the caller as code -1 with the original message; there
            // is no other failure return, so the result is always 1.
            throw new TelleviaException(-1, e.getMessage());
        }

        return retorno;
    }

    public static String pesquisarValor(String pesquisarTagReg, int tipoCFe, Context context) {
        // For SAT with the native driver active, the value comes from satNativo and no XML is
        // read. Its checked exception is rethrown unchecked.
        if (TelleviaMobile.isSatNativo() && tipoCFe == 2){
            try {
                return TelleviaMobile.satNativo.RegRetornarValor_SAT(pesquisarTagReg);
            } catch (TelleviaCheckedException e) {
                throw new TelleviaException(e.getMessage());
            }
        }
        char c_valorTag[] = null;
        Tags tags;

        // Define raiz
        String TagInicial;
        String TagFinal;

        try {
            HashMap<String, String> mapRegTag = identificaTagsReg(pesquisarTagReg);

            TagInicial =  mapRegTag.get("INICIAL");
            TagFinal = mapRegTag.get("FINAL") ;

            if(tipoCFe == 1)
            {
                Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }
            else if (tipoCFe == 0)
            {
                br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.lerXmlAuxiliar();
                tags = br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }
            else if (tipoCFe == 2)
            {
                br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.lerXmlAuxiliar(context);
                tags = br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar.escolherObj(TagInicial);
                c_valorTag = tags.pesquisarTag(TagFinal);
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(e.getMessage());
        }

        // tipoCFe must be 0, 1 or 2 for c_valorTag to be set.
        return String.valueOf(c_valorTag);
    }


    /**
     * Este método faz a formatação e identificação das tags xml de um
     * caminho separado por \
     * <p>
     * ex, extrair :
     * <p>
     * CFe\CabMsg\cUF para o mapa:
     * <p>
     * "0" = CFe
     * "1" = CabMsg
     * "2" = cUF
     *
     * @param pesquisarTag o caminho das tags
     * @return mapa com as partes do caminho nas chaves "0", "1", ...
     */
    public static HashMap<String, String> identificaTags(final String pesquisarTag)
    {
        HashMap<String, String> mapTagrTerminais = new HashMap<String, String>();

        ArrayList<String> posicoes = new ArrayList<String>();
        Matcher m;

        // The trailing separator gives the last segment a terminator too, so each match is one
        // segment plus one separator: "CFe\CabMsg\cUF" yields "CFe", "CabMsg" and "cUF". A doubled
        // backslash yields an empty segment, which is kept.
        String var = pesquisarTag.replace ( "\\", D_ASTERISCO ).concat ( D_ASTERISCO );
        Pattern p = Pattern.compile ( "(.*?)\\" + D_ASTERISCO + "(.*?)" );
        m = p.matcher ( var );

        while ( m.find () ) {
            posicoes.add ( m.group ().replace ( D_ASTERISCO, "" ) );
        }

        // Only three- or four-part paths are mapped in full. Any other count maps just "0" and
        // "1", dropping parts past the second, and a one-part path throws
        // IndexOutOfBoundsException at get(1).
        if ( posicoes.size () == 3 ) //tem a tagSecundaria
        {
            mapTagrTerminais.put ( "0", posicoes.get ( 0 ) );
            mapTagrTerminais.put ( "1", posicoes.get ( 1 ) );
            mapTagrTerminais.put ( "2", posicoes.get ( 2 ) );

        } else if ( posicoes.size () == 4 ) {
            mapTagrTerminais.put ( "0", posicoes.get ( 0 ) );
            mapTagrTerminais.put ( "1", posicoes.get ( 1 ) );
            mapTagrTerminais.put ( "2", posicoes.get ( 2 ) );
            mapTagrTerminais.put ( "3", posicoes.get ( 3 ) );

        } else { //nao tem a tagSecundaria

            mapTagrTerminais.put ( "0", posicoes.get ( 0 ) );
            mapTagrTerminais.put ( "1", posicoes.get ( 1 ) );

        }
        return mapTagrTerminais;


    }

    /**
     * Este método faz a formatação e identificação das tags xml de um
     * caminho separado por \
     * <p>
     * ex, extrair :
     * <p>
     * CFe\CabMsg\cUF para o mapa:
     * <p>
     * INICIAL = CabMsg
     * FINAL = cUF
     *
     * @param pesquisarTagReg o caminho das tags
     * @return mapa com a tag inicial (INICIAL) e a última tag (FINAL)
     */
    public static HashMap<String, String> identificaTagsReg(final String pesquisarTagReg)
    {
        HashMap<String, String> mapTagrTerminais = new HashMap<String, String>();

        ArrayList<String> posicoes = new ArrayList<String>();
        int nTamanhoKey = 0;
        Matcher m;

        String var = pesquisarTagReg.replace ( "\\", D_ASTERISCO ).concat ( D_ASTERISCO );
        Pattern p = Pattern.compile ( "(.*?)\\" + D_ASTERISCO + "(.*?)" );
        m = p.matcher ( var );

        while ( m.find () ) {
            posicoes.add ( m.group ().replace ( D_ASTERISCO, "" ) );
            nTamanhoKey++;
        }

        // INICIAL is the next-to-last part for three or four parts, but the first part for any
        // other count; FINAL is always the last. "CONFIGURACAO\LocalArquivos" gives CONFIGURACAO
        // and LocalArquivos, "A\B\C\D" gives C and D, and a one-part path gives the same tag for
        // both.
        if ( posicoes.size () == 3 ) //tem a tagSecundaria
        {
            mapTagrTerminais.put ( "INICIAL", posicoes.get ( 1 ) );

        } else if ( posicoes.size () == 4 ) {
            mapTagrTerminais.put ( "INICIAL", posicoes.get ( 2 ) );

        } else { //nao tem a tagSecundaria

            mapTagrTerminais.put ( "INICIAL", posicoes.get ( 0 ) );

        }
        //ultima chave
        mapTagrTerminais.put ( "FINAL", posicoes.get ( nTamanhoKey-1 ) );
        return mapTagrTerminais;
    }

    /**
     * Gravar o documento XML no arquivo de nome fileNameXml
     *
     * @param fileNameXml Novo nome do arquivo.
     * @param xmlDoc      documento a ser gravado
     * @return o documento escrito pelo XmlWriter
     */
    public static String gravarArquivoXml(String fileNameXml, XmlDocument xmlDoc, Context context)
    {

        try {
            XmlWriter writer = new XmlWriter();
            File arquivo;
            try {
                // Escrever o XML
                if (Build.VERSION.SDK_INT >= 30) {
                    File directory = new File(context.getExternalFilesDir(null).getPath(), "IT4R");
                    if (!directory.isDirectory()) {
                        directory.mkdir();
                    }
                    // java.io.File collapses the doubled slash, so this names the folder created
                    // above.
                    arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", fileNameXml);
                } else {
                    arquivo = new File(Environment.getExternalStorageDirectory(), fileNameXml);
                }

                if (!arquivo.exists()) {
                    arquivo.createNewFile();

                } else {
                    arquivo.delete();
                    arquivo.createNewFile();

                }


                writer.write(xmlDoc, new FileWriter(arquivo));
            } catch (Exception ex) {
                // Any failure at the primary location, including an unavailable external files
                // directory, retries the same steps on /storage/extSdCard. If that also fails, the
                // caller receives a TelleviaException.
                try {
                    arquivo = new File("/storage/extSdCard", fileNameXml);
                    if (!arquivo.exists()) {
                        arquivo.createNewFile();

                    } else {
                        arquivo.delete();
                        arquivo.createNewFile();

                    }


                        writer.write(xmlDoc, new FileWriter(arquivo));


                } catch (Exception e) {
                    throw e;
                }
            }

            // The value returned is the serialized document produced by the writer, not the file
            // name held in this parameter.
            fileNameXml = writer.write(xmlDoc);
        } catch (Exception e) {
            throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao gerar encerramento no xml.")));
        }
        return fileNameXml;
    }

    /**
     * Gravar o elemento XML no arquivo de nome fileNameXml
     *
     * @param e           elemento a ser gravado
     * @param fileNameXml Novo nome do arquivo.
     * @return o documento escrito pelo XmlWriter
     */
    public static String gravarArquivoXml(XmlElement e, String fileNameXml, Context context)
    {

        try {
            XmlDocument xmlDoc = new XmlDocument();
            XmlWriter writer = new XmlWriter();
            File arquivo;
            try {


                if (Build.VERSION.SDK_INT >= 30) {
                    File directory = new File(context.getExternalFilesDir(null).getPath(), "IT4R");
                    if (!directory.isDirectory()) {
                        directory.mkdir();
                    }
                    arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", fileNameXml);
                } else {
                    arquivo = new File(Environment.getExternalStorageDirectory(), fileNameXml);
                }

                if (!arquivo.exists()) {
                    arquivo.createNewFile();

                } else {
                    arquivo.delete();
                    arquivo.createNewFile();

                }

                xmlDoc.addElement(e);
                writer.write(xmlDoc, new FileWriter(arquivo));
            } catch (Exception ex) {
                try {

                    // On API 30 and later the retry uses the same IT4R path; only older versions
                    // fall back to /storage/extSdCard.
                    if (Build.VERSION.SDK_INT >= 30) {

                        arquivo = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", fileNameXml);
                        if (arquivo.exists()) {
                            arquivo.delete();
                        }
                    } else {
                        arquivo = new File("/storage/extSdCard", fileNameXml);
                        if (arquivo.exists()){
                            arquivo.delete();
                        }
                    }
                    arquivo.createNewFile();
                    xmlDoc.addElement(e);
                    writer.write(xmlDoc, new FileWriter(arquivo));

                } catch (Exception ex2) {
                    throw ex2;
                }
            }

            // The value returned is the serialized document, not the file name.
            fileNameXml = writer.write(xmlDoc);
        } catch (Exception exc) {
            throw new TelleviaException(ExceptionMessageFormatter.format(exc, new StringBuilder("Erro ao gerar encerramento no xml: ")));
        }
        return fileNameXml;
    }

    /**
     * Deletes the named file when it cannot be read or written, or is empty. Errors during the
     * check are swallowed, so the caller gets no result.
     */
    public static void verificaArqErro(String arquivo, Context context)
    {
        File file;

        try{

            if (Build.VERSION.SDK_INT >= 30) {
                file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", arquivo);
            } else {
                file = new File(Environment.getExternalStorageDirectory(), arquivo);
            }

        }catch (Exception e){
            try {
                file = new File("/storage/extSdCard", arquivo);
            } catch (Exception ex) {
                return;
            }

        }

        try{

            if(!file.exists())
            {
                throw new TelleviaException(-1, "Arquivo " + arquivo + " nao existente");
            }
            else
            {
                if(!file.canRead() || !file.canWrite() || file.length() == 0)
                {
                    file.delete();
                }
            }
        }catch ( Exception e ) {

        }
    }

    /**
     * Writes arquivo as the whole file content and returns 1, or -1 on IOException. An explicit
     * pastaSalvar takes precedence. When it is empty, the LocalArquivos setting is used:
     * NFSe\LocalArquivos for tipoDoc 0, CONFIGURACAO\LocalArquivos for 1 and 2. If that setting is
     * empty too, the default storage folder is used. tipoDoc must be 0, 1 or 2, or file stays
     * null. A TelleviaException from the setting lookup propagates.
     */
    public static int fnGravarLocalArquivo(String arquivo, String nomeArquivoSemExt, String extensao,
                                              String pastaSalvar, int tipoDoc, Context context) {
        int retorno = 1;

        // "./" counts as no folder, so the configured or default location is used.
        if (pastaSalvar.equals("./")){
            pastaSalvar = "";
        }

        File file = null;

        if (tipoDoc == 1) {
            // Only a truly empty string triggers the lookup here; a whitespace-only value is used
            // as a folder name, unlike in the readers.
            if (pastaSalvar.isEmpty()) {

                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    }
                } else {
                    file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                }

            } else {
                file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
            }
        } else if (tipoDoc == 0) {
            if (pastaSalvar.isEmpty()) {

                pastaSalvar = pesquisarValor("NFSe\\LocalArquivos", 0, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.isEmpty()) {

                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    }
                } else {
                    file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                }

            } else {
                file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
            }
        } else if (tipoDoc == 2){
            if (pastaSalvar.isEmpty()) {

                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }

                if (pastaSalvar.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                    }

                } else {
                    file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
                }

            } else {
                file = new File(pastaSalvar, CsrtKeyComposer.compose(nomeArquivoSemExt, extensao));
            }
        }

        FileOutputStream out;
        try {

            out = new FileOutputStream(file);
            // getBytes() uses the platform charset, which is UTF-8 on Android, matching the
            // decoding in fnLerLocalArquivo.
            out.write(arquivo.getBytes());
            out.close();

        } catch (IOException ex) {
            retorno = -1;
        }

        return retorno;
    }

    /**
     * Resolves the folder like fnGravarLocalArquivo, except that a whitespace-only folder counts
     * as empty. Returns "" when the file does not exist; other read failures raise TelleviaException
     * "Erro na leitura".
     */
    public static String fnLerLocalArquivo(String nomeArquivo, String pastaSalvar, int tipoDoc, Context context) {
        File file = null;
        String xml = "";

        if (pastaSalvar.equals("./")){
            pastaSalvar = "";
        }

        if (tipoDoc == 1) {

            if (pastaSalvar.trim().isEmpty()) {
                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            } else {
                file = new File(pastaSalvar, nomeArquivo);
            }
        } else if (tipoDoc == 0) {
            if (pastaSalvar.trim().isEmpty()) {
                pastaSalvar = pesquisarValor("NFSe\\LocalArquivos", 0, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }
                if (pastaSalvar.trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            } else {
                file = new File(pastaSalvar, nomeArquivo);
            }

        } else if (tipoDoc == 2){
            if (pastaSalvar.trim().isEmpty()) {

                pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
                if (pastaSalvar.equals("./")){
                    pastaSalvar = "";
                }

                if (pastaSalvar.trim().isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                    }

                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }

            } else {
                file = new File(pastaSalvar, nomeArquivo);
            }
        }

        FileInputStream in;
        byte[] bytes;
        try {
            in = new FileInputStream(file);
            bytes = new byte[(int) file.length()];
        } catch (FileNotFoundException ex) {
            return xml;
        }
        try {
            in.read(bytes);
            xml = new String(bytes, "UTF-8");
            in.close();
        } catch (Exception e) {
            throw new TelleviaException("Erro na leitura");
        }

        return xml;
    }


    /**
     * Only resolves the path; the file's existence is not checked. Returns null when the setting
     * lookup throws TelleviaException or tipoDoc is not 0, 1 or 2.
     */
    public static File fnLerLocalArquivoRetornaFile(String nomeArquivo, String pastaSalvar, int tipoDoc, Context context) {
        File file = null;

        try {
            if (pastaSalvar.equals("./")) {
                pastaSalvar = "";
            }

            if (tipoDoc == 1) {
                if (pastaSalvar.trim().isEmpty()) {
                    pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
                    if (pastaSalvar.equals("./")) {
                        pastaSalvar = "";
                    }
                    if (pastaSalvar.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                        }
                    } else {
                        file = new File(pastaSalvar, nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            } else if (tipoDoc == 0) {
                if (pastaSalvar.trim().isEmpty()) {
                    pastaSalvar = pesquisarValor("NFSe\\LocalArquivos", 0, context);
                    if (pastaSalvar.equals("./")) {
                        pastaSalvar = "";
                    }
                    if (pastaSalvar.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                        }
                    } else {
                        file = new File(pastaSalvar, nomeArquivo);
                    }
                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }

            } else if (tipoDoc == 2){
                if (pastaSalvar.trim().isEmpty()) {

                    pastaSalvar = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
                    if (pastaSalvar.equals("./")){
                        pastaSalvar = "";
                    }

                    if (pastaSalvar.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT >= 30) {
                            file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", nomeArquivo);
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().toString(), nomeArquivo);
                        }
                    } else {
                        file = new File(pastaSalvar, nomeArquivo);
                    }

                } else {
                    file = new File(pastaSalvar, nomeArquivo);
                }
            }

        } catch (TelleviaException ex){}

        return file;
    }

    /**
     * Returns the hex-encoded SHA-1 digest of the infNFe part of the XML after it is normalized to
     * a single line. The part runs from "<infNFe" up to "<Signature", or to the end when there is
     * no signature. Without "<infNFe" the substring start is -1 and the error reaches the caller
     * as TelleviaException. Any change to the normalization steps or their order changes the digest.
     */
    public static String tratarDigValue(String xml){
        String digValue = null;
        int posRemoveSingnature = xml.indexOf("<Signature");
        int posInfNfe = xml.indexOf("<infNFe");
        String pesquisar;

        String regExpression = "\\<(.*?)\\>"; 			// Verificar se existe espaço em branco entre os caracteres < e > ************************************
        String regExpressionnItem = "nItem='(.*?)'"; 	// Verificar se existe uso de aspas simples ***************************************************
        String xmlNFeTratado = "";

        Pattern pattern;
        Matcher matcher;

        MessageDigest md;

        try{

            if ( posRemoveSingnature != -1 ){
                pesquisar = xml.substring(posInfNfe, posRemoveSingnature);
            }else{
                pesquisar = xml.substring( posInfNfe );
            }

            // A ordem da normalização do XML deve ser respeitada a seguinte ordem:
            pesquisar = pesquisar.replace("<infNFe ", "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" ");
            // When there is no signature the cut runs to the end of the document, so the enclosing
            // closing tag is removed here.
            pesquisar = pesquisar.replace("</NFe>", "");
            pesquisar = pesquisar.replace("\n", "");
            // No "\r\n" can remain after the previous line; the carriage returns it leaves behind
            // are removed after the empty-element pass.
            pesquisar = pesquisar.replace("\r\n", "");
            String regex = regExpressionnItem;
            pattern = Pattern.compile( regex );
            matcher = pattern.matcher( pesquisar );

            // Verificar se existe uso de aspas simples ***************************************************
            while ( matcher.find() ){
                String original;
                String substituido;

                original = matcher.group();
                substituido = original.replace("'", "\"");

                pesquisar = pesquisar.replace(original, substituido);
            }

            // Verificar se existe espaço em branco entre os caracteres < e > ************************************
            regex = regExpression;
            pattern = Pattern.compile( regex );
            matcher = pattern.matcher( pesquisar );

            // For each attribute-less tag, "<a> </a>" and "<a />" both become "<a></a>". Closing
            // tags are skipped by the check below. For tags with attributes, the stripped name
            // matches nothing, so those tags are left as they are.
            while ( matcher.find() ){
                String original;
                String field;

                field = matcher.group();
                original = field.replace( "<", "" ).replace( "/", "" ).replace( ">", "" ).replace( " ", "" );

                if ( !field.equals( "</" + original + ">" ) ){
                    pesquisar = pesquisar.replace( "<" + original + "> </" + original + ">", "<" + original + "></" + original + ">");
                    pesquisar = pesquisar.replace( "<" + original + " />", "<" + original + "></" + original + ">" );
                }
            }

            pesquisar = pesquisar.replace("\r", "");
            pesquisar = pesquisar.replace("\n", "");
            pesquisar = pesquisar.replace("\r\n", "");

            xmlNFeTratado = pesquisar;

            //CALCULANDO DIGVALUE
            md = MessageDigest.getInstance( "SHA-1" );
            // The digest covers the UTF-8 bytes and is 20 bytes long before encoding.
            md.update( xmlNFeTratado.getBytes( "UTF-8" ) );

            digValue = HexEncoder.encode( md.digest() );

        }catch(Exception e){
            throw new TelleviaException(e.getMessage());
        }

        return digValue;
    }

    /**
     * Looks up the value for tag in lines of the form key, separator, value. Only a line whose
     * first field equals tag exactly counts, and the result is its second field. Returns "" when
     * no line matches.
     */
    public static String procurarTagPersistencia(String tag, String[] arquivo)
    {
        String buff="";
        int cont = 0;

        for (String linha: arquivo)
        {
            // tag is placed inside a regex here, so characters such as "." or "(" act as pattern
            // syntax. Null entries are skipped.
            if ((linha != null) && (linha.matches("(.*)" + tag + "(.*)"))) {
                String[] values = arquivo[cont].split(D_CERQUILHA);
                // The first line that contains tag but has no separator ends the search with "",
                // even if a later line would match.
                if (values.length <= 1) {
                    break;
                }
                if(values[0].equals(tag)) {
                    buff = values[1];
                    break;
                }
            }
            cont++;
        }

        return buff;
    }

    /**
     * Renders text as name + ".pdf" in the folder set in CONFIGURACAO\LocalArquivos, looked up
     * with tipo 1 whatever cfe is, or in the default folder. Every exception is caught at the end,
     * so a failed render gives the caller no sign.
     */
    public static void gerarPdf(String text, String name, String qrCode, int cfe, Context context){
        try {
            // String.split drops trailing empty strings, so trailing blank lines are neither
            // printed nor counted in the height.
            String[] paragrafos = text.split("\\n");

            int alturaPadrao;
            // Page height follows the line count on a width of 400: 30 per line for cfe 5, 20
            // otherwise. For example, 50 lines give 1500 or 1000.
            if (cfe == 5) {
                alturaPadrao = paragrafos.length * 30;
            }else {
                alturaPadrao = paragrafos.length * 20;
            }

            Document document = new Document(new PageSize(400, alturaPadrao), 0);
            String localArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
            File file;
            if (localArquivos.trim().isEmpty()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", name + ".pdf");
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), name + ".pdf");
                }
            } else {
                file = new File(localArquivos, name + ".pdf");
            }

            OutputStream outstream = new FileOutputStream(file);
            try {
                Font font = FontFactory.getFont("Consolas", FontFactory.ENCODING, false, 10, -1, null);

                PdfWriter.getInstance(document, outstream);
                document.open();
                document.add(new MetaEntry(1, "Danfe NFCe"));
                document.newPage();
                document.add(new MetaEntry(4, "Acme Fiscal Toolkit"));
                for (int linha = 0; linha < paragrafos.length; linha++) {
                    // A line containing "QRCODE" is replaced by a QR image built from qrCode and
                    // its text is not printed. Each such line adds another image.
                    if (!paragrafos[linha].contains("QRCODE")) {

                        TextParagraph textParagraph = new TextParagraph(paragrafos[linha], font);
                        // Only lines of 48 to 56 characters get alignment 8; all other lines keep
                        // the default.
                        if (paragrafos[linha].length() > 47 && paragrafos[linha].length() < 57) {
                            textParagraph.alignment = 8;
                        }
                        // For cfe 9, an empty line is added as TextParagraph(0) instead of the
                        // text paragraph.
                        if (cfe == 9 && textParagraph.isEmpty()) {
                            document.add(new TextParagraph(0));
                        } else {
                            document.add(textParagraph);
                        }
                    } else {
                        QrCodeBuilder qrGenerator = new QrCodeBuilder(qrCode);

                        Image QrCode = qrGenerator.build();

                        QrCode.alignment = 1;

                        document.add((Element) QrCode);
                    }
                }

                document.close();
            } catch (DocumentException de) {
                throw new WrappedDocumentException(de);
            }
        }catch (Exception e){

        }
    }
}
