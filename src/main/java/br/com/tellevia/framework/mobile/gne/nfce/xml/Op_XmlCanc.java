/*
 * Builds, writes and reads back the XML for an NFC-e cancellation event. preencherXmlCanc sets the
 * text of the elements held in the gs_canc field, using the call arguments, the clock and
 * configuration from Op_XmlAuxiliar. gerarXmlcancelamento runs that fill, links the elements and
 * writes them to "XMl_Cancelamento.xml", returning the name that Utils gives back. fnLerXmlCanc
 * parses an XML file from a path, and separarInfo pulls the number, series, CNPJ, access key and
 * environment out of such a document. Because gs_canc belongs to the instance, successive calls on
 * one object fill the same elements.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogBuilder;
import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlCancelamento;

import xmlmodel.AttributeType;
import xmlmodel.ContentList;
import xmlmodel.XmlDocument;
import xmlmodel.XmlElement;

import xmlinput.XmlDocumentBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

public class Op_XmlCanc {
    //-- Variáveis para montar o XML de Cancelamento de NFC-e
    ElementosXmlCancelamento gs_canc = new ElementosXmlCancelamento();

    public void preencherXmlCanc(String pX_Nnf, String pX_Serie, String pX_ChNFe, String pX_Protocolo, String pX_Justificativa, boolean pX_Online, Context context) {
        try {
            Calendar cal = new GregorianCalendar();
            Calendar mytime = cal;
            cal.setTimeZone(TimeZone.getDefault());
            // The offset is in whole hours, since integer division drops the minutes. For example,
            // UTC-3 gives -10800000 ms / 3600000 = -3, then "-3" becomes "-03" and finally
            // "-03:00".
            int offset = cal.getTimeZone().getOffset(mytime.getTimeInMillis()) / (3600 * 1000);
            String timezone = String.valueOf(offset);
            timezone = timezone.replace("-", "-0");
            timezone = timezone.concat(":00");

            Date agora = new Date(System.currentTimeMillis());
            String dataAtual = new SimpleDateFormat("yyyy-MM-dd").format(agora);
            String horaAtual = new SimpleDateFormat("HH").format(agora);
            String minutoAtual = new SimpleDateFormat("mm").format(agora);
            //--- preparar o formato do Segundo (horário do evento: 5 segundos antes do atual)
            String segundoAtual = new SimpleDateFormat("ss").format(agora);
            // The event time is set 5 seconds before now. At 14:27:09 this gives 14:27:04, and at
            // 12:00:03 it gives 11:59:58. Past midnight the date is rolled back as well.
            int rsegAtual = Integer.valueOf(segundoAtual);
            if (rsegAtual < 5) {

                rsegAtual = 60 - (5 - rsegAtual);
                int rminAtual = Integer.valueOf(minutoAtual);
                int rhoraAtual = Integer.valueOf(horaAtual);
                //-- montar o campo minuto
                if (rminAtual == 0) {
                    rminAtual = 59;
                    //-- montar o campo hora
                    rhoraAtual = rhoraAtual - 1;
                    if (rhoraAtual < 0) {
                        rhoraAtual = 23;
                        // Only this case crosses midnight. Formatting the instant 5000 ms earlier
                        // yields the previous day, so at 00:00:02 the date becomes the day before
                        // and the time 23:59:57.
                        dataAtual = new SimpleDateFormat("yyyy-MM-dd").format(new Date(agora.getTime() - 5000));
                    }
                } else {
                    rminAtual = rminAtual - 1;
                }
                // Both fields are padded to two digits again because they were changed as ints. In
                // the other branch they keep the SimpleDateFormat text, which already has two
                // digits.
                horaAtual = String.format("%02d", rhoraAtual);
                minutoAtual = String.format("%02d", rminAtual);
            } else {
                rsegAtual = rsegAtual - 5;
            }

            segundoAtual = String.format("%02d", rsegAtual);
            String dataEvento = "";

            // The result follows the pattern yyyy-MM-ddTHH:mm:ss with no zone. The zone is written
            // separately into EveFusoHorario.
            dataEvento = dataAtual + "T" + horaAtual + ":" + minutoAtual + ":" + segundoAtual;

            // This runs before the environment and emitter CNPJ are read further down from the
            // static Op_XmlAuxiliar.o_c and o_em.
            Op_XmlAuxiliar lerXml_Aux = new Op_XmlAuxiliar();
            lerXml_Aux.lerXmlAuxiliar(context);

            //-- resgatar do Ch.NFe
            if (!pX_ChNFe.equals("") && (pX_Serie.equals("") && pX_Nnf.equals(""))) {
                // Series is the 3 characters at indexes 22-24 of the key, and the number is
                // indexes 25-33. This happens only when both fields are empty.
                pX_Serie = pX_ChNFe.substring(22, 25);
                // A key shorter than 34 characters throws StringIndexOutOfBoundsException here,
                // and that exception also escapes the TelleviaException catch below.
                pX_Nnf = pX_ChNFe.substring(25, 34);
            }

            // parseInt drops leading zeros, so "001" is written as "1". Non-numeric input throws
            // NumberFormatException, which the TelleviaException catch below does not take; the
            // caller's catch wraps it.
            int nNF = Integer.parseInt(pX_Nnf);
            int serie = Integer.parseInt(pX_Serie);

            gs_canc.NtfNumero.setText(String.valueOf(nNF));
            gs_canc.NtfSerie.setText(String.valueOf(serie));
            gs_canc.ChaAcesso.setText(pX_ChNFe);
            //-- protocolo
            if (pX_Protocolo.trim().isEmpty()) {
                // A blank or whitespace-only protocol is passed to retirarElemento instead of
                // being set as text.
                gs_canc.retirarElemento(gs_canc.EvenProt);
            } else {
                gs_canc.EvenProt.setText(pX_Protocolo);
            }

            //-- ambiente
            String rTp_Ambiente_Prod = Op_XmlAuxiliar.o_c.getTipoAmbiente();
            // Environment "3" from the configuration is written as "2". Any other value, such as
            // "1", is copied as is.
            if (rTp_Ambiente_Prod.equals("3")) {
                gs_canc.tpAmb.setText("2");
            } else {
                gs_canc.tpAmb.setText(rTp_Ambiente_Prod);
            }

            //-- tipo de documento
            String mod = "NFCe";
            gs_canc.ModeloDocumento.setText(mod);
            //-- versao do documento
            String versao = "1.00";
            gs_canc.Versao.setText(versao);
            //-- cnpj emissor
            gs_canc.NtfCnpjEmissor.setText(Op_XmlAuxiliar.o_em.getCNPJ());

            gs_canc.EveDh.setText(dataEvento);
            gs_canc.EveFusoHorario.setText(timezone);

            // The event type "110111" and sequence number 1 are fixed, so every XML built here
            // carries the same type and sequence.
            gs_canc.EveTp.setText("110111");//-- cancelamento
            gs_canc.EvenSeq.setText(""+1);//-- seqEvento

            gs_canc.EveDesc.setText("Cancelamento");
            // Only an exactly empty justification gets the default text. A whitespace-only one is
            // written as given.
            if (pX_Justificativa.equals("")) {
                gs_canc.EvexJust.setText("Cancelamento de NFCe");
            } else {
                gs_canc.EvexJust.setText(pX_Justificativa);
            }
        } catch (TelleviaException e) {
            // Only TelleviaException is rewrapped here. Other exceptions reach gerarXmlcancelamento
            // unchanged.
            throw new TelleviaException(ExceptionLogBuilder.appendMessage(e, new StringBuilder("Erro ao gerar xml de cancelamento: ")));
        }
    }

    //-- gerar Xml do cancelamento
    public String gerarXmlcancelamento(String pX_Nnf, String pX_Serie, String pX_ChNFe, String pX_Protocolo, String pX_Justificativa, boolean pX_Online, Context context) {
        //-- estruturar o xml
        try {
            // Any failure while filling, including NumberFormatException and
            // StringIndexOutOfBoundsException, is rewrapped here as TelleviaException with the
            // creation prefix.
            preencherXmlCanc(pX_Nnf, pX_Serie, pX_ChNFe, pX_Protocolo, pX_Justificativa, pX_Online, context);
        } catch (Exception e) {
            throw new TelleviaException(ExceptionMessageFormatter.format(e, new StringBuilder("Erro ao criar xml de cancelamento: ")));
        }

        //-- gravar o xml
        try {
            // The flag passed to vincularXml depends on whether a protocol was given, and here
            // only the exact empty string counts as absent.
            if (!pX_Protocolo.equals(""))
                gs_canc.vincularXml(true);
            else
                gs_canc.vincularXml(false);

            // The file name is fixed, so every call writes under the same name. The returned
            // string is whatever Utils reports.
            String nomeArquivo = Utils.gravarArquivoXml(gs_canc.EnvioEvento, "XMl_Cancelamento.xml", context);
            return nomeArquivo;
        } catch (Exception e1) {
            try {
                // If linking or writing fails, a copy of EnvioEvento taken off its parent is
                // written instead. vincularXml is not called again, so the copy holds whatever
                // linking was done before the failure. Only a failure of this retry reaches the
                // caller.
                XmlElement EnvioEvento = gs_canc.EnvioEvento.copy();
                EnvioEvento.detach();

                String nomeArquivo = Utils.gravarArquivoXml(EnvioEvento, "XMl_Cancelamento.xml", context);
                return nomeArquivo;
            } catch (Exception ex) {
                throw new TelleviaException(ExceptionMessageFormatter.format(ex, new StringBuilder("Erro ao criar xml de cancelamento: ")));
            }
        }
    }

    //-- ler o arquivo XML público pela Sefaz
    public XmlDocument fnLerXmlCanc(String pX_PathNomeArquivo, Context context) {
        XmlDocument xml = null;
        //--
        XmlDocumentBuilder xmlBuilder;
        xmlBuilder = new XmlDocumentBuilder();

        File FileXmlSefaz = null;
        try {
            String[] rResult = Utils.fnTratarStringCaminhoNomeArquivo(pX_PathNomeArquivo);
            String rX_NomeArquivo;
            String rX_Caminho;

            // When no directory part is found (element 0 is empty), the whole argument is used as
            // the file name with an empty path. Otherwise element 0 is the path and element 1 the
            // name.
            if (rResult[0].isEmpty()) {
                //-- não há a extensão de caminho
                rX_Caminho = "";
                rX_NomeArquivo = pX_PathNomeArquivo;
            } else {
                rX_NomeArquivo = rResult[1];
                rX_Caminho = rResult[0];
            }

            FileXmlSefaz = Utils.fnLerLocalArquivoRetornaFile(rX_NomeArquivo, rX_Caminho, 1, context);
            xml = xmlBuilder.build(FileXmlSefaz);
        } catch (Exception ex) {
            // Any failure, from splitting the path through parsing, becomes TelleviaException with
            // code -52, and the original exception is not passed on.
            throw new TelleviaException(-52, "Erro ao abrir arquivo");
        }

        return xml;
    }

    /**
     * Returns a five-slot array: 0 is the number, 1 the series, 2 the CNPJ, 3 the access key and 4
     * the environment. A slot stays null when its element is not found.
     */
    public String[] separarInfo(XmlDocument xmlCanc) {
        String rNNf;
        String rSerie;
        String rCNPJ = "";
        String rNChave = "";
        String rTipoAmb = "";
        String[] infos = new String[5];


        try {
            XmlElement root = xmlCanc.getRootElement();


            AttributeType rootNamespace = root.namespace;
            // Two layouts are read. The first is children named "Evento" with no namespace. If
            // there are none, the children of the first infEvento under root/evento, in the root
            // namespace, become the list.
            ContentList.ElementList rEnvEvento = root.getChildren("Evento", AttributeType.NONE);
            if (rEnvEvento.size() == 0) {
                XmlElement rEvento = root.getChild("evento", rootNamespace);
                ContentList.ElementList rEnvEventoAux = rEvento.getChildren("infEvento", rootNamespace);
                rEnvEvento = rEnvEventoAux.get(0).getChildren();
            }
            // A list holding a single element is treated as a wrapper, and its children are
            // scanned instead. For example, one Evento element yields its fields.
            if (rEnvEvento.size() == 1)
                rEnvEvento = rEnvEvento.get(0).getChildren();
            Iterator iterator = rEnvEvento.iterator();
            while (iterator.hasNext()) {
                XmlElement e = (XmlElement) iterator.next();
                if (e.name.equals("CNPJ") || e.name.equals("NtfCnpjEmissor")) {
                    rCNPJ = e.getText();
                    infos[2] = rCNPJ;
                } else {
                    if (e.name.equals("chNFe") || e.name.equals("ChaAcesso")) {
                        rNChave = e.getText();
                        infos[3] = rNChave;
                        // The number and series come from the key at indexes 25-33 and 22-24. A
                        // later NtfNumero or NtfSerie element overwrites them, and a later key
                        // overwrites those in turn, so document order decides the result.
                        rNNf = rNChave.substring(25, 34);
                        infos[0] = rNNf;
                        rSerie = infos[3].substring(22, 25);
                        infos[1] = rSerie;
                    } else if (e.name.equals("NtfNumero")) {
                        rNNf = e.getText();
                        infos[0] = rNNf;
                    } else if (e.name.equals("NtfSerie")) {
                        rSerie = e.getText();
                        infos[1] = rSerie;
                    } else if (e.name.equals("tpAmb")) {
                        rTipoAmb = e.getText();
                        infos[4] = rTipoAmb;
                    }
                }
            }

        } catch (Exception ex) {
            //-- em caso de erro, retorna o que já foi lido
        }

        // Any exception stops the scan, and the slots filled so far are returned.
        return infos;
    }

}
