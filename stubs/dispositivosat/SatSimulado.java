// Stands in for the SAT device behind the vendor SDK stand-ins (SatGerLib, DimepSat,
// TelleviaSatLink, satlink, protocol): answers the SAT functions in the pipe-separated form of the
// SAT specification. A sale returns the CF-e built from the received XML (values computed, key
// from its content), Base64 in field 6 and "CFe<key>" in field 8; cancelling accepts only the key
// of the last sale; the status query answers 10000 with the layout version in field 19.
package dispositivosat;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class SatSimulado {

    private static int ultimoCFe = 0;
    private static long memoriaUsada = 0;
    private static String ultimaChave;
    private static Element ultimaVenda;

    /** Comando no formato "funcao|sessao|..." (3 venda, 4 cancelamento, 7 status). */
    public static String comando(String comando) {
        String[] p = comando.split("\\|", 5);
        int sessao = Integer.parseInt(p[1]);
        switch (p[0]) {
            case "3": return enviarDadosVenda(sessao, p[2], p[3]);
            case "4": return cancelarUltimaVenda(sessao, p[2], p[3], p[4]);
            case "7": return consultarStatusOperacional(sessao, p[2]);
            default: return sessao + "|99999|Funcao desconhecida: " + p[0] + "|||";
        }
    }

    public static synchronized String enviarDadosVenda(int sessao, String codAtivacao, String xml) {
        Element entrada;
        try {
            entrada = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("infCFe");
            Element cfe = new Element("CFe");
            Element inf = new Element("infCFe");
            cfe.addContent(inf);
            String cnpj = texto(entrada.getChild("emit"), "CNPJ");
            Element ide = ide(inf, codAtivacao, cnpj, xml.hashCode(), entrada.getChild("ide"));
            inf.setAttribute("versaoDadosEnt", entrada.getAttributeValue("versaoDadosEnt", "0.08"));
            inf.setAttribute("versaoSB", "010000");
            Element emit = emit(entrada);
            inf.addContent(emit);
            inf.addContent(copia(entrada.getChild("dest"), "dest"));
            if (entrada.getChild("entrega") != null)
                inf.addContent(entrada.getChild("entrega").clone());
            BigDecimal[] tot = itens(entrada, inf);
            Element total = new Element("total");
            Element icmsTot = new Element("ICMSTot");
            String[] nomes = {"vICMS", "vProd", "vDesc", "vPIS", "vCOFINS", "vPISST", "vCOFINSST", "vOutro"};
            for (int i = 0; i < nomes.length; i++)
                icmsTot.addContent(new Element(nomes[i]).setText(tot[i].toPlainString()));
            total.addContent(icmsTot);
            Element descAcr = entrada.getChild("total") == null ? null : entrada.getChild("total").getChild("DescAcrEntr");
            BigDecimal vCFe = tot[8];
            total.addContent(new Element("vCFe").setText(vCFe.toPlainString()));
            if (descAcr != null)
                total.addContent(descAcr.clone());
            total.addContent(new Element("vCFeLei12741").setText(valor(entrada.getChild("total"), "vCFeLei12741").toPlainString()));
            inf.addContent(total);
            Element pgto = new Element("pgto");
            BigDecimal pago = BigDecimal.ZERO.setScale(2);
            for (Element mp : entrada.getChild("pgto").getChildren("MP")) {
                pgto.addContent(mp.clone());
                pago = pago.add(valor(mp, "vMP"));
            }
            if (pago.compareTo(vCFe) < 0)
                return sessao + "|06098|1999|Rejeicao: valor pago menor que o total do CF-e.|||";
            pgto.addContent(new Element("vTroco").setText(pago.subtract(vCFe).toPlainString()));
            inf.addContent(pgto);
            inf.addContent(copia(entrada.getChild("infAdic"), "infAdic"));
            ultimaChave = chave(ide);
            ultimaVenda = inf;
            return resposta(sessao, "06000|0000|Emitido com sucesso + conteudo notas.", cfe, ide, vCFe.toPlainString());
        } catch (Exception e) {
            return sessao + "|06010|1999|Erro de validacao do conteudo: " + e + "|||";
        }
    }

    public static synchronized String cancelarUltimaVenda(int sessao, String codAtivacao, String chave, String xml) {
        // The last sale's key is accepted however long ago it was issued, while a real SAT also
        // refuses to cancel once thirty minutes have passed since the sale.
        if (ultimaChave == null || !chave.replace("CFe", "").equals(ultimaChave))
            return sessao + "|07007|1412|Rejeicao: CF-e-SAT nao e' o ultimo emitido pelo SAT.|||";
        Element cfe = new Element("CFeCanc");
        Element inf = new Element("infCFe");
        cfe.addContent(inf);
        Element venda = ultimaVenda.getChild("ide");
        inf.addContent(new Element("dEmi").setText(texto(venda, "dEmi")));
        inf.addContent(new Element("hEmi").setText(texto(venda, "hEmi")));
        Element ide = ide(inf, codAtivacao, texto(ultimaVenda.getChild("emit"), "CNPJ"), xml.hashCode(), venda);
        inf.setAttribute("chCanc", "CFe" + ultimaChave);
        inf.addContent(ultimaVenda.getChild("emit").clone());
        inf.addContent(ultimaVenda.getChild("dest").clone());
        String vCFe = texto(ultimaVenda.getChild("total"), "vCFe");
        inf.addContent(new Element("total").addContent(new Element("vCFe").setText(vCFe)));
        ultimaChave = null;
        ultimaVenda = null;
        return resposta(sessao, "07000|0000|Cupom cancelado com sucesso + conteudo CF-e-SAT cancelado.", cfe, ide, vCFe);
    }

    public static synchronized String consultarStatusOperacional(int sessao, String codAtivacao) {
        String agora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Most fields are fixed strings. Only the session, serial number, time, used memory
        // (characters of the CF-e XML returned so far) and last key change, unlike a real SAT,
        // which reports its own state.
        String[] campos = {String.valueOf(sessao), "10000", "Resposta com Sucesso.", "0000", "", serie(codAtivacao),
                "DHCP", "127.0.0.1", "00:00:00:00:00:00", "255.0.0.0", "127.0.0.1", "127.0.0.1", "127.0.0.1",
                "CONECTADO", "ALTO", "4 GB", memoriaUsada + " bytes", agora, "01.00.00", "0.08",
                ultimaChave == null ? "" : "CFe" + ultimaChave, "", "", agora, agora, "20250101", "20300101", "0"};
        return String.join("|", campos);
    }

    // Assina o CF-e (assinaturaQRCODE) e monta a resposta do SAT.
    private static String resposta(int sessao, String codigos, Element cfe, Element ide, String vCFe) {
        String doc = documento(ide.getParentElement());
        // assinaturaQRCODE here is a Base64 SHA-256 digest of the key, date, time, total and buyer
        // document, not a signature made with the SAT certificate's private key, and no XML
        // Signature element is added to the CF-e.
        String assinatura = assinar(chave(ide) + texto(ide, "dEmi") + texto(ide, "hEmi") + vCFe + doc);
        ide.getChild("assinaturaQRCODE").setText(assinatura);
        String xml = new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true)).outputString(new Document(cfe)).trim();
        memoriaUsada += xml.length();
        return sessao + "|" + codigos + "|||" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "|"
                + texto(ide, "dEmi") + texto(ide, "hEmi") + "|CFe" + chave(ide) + "|" + vCFe + "|" + doc + "|" + assinatura;
    }

    // Grupo ide emitido pelo SAT; a chave (Id) e' montada dos seus campos.
    private static Element ide(Element inf, String codAtivacao, String cnpj, int conteudo, Element ideEntrada) {
        Date agora = new Date();
        Element ide = new Element("ide");
        // cNF comes from the hash of the received XML, so the same input always gives the same
        // code, whereas the specification makes it a random number.
        String[][] campos = {{"cUF", "35"}, {"cNF", String.format("%06d", Math.floorMod(conteudo, 1000000))}, {"mod", "59"},
                {"nserieSAT", serie(codAtivacao)}, {"nCFe", String.format("%06d", ++ultimoCFe % 1000000)},
                {"dEmi", new SimpleDateFormat("yyyyMMdd").format(agora)}, {"hEmi", new SimpleDateFormat("HHmmss").format(agora)},
                {"cDV", ""}, {"tpAmb", "2"}, {"CNPJ", texto(ideEntrada, "CNPJ")}, {"signAC", texto(ideEntrada, "signAC")},
                {"assinaturaQRCODE", ""}, {"numeroCaixa", texto(ideEntrada, "numeroCaixa")}};
        for (String[] c : campos)
            ide.addContent(new Element(c[0]).setText(c[1]));
        String base = "35" + texto(ide, "dEmi").substring(2, 6) + String.format("%14s", cnpj).replace(' ', '0') + "59"
                + texto(ide, "nserieSAT") + texto(ide, "nCFe") + texto(ide, "cNF");
        int soma = 0;
        for (int i = base.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1)
            soma += (base.charAt(i) - '0') * peso;
        int dv = 11 - soma % 11;
        ide.getChild("cDV").setText(String.valueOf(dv >= 10 ? 0 : dv));
        inf.setAttribute("Id", "CFe" + base + ide.getChildText("cDV"));
        inf.setAttribute("versao", "0.08");
        inf.addContent(ide);
        return ide;
    }

    // Emitente: dados de entrada mais os cadastrados no SAT (regime pelo grupo de ICMS usado).
    private static Element emit(Element entrada) {
        Element e = entrada.getChild("emit");
        String cnpj = texto(e, "CNPJ");
        Element emit = new Element("emit");
        emit.addContent(new Element("CNPJ").setText(cnpj));
        // Name, trade name and address are fixed text here, while a real SAT takes them from the
        // taxpayer data registered on it.
        emit.addContent(new Element("xNome").setText("CONTRIBUINTE " + cnpj));
        emit.addContent(new Element("xFant").setText("LOJA " + cnpj));
        Element ender = new Element("enderEmit");
        String[][] campos = {{"xLgr", "ENDERECO CADASTRADO NO SAT"}, {"nro", "S/N"}, {"xBairro", "CENTRO"}, {"xMun", "SAO PAULO"}, {"CEP", "01001000"}};
        for (String[] c : campos)
            ender.addContent(new Element(c[0]).setText(c[1]));
        emit.addContent(ender);
        emit.addContent(new Element("IE").setText(texto(e, "IE")));
        if (!texto(e, "IM").isEmpty())
            emit.addContent(new Element("IM").setText(texto(e, "IM")));
        // The tax regime is inferred from whether a Simples Nacional ICMS group appears in the
        // items, not read from the SAT's registration.
        boolean simples = entrada.getDescendants(org.jdom2.filter.Filters.element("ICMSSN102")).hasNext()
                || entrada.getDescendants(org.jdom2.filter.Filters.element("ICMSSN900")).hasNext();
        emit.addContent(new Element("cRegTrib").setText(simples ? "1" : "3"));
        if (!texto(e, "cRegTribISSQN").isEmpty())
            emit.addContent(new Element("cRegTribISSQN").setText(texto(e, "cRegTribISSQN")));
        emit.addContent(new Element("indRatISSQN").setText(texto(e, "indRatISSQN").isEmpty() ? "N" : texto(e, "indRatISSQN")));
        return emit;
    }

    // Itens com valores calculados e rateio do desconto/acrescimo do subtotal; devolve os totais
    // (vICMS, vProd, vDesc, vPIS, vCOFINS, vPISST, vCOFINSST, vOutro, vCFe).
    private static BigDecimal[] itens(Element entrada, Element inf) {
        BigDecimal[] tot = new BigDecimal[9];
        for (int i = 0; i < tot.length; i++)
            tot[i] = BigDecimal.ZERO.setScale(2);
        List<Element> dets = entrada.getChildren("det");
        List<BigDecimal> liquidos = new ArrayList<>();
        BigDecimal soma = tot[0];
        for (Element det : dets) {
            Element prod = det.getChild("prod");
            BigDecimal vProd = vProd(prod);
            BigDecimal liquido = vProd.subtract(valor(prod, "vDesc")).add(valor(prod, "vOutro"));
            liquidos.add(liquido);
            soma = soma.add(liquido);
            tot[1] = tot[1].add(vProd);
            tot[2] = tot[2].add(valor(prod, "vDesc"));
            tot[7] = tot[7].add(valor(prod, "vOutro"));
        }
        Element descAcr = entrada.getChild("total") == null ? null : entrada.getChild("total").getChild("DescAcrEntr");
        BigDecimal desc = valor(descAcr, "vDescSubtot");
        BigDecimal acr = valor(descAcr, "vAcresSubtot");
        BigDecimal restoDesc = desc, restoAcr = acr;
        for (int i = 0; i < dets.size(); i++) {
            Element det = dets.get(i).clone();
            Element prod = det.getChild("prod");
            boolean ultimo = i == dets.size() - 1;
            BigDecimal ratDesc = ultimo ? restoDesc : desc.multiply(liquidos.get(i)).divide(soma, 2, RoundingMode.HALF_UP);
            BigDecimal ratAcr = ultimo ? restoAcr : acr.multiply(liquidos.get(i)).divide(soma, 2, RoundingMode.HALF_UP);
            restoDesc = restoDesc.subtract(ratDesc);
            restoAcr = restoAcr.subtract(ratAcr);
            BigDecimal vItem = liquidos.get(i).subtract(ratDesc).add(ratAcr);
            prod.removeChild("vItem");
            prod.removeChild("vRatDesc");
            prod.removeChild("vRatAcr");
            prod.addContent(prod.getChild("indRegra") == null ? prod.getContentSize() : prod.indexOf(prod.getChild("indRegra")), new Element("vProd").setText(vProd(prod).toPlainString()));
            prod.addContent(new Element("vItem").setText(vItem.toPlainString()));
            if (ratDesc.signum() > 0)
                prod.addContent(new Element("vRatDesc").setText(ratDesc.toPlainString()));
            if (ratAcr.signum() > 0)
                prod.addContent(new Element("vRatAcr").setText(ratAcr.toPlainString()));
            Element imposto = det.getChild("imposto");
            if (imposto != null) {
                tot[0] = tot[0].add(imposto(imposto.getChild("ICMS"), "ICMS", vItem, prod));
                tot[3] = tot[3].add(imposto(imposto.getChild("PIS"), "PIS", vItem, prod));
                tot[4] = tot[4].add(imposto(imposto.getChild("COFINS"), "COFINS", vItem, prod));
                tot[5] = tot[5].add(imposto(imposto.getChild("PISST"), "PIS", vItem, prod));
                tot[6] = tot[6].add(imposto(imposto.getChild("COFINSST"), "COFINS", vItem, prod));
            }
            tot[8] = tot[8].add(vItem);
            inf.addContent(det);
        }
        return tot;
    }

    // Quantidade x valor unitario, truncado com indRegra T e arredondado com A.
    private static BigDecimal vProd(Element prod) {
        return valor(prod, "qCom").multiply(valor(prod, "vUnCom")).setScale(2, "T".equals(texto(prod, "indRegra")) ? RoundingMode.DOWN : RoundingMode.HALF_UP);
    }

    // Valor do imposto do grupo: base x aliquota (pICMS em %, pPIS/pCOFINS em fracao), ou
    // quantidade x valor por unidade.
    private static BigDecimal imposto(Element grupo, String nome, BigDecimal vItem, Element prod) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        if (grupo == null)
            return total;
        for (Element g : grupo.getChildren()) {
            BigDecimal v;
            if (g.getChild("p" + nome) != null)
                v = (g.getChild("vBC") != null ? valor(g, "vBC") : vItem).multiply(valor(g, "p" + nome))
                        .divide(nome.equals("ICMS") ? BigDecimal.valueOf(100) : BigDecimal.ONE, 2, RoundingMode.HALF_UP);
            else if (g.getChild("vAliqProd") != null)
                v = (g.getChild("qBCProd") != null ? valor(g, "qBCProd") : valor(prod, "qCom")).multiply(valor(g, "vAliqProd")).setScale(2, RoundingMode.HALF_UP);
            else
                continue;
            g.addContent(new Element("v" + nome).setText(v.toPlainString()));
            total = total.add(v);
        }
        return total;
    }

    private static String serie(String codAtivacao) {
        return String.format("9%08d", Math.floorMod(String.valueOf(codAtivacao).hashCode(), 100000000));
    }

    private static String chave(Element ide) {
        return ide.getParentElement().getAttributeValue("Id").substring(3);
    }

    private static String documento(Element inf) {
        Element dest = inf.getChild("dest");
        return dest.getChild("CPF") != null ? texto(dest, "CPF") : texto(dest, "CNPJ");
    }

    private static String assinar(String dados) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(dados.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element copia(Element e, String nome) {
        return e == null ? new Element(nome) : e.clone();
    }

    private static String texto(Element e, String nome) {
        String t = e == null ? null : e.getChildText(nome);
        return t == null ? "" : t.trim();
    }

    private static BigDecimal valor(Element e, String nome) {
        String t = texto(e, nome);
        return t.isEmpty() ? BigDecimal.ZERO.setScale(2) : new BigDecimal(t.replace(',', '.'));
    }
}
