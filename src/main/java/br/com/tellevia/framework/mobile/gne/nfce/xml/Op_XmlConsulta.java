/*
 * Builds the NFC-e query XML and writes it to "XML_Consulta.xml". preencherXmlConsultaNFCe sets
 * the text of the element fields from its arguments and from two configuration values read through
 * Utils. It then calls gerarXmlConsulta, which attaches all eleven children to the Consulta root
 * and writes it. vinculaXML_ReImprimir attaches a smaller set, chosen by whether a key is used.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionMessageFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import xmlmodel.XmlElement;

public class Op_XmlConsulta {
    XmlElement Consulta = new XmlElement("Consulta");

    XmlElement ModeloDocumento = new XmlElement("ModeloDocumento");
    XmlElement Versao = new XmlElement("Versao");
    XmlElement tpAmb = new XmlElement("tpAmb");
    XmlElement CnpjEmissor = new XmlElement("CnpjEmissor");
    XmlElement NumeroInicial = new XmlElement("NumeroInicial");
    XmlElement NumeroFinal = new XmlElement("NumeroFinal");
    XmlElement Serie = new XmlElement("Serie");
    XmlElement ChaveAcesso = new XmlElement("ChaveAcesso");
    XmlElement DataEmissaoInicial = new XmlElement("DataEmissaoInicial");
    XmlElement DataEmissaoFinal = new XmlElement("DataEmissaoFinal");
    XmlElement dhUF = new XmlElement("dhUF");


    /**
     * Attaches every field in this fixed order. gerarXmlConsulta calls it just before the write.
     */
    public void vinculaXML_RetornaInfo()
    {
        Consulta.content.add(ModeloDocumento);
        Consulta.content.add(Versao);
        Consulta.content.add(tpAmb);
        Consulta.content.add(CnpjEmissor);
        Consulta.content.add(NumeroInicial);
        Consulta.content.add(NumeroFinal);
        Consulta.content.add(Serie);
        Consulta.content.add(ChaveAcesso);
        Consulta.content.add(DataEmissaoInicial);
        Consulta.content.add(DataEmissaoFinal);
        Consulta.content.add(dhUF);

    }

    /**
     * With a key, ChaveAcesso replaces the number range. In both cases Serie follows CnpjEmissor,
     * and the date and dhUF elements are left out.
     */
    public void vinculaXML_ReImprimir(boolean pX_Chave)
    {
        Consulta.content.add(ModeloDocumento);
        Consulta.content.add(Versao);
        Consulta.content.add(tpAmb);
        Consulta.content.add(CnpjEmissor);
        if(pX_Chave == false){
            Consulta.content.add(NumeroInicial);
            Consulta.content.add(NumeroFinal);
        }

        Consulta.content.add(Serie);

        if(pX_Chave == true)
            Consulta.content.add(ChaveAcesso);



    }

    public String preencherXmlConsultaNFCe(String pt_ModeloDocumento,String pt_NumInicial,String pt_NumFinal,String pt_Serie
                                            ,String pt_chNFe,String pt_DataInicial,String pt_DataFinal
                                            ,String pt_CNPJ,String pt_Ambiente, Context context)
    {

        String rCod_UF = Utils.pesquisarValor("IDE\\cUF",1,context);
        String rTag = "CONFIGURACAO\\NT\\VersaoNT";
        String rNTVersao = Utils.pesquisarValor(rTag,1,context);
        String rVersao = rNTVersao;
        // NT version "15002" maps to document version "3.10", and "400" maps to "4.00". Any other
        // value is written exactly as read.
        if (rNTVersao.equals("15002"))
        {
            rVersao = "3.10";
        }
        else if(rNTVersao.equals("400"))
        {
            rVersao = "4.00";
        }

        // Empty numbers become "0" and empty dates become "0000-00-00T00:00:00", so those elements
        // always carry text and the check below sees "0".
        if(pt_NumInicial.equals(""))
            pt_NumInicial = "0";
        if(pt_NumFinal.equals(""))
            pt_NumFinal = "0";

        if(pt_DataInicial.equals(""))
            pt_DataInicial = "0000-00-00T00:00:00";
        if(pt_DataFinal.equals(""))
            pt_DataFinal = "0000-00-00T00:00:00";


        ModeloDocumento.setText(pt_ModeloDocumento);
        Versao.setText(rVersao);
        tpAmb.setText(pt_Ambiente);
        CnpjEmissor.setText(pt_CNPJ);
        NumeroInicial.setText(pt_NumInicial);
        NumeroFinal.setText(pt_NumFinal);
        Serie.setText(pt_Serie);
        ChaveAcesso.setText(pt_chNFe);
        DataEmissaoInicial.setText(pt_DataInicial);
        DataEmissaoFinal.setText(pt_DataFinal);

        //-- sem número, série ou chave: consulta pela UF
        if ((pt_NumInicial.trim()).equals("0") && (pt_NumFinal.trim().equals("0")) && (pt_Serie.trim().equals("")) && (pt_chNFe.trim().equals("")))
        {
            dhUF.setText(rCod_UF);
        }


        return gerarXmlConsulta(context);
    }

    public String gerarXmlConsulta( Context context)
    {
        try
        {

            String nomeArquivo;
            vinculaXML_RetornaInfo();
            nomeArquivo = Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml", context);

            return nomeArquivo;

        }catch(Exception ex)
        {

          try {
                // If linking or writing fails, a copy of Consulta taken off its parent is written
                // under the same name. Only a failure of that retry reaches the caller.
                XmlElement XML_Consulta =  Consulta.copy();
                XML_Consulta.detach();
                String nomeArquivo = Utils.gravarArquivoXml(XML_Consulta,"XML_Consulta.xml", context);

                return nomeArquivo;
            }catch (Exception innerException)
            {

                throw new TelleviaException(ExceptionMessageFormatter.format(innerException, new StringBuilder("Erro ao criar xml de consulta: ")));
            }


        }
    }

}
