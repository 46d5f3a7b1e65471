/*
 * Converts an NFC-e XML string into the XML body sent to a SAT device, reading the input as plain
 * text with indexOf and substring rather than with a parser. parseNFCe2Sat appends, in a fixed
 * order, the buyer and delivery block, one det per item, the totals, the payments and the
 * additional info into one StringBuffer; retornaDetItemSat rebuilds each item from its prod and
 * imposto parts. adicionaTags then parses that flat text under a CFe root, adds an infCFe node
 * holding ide and emit data from configuration, moves the other elements under it and serializes
 * the tree. Every field lookup goes through getValorFromXML, whose obr flag decides between
 * returning null and throwing TelleviaException -120 for a missing tag. A missing mandatory
 * section stops the conversion with an exception before the result file is written.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.ClosingParenLogFormatter2;
import br.com.tellevia.framework.mobile.LogCallFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.CsrtKeyComposer;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.TagSequenceWriter;
import br.com.tellevia.framework.mobile.gne.nfce.TagWriter;
import br.com.tellevia.framework.mobile.gne.nfce.xml.XmlSequenceWriter;

import d1.a_2;
import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import i1.d_2;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Holds only static steps and no fields. The steps share nothing except the StringBuffer passed
 * between them and the configuration values read through Utils.pesquisarValor and written through
 * Utils.RegAlterarValor.
 */
public class ParseNFCe_2_SAT {

    /**
     * Entry point. Each step appends to result, so the call order below is also the order of the
     * elements inside infCFe, after the ide and emit nodes that adicionaTags puts first.
     */
    public static String parseNFCe2Sat(String xml, Context oActivity) {
        StringBuffer result = new StringBuffer();

        // Besides writing dest, this step stores the buyer's CPF or CNPJ, or the text NAO
        // INFORMADO, under CONFIGURACAO\CPF.
        fazCabecalho(xml, result, oActivity);
        // Throws TelleviaSatException -120 when the note has no item. Each item can also stop the
        // conversion with -250 or -121 while it is converted.
        fazItens(xml, result, oActivity);
        // fazTotal and fazPagamento throw TelleviaSatException -120 when total or pag is absent,
        // so such a note never reaches the file step.
        fazTotal(xml, result);
        fazPagamento(xml, result);
        // Optional step that adds infAdic only when infCpl is present.
        fazEncerramento(xml, result);

        String xmlResult = result.toString();

        // Wraps, restructures and serializes the text. Any failure inside surfaces as
        // TelleviaException -1.
        xmlResult = adicionaTags(xmlResult, oActivity);
        // Strips this exact declaration text if the serializer emitted it, so the returned string
        // has no prolog.
        xmlResult = xmlResult.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
        // With line breaks removed, the whole document becomes a single line.
        xmlResult = xmlResult.replace("\n", "");
        xmlResult = xmlResult.replace("\r", "");
        // Every double quote becomes a single quote. This includes attribute quotes such as
        // versaoDadosEnt and the xCampoDet labels written by retornaTagProdSat.
        xmlResult = xmlResult.replace("\"", "'");

        // The old EnvioSAT.xml is deleted and a new one is written on each successful call, so the
        // file holds the last note converted without error.
        Utils.apagarArquivo("EnvioSAT.xml", oActivity);
        Utils.gerarArquivo(xmlResult, "EnvioSAT.xml", oActivity);

        // Returns the same text that was just written to the file.
        return xmlResult;
    }

    /**
     * Returns the serialized CFe tree whose infCFe holds, in order, ide, emit and then every
     * element built by the faz* steps.
     */
    private static String adicionaTags(String xmlResult, Context oActivity) {
        try {
            // The flat input has several top-level siblings (dest, det, total, pgto and so on).
            // Wrapping them in CFe gives the parser the single root it needs.
            k_2 arquivoXml = new b_2(0).a(new StringReader("<CFe>" + xmlResult.toString() + "</CFe>"));
            l_2 xmlRoot = arquivoXml.c();

            // Identificação Primaria.

            l_2 infCfe = new l_2("infCFe", null);
            // infCFe is placed first among the root's children. The move loop below skips it by
            // name so that it is not moved into itself.
            xmlRoot.g.a(0, infCfe);

            // Adiciona ou altera a versão do arquivo.
            Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, oActivity);

            String attrName = "versaoDadosEnt";
            // versaoDadosEnt is written with the fixed value 0.07.
            String attrValue = "0.07";

            s_2 type = s_2.d;

            a_2 attribute = null;

            // If infCfe already has an attribute list containing versaoDadosEnt of this type, that
            // attribute's value is replaced. Otherwise the branch below adds a new attribute
            // through f().
            if (infCfe.f != null) {
                d1.b_2 attributes = infCfe.f();
                int index = attributes.a(attrName, type);
                if (index >= 0) {
                    attribute = attributes.a[index];
                }
            }

            if (attribute == null) {
                attribute = new a_2(attrName, attrValue, type);
                infCfe.f().a(attribute);
            } else {
                attribute.b(attrValue);
            }

            // Identificação de Campos do CupondoItem do CO.

            l_2 ide = new l_2("ide", null);
            l_2 cnpj = new l_2("CNPJ", null);
            l_2 assinatura = new l_2("signAC", null);
            l_2 numerocaixa = new l_2("numeroCaixa", null);

            l_2 emit = new l_2("emit", null);
            l_2 emitCnpj = new l_2("CNPJ", null);
            l_2 emitIe = new l_2("IE", null);
            l_2 emitIm = new l_2("IM", null);

            l_2 emitCoRegTribISSQN = new l_2("cRegTribISSQN", null);
            l_2 emitIndRatISSQN = new l_2("indRatISSQN", null);

            // Read early because it decides whether IM is added to emit at all. An empty
            // configured value leaves the IM node out, while the other emit children are always
            // added.
            String emitIMValor = Utils.pesquisarValor("EMIT\\IM", 2, oActivity);

            // ide and emit are appended before the NFC-e elements are moved in, so they come first
            // inside infCFe.
            infCfe.g.add(ide);
            ide.g.add(cnpj);
            ide.g.add(assinatura);
            ide.g.add(numerocaixa);

            infCfe.g.add(emit);
            emit.g.add(emitCnpj);
            emit.g.add(emitIe);
            if (!emitIMValor.equals("")) {
                emit.g.add(emitIm);
            }
            emit.g.add(emitCoRegTribISSQN);
            emit.g.add(emitIndRatISSQN);

            // Candidates are gathered in a separate list, so the walk over xmlRoot.g() ends before
            // xmlRoot.g is changed below.
            ArrayList<l_2> coElements = new ArrayList<l_2>();

            for (l_2 coElement : xmlRoot.g()) {
                if (!coElement.c.equals("infCFe")) {
                    coElements.add(coElement);
                }
            }

            // Move os demais elementos da raiz para dentro de infCFe
            for (l_2 coElement : coElements) {
                xmlRoot.g.remove(coElement);
                infCfe.g.add(coElement);
            }

            // Values come from the IDENTIFICACAO_CFE and EMIT configuration sections, read with
            // the same mode 2 used everywhere in this class.
            cnpj.e(Utils.pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2, oActivity));
            assinatura.e(Utils.pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2, oActivity));
            numerocaixa.e(Utils.pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, oActivity));

            emitCnpj.e(Utils.pesquisarValor("EMIT\\CNPJ", 2, oActivity));
            emitIe.e(Utils.pesquisarValor("EMIT\\IE", 2, oActivity));
            // emitIm is passed its value even when it was not added to emit. Since it is not in
            // the tree in that case, an empty IM does not appear.
            emitIm.e(emitIMValor);
            emitCoRegTribISSQN.e(Utils.pesquisarValor("EMIT\\cRegTribISSQN", 2, oActivity));
            emitIndRatISSQN.e(Utils.pesquisarValor("EMIT\\indRatISSQN", 2, oActivity));

            // Serializes the whole document, so the CFe root still wraps infCFe in the returned
            // text.
            d_2 writer = new d_2();
            return writer.a(arquivoXml);
        } catch (Exception e) {
            // Any failure while parsing, building or writing surfaces as a TelleviaException with
            // code -1 and only the original message.
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    /**
     * Writes dest and, when the buyer has an address, a sibling entrega block right after it.
     * Without a complete dest element, an empty dest is still written and NAO INFORMADO is stored
     * as the document number.
     */
    private static void fazCabecalho(String xml, StringBuffer xmlResult, Context oActivity) {
        int posTag1 = xml.indexOf("<dest>");
        int posTag11 = xml.indexOf("</dest>");

        if (posTag1 == -1 || posTag11 == -1) {
            xmlResult.append("<dest></dest>");
            Utils.RegAlterarValor("CONFIGURACAO\\CPF", "NAO INFORMADO", 2, oActivity);
            return;
        }

        // 6 is the length of <dest>, so dest holds only the element's content.
        String dest = xml.substring(posTag1 + 6, posTag11);

        xmlResult.append("<dest>");
        String CPF = getValorFromXML(dest, "CPF");
        // CPF takes precedence, and CNPJ is read only when no CPF tag exists; both are stored
        // under the same CPF key. With neither present, dest carries no document number and the
        // stored configuration value is left unchanged.
        if (CPF != null) {
            TagWriter.a(xmlResult, "<CPF>", CPF, "</CPF>");
            Utils.RegAlterarValor("CONFIGURACAO\\CPF", CPF, 2, oActivity);
        } else {
            String CNPJ = getValorFromXML(dest, "CNPJ");
            if (CNPJ != null) {
                TagWriter.a(xmlResult, "<CNPJ>", CNPJ, "</CNPJ>");
                Utils.RegAlterarValor("CONFIGURACAO\\CPF", CNPJ, 2, oActivity);
            }
        }

        // xNome is optional and follows the document number inside dest.
        String xNome = getValorFromXML(dest, "xNome");
        if (xNome != null) {
            TagWriter.a(xmlResult, "<xNome>", xNome, "</xNome>");
        }
        xmlResult.append("</dest>");

        // The address is read from inside dest but written outside it, as entrega. xLgr, nro,
        // xBairro, xMun and UF are required and throw -120 when missing; xCpl is optional.
        String enderDest = getValorFromXML(dest, "enderDest");
        if (enderDest != null) {
            xmlResult.append("<entrega>");
            TagWriter.a(xmlResult, "<xLgr>", getValorFromXML(enderDest, "xLgr", true), "</xLgr>");
            TagWriter.a(xmlResult, "<nro>", getValorFromXML(enderDest, "nro", true), "</nro>");
            String xCpl = getValorFromXML(enderDest, "xCpl", false);
            if (xCpl != null) {
                TagWriter.a(xmlResult, "<xCpl>", xCpl, "</xCpl>");
            }
            TagWriter.a(xmlResult, "<xBairro>", getValorFromXML(enderDest, "xBairro", true), "</xBairro>");
            TagWriter.a(xmlResult, "<xMun>", getValorFromXML(enderDest, "xMun", true), "</xMun>");
            String UF = getValorFromXML(enderDest, "UF", true);
            xmlResult.append("<UF>").append(UF).append("</UF>");
            xmlResult.append("</entrega>");
        }
    }

    /**
     * Walks the det nItem blocks in order and appends each converted item. posAnteriorFinal is
     * where the previous item ended in the trimmed text, and posInicial is the next item's start
     * relative to that point. Example: if the first item's </det> starts at 93, posAnteriorFinal
     * becomes 0 + 93 + 6 = 99, and the next search runs on xml.substring(99).
     */
    private static void fazItens(String xml, StringBuffer xmlResult, Context oActivity) {
        int indexInicialDet = xml.indexOf("<det nItem");

        // A note without any item is rejected with TelleviaSatException -120.
        if (indexInicialDet == -1) {
            throw new TelleviaSatException(-120, "Tag 'det Item' obrigatoria nao informada !");
        }

        // After trimming to the first item, offset 0 is that item's start, which is why the loop
        // can begin with posInicial = 0.
        xml = xml.substring(indexInicialDet);

        int posAnteriorFinal = 0;

        // Inicia o laço de verificação dos itens do XML da NFCe
        for (int posInicial = 0; posInicial != -1; posInicial = xml.substring(posAnteriorFinal).indexOf("<det nItem")) {
            String tmp = xml.substring(posAnteriorFinal + posInicial);
            int posFinal = tmp.indexOf("</det>");
            // An item without a closing </det> ends the loop, and the items already appended stay
            // in the result.
            if (posFinal == -1) {
                break;
            }

            // The item text keeps its closing tag, so retornaDetItemSat receives one complete det
            // block.
            tmp = tmp.substring(0, posFinal + "</det>".length());

            // Monta a tag com os dados do item
            xmlResult.append(retornaDetItemSat(tmp, oActivity));

            posAnteriorFinal += posInicial + posFinal + "</det>".length();
        }
    }

    /**
     * Builds total from ICMSTot. Discounts and surcharges are written only when they are at least
     * 0.01: a vDesc of 0.005 is dropped while 1.50 is kept. When both are dropped, DescAcrEntr is
     * left out entirely.
     */
    private static void fazTotal(String xml, StringBuffer xmlResult) {
        int indexInicialTotal = xml.indexOf("<total>");
        int indexFinalTotal = xml.indexOf("</total>");

        if (indexInicialTotal == -1 || indexFinalTotal == -1) {
            throw new TelleviaSatException(-120, "Tag 'total' obrigatoria nao informada!");
        }

        // 7 is the length of <total>, so tmp holds only the element's content.
        String tmp = xml.substring(indexInicialTotal + 7, indexFinalTotal);
        String descAcr = "";

        xmlResult.append("<total>");
        // ICMSTot is required and throws -120 when absent.
        String ICMSTot = getValorFromXML(tmp, "ICMSTot", true);

        //Informa o valor total do desconto (opcional)
        String vDesc = getValorFromXML(ICMSTot, "vDesc", false);
        // A non-numeric vDesc or vOutro raises NumberFormatException here, and this method does
        // not catch it.
        double vlrDesc = (vDesc == null ? 0 : Double.parseDouble(vDesc));

        if (vlrDesc >= 0.01) {
            descAcr = LogCallFormatter.a("<vDescSubtot>", vDesc, "</vDescSubtot>");
        }

        String vOutro = getValorFromXML(ICMSTot, "vOutro", false);
        double vlrOutro = (vOutro == null ? 0 : Double.parseDouble(vOutro));

        if (vlrOutro >= 0.01) {
            // The surcharge part is appended after the discount part, so DescAcrEntr keeps that
            // order.
            descAcr += "<vAcresSubtot>" + vOutro + "</vAcresSubtot>";
        }

        if (!descAcr.equals("")) {
            TagWriter.a(xmlResult, "<DescAcrEntr>", descAcr, "</DescAcrEntr>");
        }

        //Informa o valor aproximado dos tributos do cupom (opcional, 0.00 quando ausente).
        String vTotTrib = getValorFromXML(ICMSTot, "vTotTrib", false);
        // vCFeLei12741 is always written, and a missing vTotTrib becomes 0.00.
        xmlResult.append("<vCFeLei12741>");
        if (vTotTrib == null) {
            vTotTrib = "0.00";
        }
        xmlResult.append(vTotTrib);
        xmlResult.append("</vCFeLei12741>");
        xmlResult.append("</total>");
    }

    /**
     * Turns each detPag into an MP, taking cMP from tPag and vMP from vPag; both are required and
     * throw -120 when missing.
     */
    private static void fazPagamento(String xml, StringBuffer xmlResult) {
        int indexInicialPag = xml.indexOf("<pag");

        if (indexInicialPag == -1) {
            throw new TelleviaSatException(-120, "Tag 'pag' obrigatoria nao informada!");
        }

        xml = xml.substring(indexInicialPag);
        xmlResult.append("<pgto>");

        int posFinal;
        // On the first pass posInicial is 0, so detPag runs from the <pag start through the first
        // </detPag>, and the detPag/... path still finds the inner element. Each later pass cuts
        // xml after the previous </detPag> and looks for the next <detPag>, stopping when none is
        // left.
        for (int posInicial = 0; posInicial != -1; posInicial = (xml = xml.substring(posFinal)).indexOf("<detPag>")) {
            // 9 is the length of </detPag>, so posFinal points just past the closing tag.
            posFinal = xml.indexOf("</detPag>") + 9;
            String detPag = xml.substring(posInicial, posFinal);

            xmlResult.append("<MP>");

            xmlResult.append("<cMP>");
            // tPag is copied unchanged into cMP.
            xmlResult.append(getValorFromXML(detPag, "detPag/tPag", true));
            xmlResult.append("</cMP>");
            //valor do pagamento
            xmlResult.append("<vMP>");
            TagWriter.a(xmlResult, getValorFromXML(detPag, "detPag/vPag", true),
                    "</vMP>",
                    "</MP>");
        }

        xmlResult.append("</pgto>");
    }

    /**
     * Copies only infCpl from infAdic. An infAdic without infCpl, or a note without <infAdic>,
     * adds nothing.
     */
    private static void fazEncerramento(String xml, StringBuffer xmlResult) {
        int indexInicialObs = xml.indexOf("<infAdic>");
        int indexFinalObs = xml.indexOf("</infAdic>") + 10;

        if (indexInicialObs == -1 || indexFinalObs == -1) {
            return;
        }

        // 10 is the length of </infAdic>, so the slice keeps the closing tag that the
        // infAdic/infCpl path needs.
        String infAdic = xml.substring(indexInicialObs, indexFinalObs);
        String infCpl = getValorFromXML(infAdic, "infAdic/infCpl", false);

        if (infCpl != null) {
            TagSequenceWriter.a(xmlResult, "<infAdic>", "<infCpl>", infCpl, "</infCpl>").
                    append("</infAdic>");
        }
    }

    /**
     * Rebuilds one item in three parts: the number from the opening tag, then the converted prod
     * part, then the converted imposto part.
     */
    private static String retornaDetItemSat(String dctXml, Context oActivity) {
        //Coleta o valor numerico da tag det_nItem
        String sN = dctXml.substring(dctXml.indexOf("<") + 1, dctXml.indexOf(">"));
        // The pattern removes the det nItem prefix, equals signs, single and double quotes, and
        // spaces, so det nItem="7" becomes 7. A value that is still not an integer makes parseInt
        // throw NumberFormatException.
        sN = sN.replaceAll("(det[ ]*nItem)|=[']*|'|=[\"]*|\\\"|[ ]*", "");
        int posDeclarItem = Integer.parseInt(sN);

        //Verifica a quantidade maxima de itens no CO
        if (posDeclarItem > 500) {
            throw new TelleviaSatException(-250, "O Xml nao pode ter mais de 500 itens!");
        }

        // The number is zero-padded to three digits, so 7 becomes 007 and 120 stays 120.
        String resultadoItem = String.format("<det nItem='%03d'>", posDeclarItem);

        //Retorna a tag Prod
        int iniTagProd = dctXml.indexOf("<prod>");
        // 7 here and 10 below are the lengths of </prod> and </imposto>. Each slice therefore ends
        // with its closing tag, which the prod/... and imposto/... lookups need.
        int fimTagProd = dctXml.indexOf("</prod>") + 7;
        String prodXml = dctXml.substring(iniTagProd, fimTagProd);

        resultadoItem += retornaTagProdSat(prodXml, oActivity);

        //Retorna a tag imposto
        int iniTagImposto = dctXml.indexOf("<imposto>");
        int fimTagImposto = dctXml.indexOf("</imposto>") + 10;
        String impostoXml = dctXml.substring(iniTagImposto, fimTagImposto);
        resultadoItem += retornaTagImpostoSat(impostoXml, oActivity);
        resultadoItem = CsrtKeyComposer.a(resultadoItem, "</det>");

        return resultadoItem;
    }

    /**
     * Writes prod fields in a fixed order: cProd, optional cEAN, xProd, NCM, CFOP, uCom, qCom,
     * vUnCom, indRegra from configuration, then optional vDesc, vOutro and the CEST and ANP notes.
     */
    private static String retornaTagProdSat(String dctXml, Context oActivity) {
        String valor;

        // Tags opcionais da ANP(gasolina)
        String obsFiscoDetFechaAnp = "</xTextoDet></obsFiscoDet>";
        String obsFiscoDetFechaCest = "</xTextoDet></obsFiscoDet>";
        // These notes use double-quoted attributes, which parseNFCe2Sat turns into single quotes
        // at the end. The CEST and ANP notes share the same closing text.
        String obsFiscoDetAbreAnp = "<obsFiscoDet xCampoDet=\"Cod. Produto ANP\"><xTextoDet>";
        String obsFiscoDetAbreCest = "<obsFiscoDet xCampoDet=\"Cod. CEST\"><xTextoDet>";
        String indRegra = "<indRegra>";

        // Tags da NFCe
        String x = "";
        // Each separator closes the previous tag and opens the next one, so these constants only
        // produce valid tags in the append order used below.
        String separaTagProdUCom = "</uCom><qCom>";
        String separaTagProdQCom = "</qCom><vUnCom>";
        String separaTagProdCFOP = "</CFOP><uCom>";
        String separaTagProdNCM = "</NCM><CFOP>";
        String separaTagProdxProd = "</xProd><NCM>";

        StringBuffer resultadoProd = new StringBuffer("<prod><cProd>");

        try {
            // Decodificação Tag 'prod'

            // Extrai o Campo cProd
            valor = getValorFromXML(dctXml, "prod/cProd", true);
            // cProd is required and opens the sequence directly after the initial <prod><cProd>.
            resultadoProd.append(valor).append("</cProd>");

            // Extrai o Campo cEAN
            valor = getValorFromXML(dctXml, "prod/cEAN", false);

            // cEAN so e informado quando nao for vazio
            if (valor != null && !valor.trim().equals("")) {
                // A blank cEAN, such as one made only of spaces, is left out just like a missing
                // one.
                resultadoProd.append("<cEAN>").append(valor).append("</cEAN>");
            }

            // Extrai o Campo xProd
            valor = getValorFromXML(dctXml, "prod/xProd", true);
            resultadoProd.append("<xProd>").append(valor).append(separaTagProdxProd);

            // Extrai o Campo NCM
            valor = getValorFromXML(dctXml, "prod/NCM", true);
            resultadoProd.append(valor).append(separaTagProdNCM);

            // Extrai o Campo CFOP
            valor = getValorFromXML(dctXml, "prod/CFOP", true);
            resultadoProd.append(valor).append(separaTagProdCFOP);

            // Extrai o Campo UCom
            valor = getValorFromXML(dctXml, "prod/uCom", true);
            resultadoProd.append(valor).append(separaTagProdUCom);

            // Extrai o Campo QCom
            valor = getValorFromXML(dctXml, "prod/qCom", true);

            // qCom must parse as a number; if it does not, the catch below turns the failure into
            // TelleviaException -121.
            Double qCom = Double.parseDouble(valor);

            // %.4f follows the default locale, which may use a comma as the decimal separator. The
            // replace gives a dot in either case, so 2.5 becomes 2.5000.
            x = String.format("%.4f", qCom).replace(",", ".");
            resultadoProd.append(x).append(separaTagProdQCom);

            // Extrai o Campo VUnCom
            valor = getValorFromXML(dctXml, "prod/vUnCom", true);

            Double vUnCom = Double.parseDouble(valor);
            // vUnCom is rounded or truncated to 3 places by Utils.arredondarTruncar and then
            // printed with exactly three decimals, so 10.5 becomes 10.500.
            vUnCom = Utils.arredondarTruncar(vUnCom, 3, oActivity);

            x = String.format("%.3f", vUnCom).replace(",", ".");
            resultadoProd.append(x).append("</vUnCom>");

            // Pesquisa o campo indRegra na configuracao
            valor = Utils.pesquisarValor("PROD\\indRegra", 2, oActivity);
            // indRegra always comes from the configuration key PROD\indRegra, not from the NFC-e.
            resultadoProd.append(indRegra).append(valor).append("</indRegra>");

            // Extrai o Campo vDesc
            valor = getValorFromXML(dctXml, "prod/vDesc", false);
            if (valor != null) {
                resultadoProd.append("<vDesc>").append(valor).append("</vDesc>");
            }

            // Extrai o Campo vOutro
            valor = getValorFromXML(dctXml, "prod/vOutro", false);
            if (valor != null) {
                resultadoProd.append("<vOutro>").append(valor).append("</vOutro>");
            }

            // Extrai o campo CEST
            valor = getValorFromXML(dctXml, "prod/CEST", false);
            if (valor != null) {
                // CEST and cProdANP have no tag of their own here. Each is carried as an
                // obsFiscoDet note with its own xCampoDet label.
                resultadoProd.append(obsFiscoDetAbreCest).append(valor).append(obsFiscoDetFechaCest);
            }

            // Extrai os valores da ANP (combustiveis)
            valor = getValorFromXML(dctXml, "prod/comb/cProdANP", false);
            if (valor != null) {
                resultadoProd.append(obsFiscoDetAbreAnp).append(valor).append(obsFiscoDetFechaAnp);
            }

        } catch (NumberFormatException nfe) {
            // Only number-parsing errors are wrapped here, with the parser's message kept as the
            // cause text. A missing required tag still propagates as -120.
            throw new TelleviaException(-121, "Formatacao de tag NFCe invalida. Verifique os valores contido na tag <prod>."
                    + " [CAUSA: '" + nfe.getMessage() + "']");
        }

        resultadoProd.append("</prod>");

        return resultadoProd.toString();
    }

    /**
     * Builds imposto for one item. ICMS and ISSQN are optional, while PIS and COFINS are required:
     * the method returns only from inside the COFINS branch, so a missing PIS or COFINS falls
     * through to the -251 throws at the end. Unknown ICMS, PIS or COFINS groups throw -130.
     */
    private static String retornaTagImpostoSat(String dctXml, Context oActivity) {
        String valor;
        StringBuffer resultadoImp = new StringBuffer("<imposto>");

        //Extrai o valor Lei12741 da nota fiscal
        valor = getValorFromXML(dctXml, "imposto/vTotTrib");
        // vItem12741 is written only when the item carries vTotTrib.
        if (valor != null) {
            TagWriter.a(resultadoImp, "<vItem12741>", valor, "</vItem12741>");
        }

        //Montando a tag imposto->ICMS
        valor = getValorFromXML(dctXml, "imposto/ICMS");
        // The group name is the first tag inside ICMS, for example ICMS00, and it selects one of
        // the branches below.
        if (valor != null) {
            resultadoImp.append("<ICMS>");
            //resgata o nome da tag interna do icms(ex:icms00,40,20 etc)
            String icmsxx = valor.substring(valor.indexOf("<") + 1, valor.indexOf(">"));

            // pICMS is reformatted to two decimals, so 18 becomes 18.00.
            if (icmsxx.equals("ICMS00")) {
                String aliquotaStr = getValorFromXML(valor, "ICMS00/pICMS", true);

                Double aliquota = Double.parseDouble(aliquotaStr);
                aliquotaStr = String.format("%.2f", aliquota).replace(",", ".");

                XmlSequenceWriter.a(resultadoImp.append("<ICMS00><Orig>")
                        .append(getValorFromXML(valor, "ICMS00/orig", true)).append("</Orig><CST>"),
                        getValorFromXML(valor, "ICMS00/CST", true), "</CST><pICMS>",
                        aliquotaStr, "</pICMS></ICMS00>");
            } else if (icmsxx.equals("ICMS40")) {
                resultadoImp.append("<ICMS40><Orig>").append(getValorFromXML(valor, "ICMS40/orig", true)).append("</Orig><CST>");
                resultadoImp.append(getValorFromXML(valor, "ICMS40/CST", true)).append("</CST></ICMS40>");
            } else if (icmsxx.equals("ICMS60")) {
                // ICMS60 is written as an ICMS40 group, with orig and CST read from ICMS60.
                resultadoImp.append("<ICMS40><Orig>").append(getValorFromXML(valor, "ICMS60/orig", true)).append("</Orig><CST>");
                resultadoImp.append(getValorFromXML(valor, "ICMS60/CST", true)).append("</CST></ICMS40>");
            } else if (icmsxx.equals("ICMS20") || (icmsxx.equals("ICMS90"))) {
                // ICMS20 and ICMS90 are both written as an ICMS00 group, reading orig, CST and
                // pICMS under their own group name.
                String aliquotaStr = getValorFromXML(valor, icmsxx + "/pICMS", true);
                Double aliquota = Double.parseDouble(aliquotaStr);
                aliquotaStr = String.format("%.2f", aliquota).replace(",", ".");

                XmlSequenceWriter.a(resultadoImp.append("<ICMS00><Orig>")
                        .append(getValorFromXML(valor, icmsxx + "/orig", true)).append("</Orig><CST>"),
                        getValorFromXML(valor, icmsxx + "/CST", true), "</CST><pICMS>",
                        aliquotaStr, "</pICMS></ICMS00>");
            } else if (icmsxx.equals("ICMSSN102")) {
                resultadoImp.append("<ICMSSN102><Orig>").append(getValorFromXML(valor, "ICMSSN102/orig", true)).append("</Orig><CSOSN>");
                resultadoImp.append(getValorFromXML(valor, "ICMSSN102/CSOSN", true)).append("</CSOSN></ICMSSN102>");
            } else if (icmsxx.equals("ICMSSN900")) {
                String aliquotaStr = getValorFromXML(valor, "ICMSSN900/pICMS", true);

                Double aliquota = Double.parseDouble(aliquotaStr);
                aliquotaStr = String.format("%.2f", aliquota).replace(",", ".");

                XmlSequenceWriter.a(resultadoImp.append("<ICMSSN900><Orig>")
                        .append(getValorFromXML(valor, "ICMSSN900/orig", true)).append("</Orig><CSOSN>"),
                        getValorFromXML(valor, "ICMSSN900/CSOSN", true), "</CSOSN><pICMS>",
                        aliquotaStr, "</pICMS></ICMSSN900>");
            } else {
                throw new TelleviaException(-130,
                        LogCallFormatter.a("Imposto ICMS da NFCe '", icmsxx, "' nao conhecido pelo SAT!"));
            }

            resultadoImp.append("</ICMS>");
        }

        // ISSQN - Decodificação da tag 'ISSQN'
        valor = getValorFromXML(dctXml, "imposto/ISSQN");

        // Inside a non-empty ISSQN, vDeducao, vAliq, cMunFG and indIncentivo are required.
        // vDeducao is written as vDeducISSQN and indIncentivo as indIncFisc.
        if (valor != null) {
            //Extrai o campo vDeducao
            resultadoImp.append("<ISSQN><vDeducISSQN>").append(getValorFromXML(valor, "vDeducao", true)).append("</vDeducISSQN>");

            //Extrai o campo vAliq
            String aliqIss = getValorFromXML(valor, "vAliq", true);
            // aliqIss can be null only when the ISSQN text is empty, because getValorFromXML
            // returns null for empty input even for a required tag.
            if (aliqIss != null) {
                Double vAliq = Double.parseDouble(aliqIss);
                vAliq = Utils.arredondarTruncar(vAliq, 2, oActivity);
                // The value is rounded or truncated to 2 places and then written with a 00 prefix,
                // so 5 becomes 005.00 and 12.5 becomes 0012.50.
                aliqIss = String.format("00%.2f", vAliq).replace(",", ".");

                TagWriter.a(resultadoImp, "<vAliq>", aliqIss, "</vAliq>");
            }

            //Extrai o campo cMunFG
            resultadoImp.append("<cMunFG>").append(getValorFromXML(valor, "cMunFG", true)).append("</cMunFG>");

            //Pesquisa o campo cNatOp na configuracao
            String cNatOp = Utils.pesquisarValor("IMPOSTO\\ISSQN\\cNatOp", 2, oActivity);
            // cNatOp comes from configuration and is written whenever the lookup returns a value.
            if (cNatOp != null) {
                TagWriter.a(resultadoImp, "<cNatOp>", cNatOp, "</cNatOp>");
            }

            //Extrai o campo indIncentivo
            resultadoImp.append("<indIncFisc>").append(getValorFromXML(valor, "indIncentivo", true)).append("</indIncFisc>");

            resultadoImp.append("</ISSQN>");
        }

        // PIS - Pesquisa a tag PIS
        valor = getValorFromXML(dctXml, "imposto/PIS");

        if (valor != null) {
            resultadoImp.append("<PIS>");

            // The group name is the first tag inside PIS, found the same way as for ICMS.
            String pisxx = valor.substring(valor.indexOf("<") + 1, valor.indexOf(">"));

            if (pisxx.equals("PISAliq")) {
                String aliquotaStr = getValorFromXML(dctXml, "PISAliq/pPIS", true);
                // pPIS is a percentage in the NFC-e and a fraction here: 1.65 / 100 = 0.0165,
                // written with four decimals. It is read from the whole imposto text, where the
                // PISAliq path still finds it.
                Double aliquota = Double.parseDouble(aliquotaStr) / 100;
                aliquotaStr = String.format("%.4f", aliquota).replace(",", ".");

                XmlSequenceWriter.a(resultadoImp.append("<PISAliq><CST>")
                        .append(getValorFromXML(valor, "PISAliq/CST", true)).append("</CST><vBC>"),
                        getValorFromXML(valor, "PISAliq/vBC", true), "</vBC><pPIS>",
                        aliquotaStr, "</pPIS></PISAliq>");
            } else if (pisxx.equals("PISQtde")) {

                //formata o valor qBCProd com 4 casas decimais e substitui "," por "."
                String qBCProdStr = getValorFromXML(dctXml, "PISQtde/qBCProd", true);
                // qBCProd and vAliqProd are read from the whole imposto text and are both
                // required, so 3 is written as 3.0000.
                Double qBCProd = Double.parseDouble(qBCProdStr);
                qBCProdStr = String.format("%.4f", qBCProd).replace(",", ".");

                //formata o valor vAliqProd com 4 casas decimais e substitui "," por "."
                String vAliqProdStr = getValorFromXML(dctXml, "PISQtde/vAliqProd", true);
                Double vAliqProd = Double.parseDouble(vAliqProdStr);
                vAliqProdStr = String.format("%.4f", vAliqProd).replace(",", ".");

                TagSequenceWriter.a(resultadoImp.append("<PISQtde><CST>"),
                        getValorFromXML(valor, "PISQtde/CST", true), "</CST><qBCProd>",
                        qBCProdStr, "</qBCProd><vAliqProd>").
                        append(vAliqProdStr).
                        append("</vAliqProd></PISQtde>");
            } else if (pisxx.equals("PISNT")) {
                resultadoImp.append("<PISNT><CST>").append(getValorFromXML(valor, "PISNT/CST", true)).append("</CST></PISNT>");
            } else if (pisxx.equals("PISOutr")) {
                // In PISOutr only CST is required. vBC, pPIS, qBCProd and vAliqProd are each
                // written only when present, in that order, with pPIS divided by 100 as in
                // PISAliq.
                resultadoImp.append("<PISOutr><CST>").append(getValorFromXML(valor, "PISOutr/CST", true)).append("</CST>");

                //formata o valor vBC com 2 casas decimais e substitui "," por "."
                String vBCOutrStr = getValorFromXML(valor, "PISOutr/vBC", false);
                if (vBCOutrStr != null) {
                    Double vBCOutr = Double.parseDouble(vBCOutrStr);
                    vBCOutrStr = String.format("%.2f", vBCOutr).replace(",", ".");
                    TagWriter.a(resultadoImp, "<vBC>", vBCOutrStr, "</vBC>");
                }

                //formata o valor pPIS com 4 casas decimais e substitui "," por "."
                String pPISOutrStr = getValorFromXML(valor, "PISOutr/pPIS", false);
                if (pPISOutrStr != null) {
                    Double pPISOutr = Double.parseDouble(pPISOutrStr) / 100;
                    pPISOutrStr = String.format("%.4f", pPISOutr).replace(",", ".");
                    TagWriter.a(resultadoImp, "<pPIS>", pPISOutrStr, "</pPIS>");
                }

                //formata o valor qBCProd com 4 casas decimais e substitui "," por "."
                String qBCProdOutrStr = getValorFromXML(valor, "PISOutr/qBCProd", false);
                if (qBCProdOutrStr != null) {
                    Double qBCProdOutr = Double.parseDouble(qBCProdOutrStr);
                    qBCProdOutrStr = String.format("%.4f", qBCProdOutr).replace(",", ".");
                    TagWriter.a(resultadoImp, "<qBCProd>", qBCProdOutrStr, "</qBCProd>");
                }

                //formata o valor vAliqProd com 4 casas decimais e substitui "," por "."
                String vAliqProdOutrStr = getValorFromXML(valor, "PISOutr/vAliqProd", false);
                if (vAliqProdOutrStr != null) {
                    Double vAliqProdOutr = Double.parseDouble(vAliqProdOutrStr);
                    vAliqProdOutrStr = String.format("%.4f", vAliqProdOutr).replace(",", ".");
                    TagWriter.a(resultadoImp, "<vAliqProd>", vAliqProdOutrStr, "</vAliqProd>");
                }

                resultadoImp.append("</PISOutr>");
            } else if (pisxx.equals("PISSN")) {
                resultadoImp.append("<PISSN><CST>").append(getValorFromXML(valor, "PISSN/CST", true)).append("</CST></PISSN>");
            } else {
                throw new TelleviaException(-130,
                        LogCallFormatter.a("Imposto PIS da NFCe '", pisxx, "' nao conhecido pelo SAT!"));
            }

            // PISST and COFINS are looked up only after a PIS group has been written, because this
            // code sits inside the PIS branch.
            resultadoImp.append("</PIS>");//Finaliza a tag PIS

            // PISST - Pesquisa a tag PISST
            valor = getValorFromXML(dctXml, "imposto/PISST");
            if (valor != null) {
                resultadoImp.append("<PISST>");
                // Whether PISST contains pPIS decides its form. With pPIS, vBC and pPIS / 100 are
                // written; without it, qBCProd and vAliqProd are written.
                String vBCStr = getValorFromXML(valor, "pPIS", false);

                if (vBCStr != null) {
                    //formata o valor pPIS com 4 casas decimais e substitui "," por "."
                    String pPISStr = getValorFromXML(dctXml, "PISST/pPIS", false);
                    Double pPIS = Double.parseDouble(pPISStr) / 100;
                    pPISStr = String.format("%.4f", pPIS).replace(",", ".");

                    XmlSequenceWriter.a(resultadoImp.append("<vBC>"),
                            getValorFromXML(valor, "vBC", false), "</vBC><pPIS>",
                            pPISStr, "</pPIS>");
                } else {
                    resultadoImp.append("<qBCProd>");
                    resultadoImp.append(getValorFromXML(valor, "qBCProd", false));

                    resultadoImp.append("</qBCProd>");
                    resultadoImp.append("<vAliqProd>").append(getValorFromXML(valor, "vAliqProd", false)).append("</vAliqProd>");
                }

                resultadoImp.append("</PISST>");
            }

            //COFINS Montando a tag Imposto -> COFINS
            valor = getValorFromXML(dctXml, "imposto/COFINS");
            if (valor != null) {
                resultadoImp.append("<COFINS>");

                //resgata o valor interno do COFINS (ex:COFINSAliq,COFINSNT,COFINSQtde,COFINSSN,COFINSOutr)
                String cofinsxx = valor.substring(valor.indexOf("<") + 1, valor.indexOf(">"));

                // Same group choice as PIS, with the same branches for percentage, quantity,
                // CST-only and optional-field forms.
                if (cofinsxx.equals("COFINSAliq")) {
                    //formata a aliquota (pCOFINS) com 4 casas decimais
                    String aliquotaStr = getValorFromXML(dctXml, "COFINSAliq/pCOFINS", true);
                    // Same percentage-to-fraction step as PIS: 7.6 / 100 = 0.076, written as
                    // 0.0760.
                    Double aliquota = Double.parseDouble(aliquotaStr) / 100;
                    aliquotaStr = String.format("%.4f", aliquota).replace(",", ".");

                    XmlSequenceWriter.a(resultadoImp.append("<COFINSAliq><CST>")
                            .append(getValorFromXML(valor, "COFINSAliq/CST", true)).append("</CST><vBC>"),
                            getValorFromXML(valor, "COFINSAliq/vBC", true), "</vBC><pCOFINS>",
                            aliquotaStr, "</pCOFINS></COFINSAliq>");
                } else if (cofinsxx.equals("COFINSQtde")) {
                    // formata o valor qBCProd com 4 casas decimais e substitui "," por "."
                    String qBCProdStr = getValorFromXML(dctXml, "COFINSQtde/qBCProd", true);

                    Double qBCProd = Double.parseDouble(qBCProdStr);
                    qBCProdStr = String.format("%.4f", qBCProd).replace(",", ".");

                    // formata o valor vAliqProd com 4 casas decimais e substitui "," por "."
                    String vAliqProdStr = getValorFromXML(dctXml, "COFINSQtde/vAliqProd", true);

                    Double vAliqProd = Double.parseDouble(vAliqProdStr);
                    vAliqProdStr = String.format("%.4f", vAliqProd).replace(",", ".");

                    TagSequenceWriter.a(resultadoImp.append("<COFINSQtde><CST>"),
                            getValorFromXML(valor, "COFINSQtde/CST", true), "</CST><qBCProd>",
                            qBCProdStr, "</qBCProd><vAliqProd>").
                            append(vAliqProdStr).
                            append("</vAliqProd></COFINSQtde>");
                } else if (cofinsxx.equals("COFINSNT")) {
                    resultadoImp.append("<COFINSNT><CST>").append(getValorFromXML(valor, "COFINSNT/CST", true)).append("</CST></COFINSNT>");
                } else if (cofinsxx.equals("COFINSSN")) {
                    resultadoImp.append("<COFINSSN><CST>").append(getValorFromXML(valor, "COFINSSN/CST", true)).append("</CST></COFINSSN>");
                } else if (cofinsxx.equals("COFINSOutr")) {
                    // As in PISOutr, only CST is required. The four optional fields follow in a
                    // fixed order, and pCOFINS is divided by 100.
                    resultadoImp.append("<COFINSOutr><CST>").append(getValorFromXML(valor, "COFINSOutr/CST", true)).append("</CST>");

                    //formata o valor vBC com 2 casas decimais e substitui "," por "."
                    String vBCCofinsOutrStr = getValorFromXML(valor, "COFINSOutr/vBC", false);
                    if (vBCCofinsOutrStr != null) {
                        Double vBCCofinsOutr = Double.parseDouble(vBCCofinsOutrStr);
                        vBCCofinsOutrStr = String.format("%.2f", vBCCofinsOutr).replace(",", ".");
                        TagWriter.a(resultadoImp, "<vBC>", vBCCofinsOutrStr, "</vBC>");
                    }

                    //formata o valor pCOFINS com 4 casas decimais e substitui "," por "."
                    String pCOFINSOutrStr = getValorFromXML(valor, "COFINSOutr/pCOFINS", false);
                    if (pCOFINSOutrStr != null) {
                        Double pCOFINSOutr = Double.parseDouble(pCOFINSOutrStr) / 100;
                        pCOFINSOutrStr = String.format("%.4f", pCOFINSOutr).replace(",", ".");
                        TagWriter.a(resultadoImp, "<pCOFINS>", pCOFINSOutrStr, "</pCOFINS>");
                    }

                    //formata o valor qBCProd com 4 casas decimais e substitui "," por "."
                    String qBCProdCofinsOutrStr = getValorFromXML(valor, "COFINSOutr/qBCProd", false);
                    if (qBCProdCofinsOutrStr != null) {
                        Double qBCProdCofinsOutr = Double.parseDouble(qBCProdCofinsOutrStr);
                        qBCProdCofinsOutrStr = String.format("%.4f", qBCProdCofinsOutr).replace(",", ".");
                        TagWriter.a(resultadoImp, "<qBCProd>", qBCProdCofinsOutrStr, "</qBCProd>");
                    }

                    //formata o valor vAliqProd com 4 casas decimais e substitui "," por "."
                    String vAliqProdCofinsOutrStr = getValorFromXML(valor, "COFINSOutr/vAliqProd", false);
                    if (vAliqProdCofinsOutrStr != null) {
                        Double vAliqProdCofinsOutr = Double.parseDouble(vAliqProdCofinsOutrStr);
                        vAliqProdCofinsOutrStr = String.format("%.4f", vAliqProdCofinsOutr).replace(",", ".");
                        TagWriter.a(resultadoImp, "<vAliqProd>", vAliqProdCofinsOutrStr, "</vAliqProd>");
                    }

                    resultadoImp.append("</COFINSOutr>");
                } else {
                    throw new TelleviaException(-130,
                            LogCallFormatter.a("Imposto COFINS da NFCe '", cofinsxx, "' nao conhecido pelo SAT!"));
                }

                resultadoImp.append("</COFINS>");

                // COFINSST - Pesquisa a tag COFINSST
                valor = getValorFromXML(dctXml, "imposto/COFINSST");

                if (valor != null) {
                    resultadoImp.append("<COFINSST>");

                    // COFINSST works like PISST, except that qBCProd and vAliqProd are required in
                    // the fallback form.
                    String vBCCOFINSStr = getValorFromXML(valor, "pCOFINS", false);
                    if (vBCCOFINSStr != null) {
                        //formata o valor pCOFINS com 4 casas decimais e substitui "," por "."
                        String pcofinsStr = getValorFromXML(dctXml, "COFINSST/pCOFINS", false);
                        Double pcofins = Double.parseDouble(pcofinsStr) / 100;
                        pcofinsStr = String.format("%.4f", pcofins).replace(",", ".");

                        XmlSequenceWriter.a(resultadoImp.append("<vBC>"),
                                getValorFromXML(valor, "vBC", false), "</vBC><pCOFINS>",
                                pcofinsStr, "</pCOFINS>");
                    } else {
                        resultadoImp.append("<qBCProd>").append(getValorFromXML(valor, "qBCProd", true)).append("</qBCProd>");
                        resultadoImp.append("<vAliqProd>").append(getValorFromXML(valor, "vAliqProd", true)).append("</vAliqProd>");
                    }

                    resultadoImp.append("</COFINSST>");
                }

                // The closing imposto tag and the return happen only here, so a returned result
                // contains both PIS and COFINS.
                resultadoImp.append("</imposto>");

                return resultadoImp.toString();
            }

            // Reached when PIS exists but COFINS does not; this case throws TelleviaException
            // -251.
            throw new TelleviaException(-251, "Tag 'COFINS' Obrigatoria nao informada!");
        }

        // Reached whenever PIS is absent, whatever the other groups contain; this case throws
        // TelleviaSatException -251.
        throw new TelleviaSatException(-251, "Tag 'PIS' Obrigatoria nao informada!");
    }

    /**
     * Optional lookup: a missing tag gives null instead of an exception.
     */
    private static String getValorFromXML(String dctXml, String tag) {
        return getValorFromXML(dctXml, tag, false);
    }

    /**
     * Follows a slash-separated path such as prod/cProd, narrowing the text one level at a time to
     * the content between the first <name> and the first </name>. Tags must be written exactly as
     * <name>, so a tag with attributes is not found by its name alone. Example: on
     * <prod><cProd>12</cProd></prod>, prod narrows the text to <cProd>12</cProd> and cProd narrows
     * it to 12.
     */
    private static String getValorFromXML(String dctXml, String tag, boolean obr) {
        // Null or empty text yields null even when obr is true, so a required lookup on an empty
        // fragment does not throw.
        if (dctXml == null || dctXml.length() == 0) {
            return null;
        }
        if (tag == null || tag.length() == 0) {
            if (!obr) {
                return null;
            }
            throw new TelleviaException(-120, "Tag obrigatoria nao informada!");
        }
        // A path longer than the whole text cannot match, so it is treated as a missing tag
        // without any search.
        if (tag.length() > dctXml.length()) {
            if (!obr) {
                return null;
            }
            throw new TelleviaException(-120, "Tag obrigatoria nao informada!");
        }

        // With an empty segment the loop below stops early: /prod returns the text unchanged, and
        // prod//cProd returns the prod content.
        String[] tags = tag.split("/");

        // Desce um nivel de tag a cada parte do caminho
        for (int i = 0; i < tags.length && !tags[i].trim().equals(""); i++) {
            // When obr is true, a missing opening or closing tag at any level throws -120 with
            // that level's name in the message.
            int posIni = dctXml.indexOf(new StringBuilder("<").append(tags[i])
                    .append(">")
                    .toString());
            if (posIni == -1) {
                if (!obr) {
                    return null;
                }
                throw new TelleviaException(-120, ClosingParenLogFormatter2.a(
                        new StringBuilder("Tag '"), tags[i], "' obrigatoria nao informada!"));
            }
            // Moves past <name>, whose length is the name's length plus 2.
            posIni += 2 + tags[i].length();
            // The closing tag is searched from the start of the current text, so the first </name>
            // found ends this level.
            int posFim = dctXml.indexOf(new StringBuilder("</")
                    .append(tags[i]).append(">")
                    .toString());
            if (posFim == -1) {
                if (!obr) {
                    return null;
                }
                throw new TelleviaException(-120, ClosingParenLogFormatter2.a(
                        new StringBuilder("Tag '"), tags[i], "' obrigatoria nao informada!"));
            }
            // dctXml is reused to hold the current level, so after the loop it holds the deepest
            // content found.
            dctXml = dctXml.substring(posIni, posFim);
        }

        return dctXml;
    }
}
