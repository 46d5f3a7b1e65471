/*
 * Builds the printable CF-e SAT extrato as printer command text in a StringBuffer.
 * inicializaProcesso must run first: it picks the Formatacao for the named printer, stores the
 * printer name, and loads the sale or cancellation XML through the inherited readers, which fill
 * the ret* maps and the item and payment lists. xmlVenda or xmlCancelamento then append the
 * document, both sharing cabecalho, consumidor and rodape, with linha, ajuste and valor formatting
 * each amount row.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_250;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlRetorno;

import java.util.HashMap;

/**
 * Extrato do CF-e SAT (venda e cancelamento) montado a partir do XML devolvido pelo SAT, com os
 * comandos da impressora configurada. Nas DARUMADR2100/DRM380 com QrcodeBMP "1" o QR Code sai
 * como a marca QRCODEBMP, que TelleviaMobile troca pela imagem.
 */
public class Layout extends Op_XmlRetorno {

    /**
     * Set by inicializaProcesso; every extrato method dereferences it, so none may run before
     * initialization.
     */
    private Formatacao format;
    private String impressora;

    public Layout() {
    }

    /**
     * Escolhe a formatacao da impressora e le o CFe (tipo 0) ou o cancelamento (tipo 1); as
     * informacoes do documento (numero, serie, data, total, QR Code) ficam nas configuracoes.
     */
    public int inicializaProcesso(String impressora, String xmlFile, int tipo, Context context) {
        // DARUMADR2100 and DRM380 share one formatter; an unknown name throws before the printer
        // name or any XML is stored.
        switch (impressora) {
            case "TELLEVIA": format = new Tellevia(context); break;
            case "DATEC350": format = new Datec_350(context); break;
            case "DATEC250": format = new Datec_250(context); break;
            case "NONUS": format = new Nonus(context); break;
            case "TELLEVIA250": format = new Tellevia_250(context); break;
            case "DASCOM": format = new Dascom(context); break;
            case "TELLEVIA350": format = new Tellevia_350(context); break;
            case "DARUMADR2100":
            case "DRM380": format = new Tellevia_2100(context); break;
            case "EPSON": format = new EPSON(context); break;
            case "TECTOY": format = new TECTOY_250(context); break;
            case "TECTOY_80": format = new TECTOY_380(context); break;
            case "M10": format = new M10(context); break;
            case "Q4": format = new Q4(context); break;
            default:
                throw new TelleviaException(-1, "Impressora nao reconhecida, impossivel gerar layout de impressao");
        }
        this.impressora = impressora;
        // tipo 0 reads the sale XML; any other value reads the cancellation XML.
        if (tipo == 0)
            lerXMLVendaTellevia(xmlFile, context);
        else
            lerXMLCancelamentoTellevia(xmlFile, context);
        // The result of fnPreencherInfoEstendida is returned unchanged as this method's result.
        return fnPreencherInfoEstendida(context);
    }

    /**
     * Order of the sale extrato: header, consumer, condensed item block, totals in bold, payments,
     * change, delivery, taxpayer notes, then footer.
     */
    public void xmlVenda(StringBuffer sb, Context context) {
        cabecalho(sb, "");
        consumidor(sb);
        format.linhaDivisoria(sb);
        sb.append("\n");
        format.condensado(sb, true, true);
        linha(sb, "# COD DESC QTD UN VL UN R$", "VL ITEM R$");
        int n = 1;
        for (HashMap<String, String> item : listaDetArray) {
            // Items are numbered from 1 with three digits, so the twelfth item prints as 012,
            // followed by its code and description.
            format.escreverPadrao(String.format("%03d", n++) + " " + item.get("cProd") + " " + item.get("xProd") + "\n", sb);
            linha(sb, "    " + valor(item.get("qCom")) + " " + item.get("uCom") + " X " + valor(item.get("vUnCom")), valor(item.get("vProd")));
            // Each of the four per-item adjustments prints only when present and non-zero, with
            // its sign prefixed.
            ajuste(sb, "    desconto sobre item", item.get("vDesc"), "-");
            ajuste(sb, "    acrescimo sobre item", item.get("vOutro"), "+");
            ajuste(sb, "    rateio de desconto sobre subtotal", item.get("vRatDesc"), "-");
            ajuste(sb, "    rateio de acrescimo sobre subtotal", item.get("vRatAcr"), "+");
        }
        format.condensado(sb, false, true);
        linha(sb, "Total bruto de itens", valor(retTotal.get("vProd")));
        ajuste(sb, "Desconto sobre subtotal", retTotal.get("vDescSubtot"), "-");
        ajuste(sb, "Acrescimo sobre subtotal", retTotal.get("vAcresSubtot"), "+");
        sb.append(format.negritoLiga);
        linha(sb, "TOTAL R$", valor(retTotal.get("vCFe")));
        sb.append(format.negritoDesliga);
        // Each payment is printed with its cMP code translated by meioPagamento, e.g. 03 prints as
        // Cartao de Credito.
        for (HashMap<String, String> mp : listaPagArray)
            linha(sb, meioPagamento(mp.get("cMP")), valor(mp.get("vMP")));
        // Change prints only when vTroco was read; a null value skips the row.
        if (vTroco != null)
            linha(sb, "Troco R$", valor(vTroco));
        format.linhaDivisoria(sb);
        sb.append("\n");
        // The delivery block appears only when the delivery map has entries.
        if (!retEntrega.isEmpty()) {
            format.escreverPadrao("DADOS PARA ENTREGA\n" + retEntrega.get("xLgr") + ", " + retEntrega.get("nro") + " - "
                    + retEntrega.get("xBairro") + " - " + retEntrega.get("xMun") + "/" + retEntrega.get("UF") + "\n", sb);
        }
        format.condensado(sb, true, true);
        format.escreverPadrao("OBSERVACOES DO CONTRIBUINTE\n", sb);
        // Semicolons in infCpl become line breaks, so "a;b" prints on two lines.
        if (retMsg.get("infCpl") != null)
            format.escreverPadrao(retMsg.get("infCpl").replace(";", "\n") + "\n", sb);
        // The tax estimate line is skipped when fnTaVazio reports vCFeLei12741 as empty.
        if (!Utils.fnTaVazio(retTotal.get("vCFeLei12741")))
            format.escreverPadrao("Valor aproximado dos tributos deste cupom R$ " + valor(retTotal.get("vCFeLei12741")) + "\n", sb);
        format.condensado(sb, false, true);
        rodape(sb, context);
    }

    /**
     * The cancellation extrato has no items or payments, only the header with CANCELAMENTO,
     * consumer, bold total and footer.
     */
    public void xmlCancelamento(StringBuffer sb, Context context) {
        cabecalho(sb, "CANCELAMENTO\n");
        format.escreverPadrao("DADOS DO CUPOM FISCAL ELETRONICO DE CANCELAMENTO\n", sb);
        consumidor(sb);
        sb.append(format.negritoLiga);
        linha(sb, "TOTAL R$", valor(retTotal.get("vCFe")));
        sb.append(format.negritoDesliga);
        rodape(sb, context);
    }

    // Logotipo, emitente e titulo do extrato.
    private void cabecalho(StringBuffer sb, String complemento) {
        format.reiniciarParam(sb);
        format.logotipo(sb, true);
        format.centralizar(sb, true);
        // The bold title uses the trade name xFant and falls back to the legal name xNome when
        // xFant is null.
        format.negrito(sb, (retEmit.get("xFant") != null ? retEmit.get("xFant") : retEmit.get("xNome")) + "\n", true);
        format.negrito(sb, "", false);
        format.condensado(sb, true, true);
        // IM is appended only when fnTaVazio reports it non-empty; the other emitter fields are
        // printed as read.
        format.escreverPadrao(retEmit.get("xNome") + "\n" + retEmit.get("xLgr") + ", " + retEmit.get("nro") + " - "
                + retEmit.get("xBairro") + " - " + retEmit.get("xMun") + " - CEP " + retEmit.get("CEP") + "\n"
                + "CNPJ " + retEmit.get("CNPJ") + " IE " + retEmit.get("IE")
                + (Utils.fnTaVazio(retEmit.get("IM")) ? "" : " IM " + retEmit.get("IM")) + "\n", sb);
        format.condensado(sb, false, true);
        format.linhaDivisoria(sb);
        sb.append("\n");
        format.negrito(sb, "Extrato No. " + retIde.get("nCFe") + "\n", true);
        format.negrito(sb, "CUPOM FISCAL ELETRONICO - SAT\n" + complemento, false);
        format.centralizar(sb, false);
        format.linhaDivisoria(sb);
        sb.append("\n");
    }

    private void consumidor(StringBuffer sb) {
        // CPF takes precedence over CNPJ; with neither, the consumer is printed as not identified
        // and the name is skipped.
        String documento = retDest.get("CPF") != null ? retDest.get("CPF") : retDest.get("CNPJ");
        if (documento == null) {
            format.escreverPadrao("CONSUMIDOR NAO IDENTIFICADO\n", sb);
            return;
        }
        format.escreverPadrao("CPF/CNPJ do Consumidor: " + documento + "\n", sb);
        if (retDest.get("xNome") != null)
            format.escreverPadrao("Razao Social/Nome: " + retDest.get("xNome") + "\n", sb);
    }

    // Numero de serie do SAT, data e hora, chave em grupos de 4 e o QR Code.
    private void rodape(StringBuffer sb, Context context) {
        format.linhaDivisoria(sb);
        sb.append("\n");
        format.centralizar(sb, true);
        format.condensado(sb, true, true);
        String dEmi = retIde.get("dEmi");
        String hEmi = retIde.get("hEmi");
        // dEmi is read as year, month, day at positions 0-4, 4-6 and 6-8 and printed
        // day/month/year; hEmi 093005 prints as 09:30:05. The regex puts a space after every four
        // digits that are followed by another digit, so 123456789 becomes 1234 5678 9.
        format.escreverPadrao("SAT No. " + retIde.get("nserieSAT") + "\n" + dEmi.substring(6, 8) + "/" + dEmi.substring(4, 6) + "/"
                + dEmi.substring(0, 4) + " - " + hEmi.substring(0, 2) + ":" + hEmi.substring(2, 4) + ":" + hEmi.substring(4, 6) + "\n"
                + retIde.get("chave").replaceAll("(\\d{4})(?=\\d)", "$1 ") + "\n", sb);
        String qrCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);
        // QrcodeBMP is read with type 2 when the SAT is native and type 1 otherwise.
        String qrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", TelleviaMobile.isSatNativo() ? 2 : 1, context);
        if ((impressora.equals("DARUMADR2100") || impressora.equals("DRM380")) && qrcodeBMP.equals("1"))
            sb.append("\nQRCODEBMP\n");
        else
            format.gerarQrCode(qrCode, sb);
        sb.append("\n");
        format.escreverPadrao("Consulte o QR Code pelo aplicativo \"De olho na nota\",\ndisponivel na AppStore (Apple) e PlayStore (Android)\n", sb);
        format.condensado(sb, false, true);
        format.centralizar(sb, false);
        sb.append("\n\n\n");
    }

    /**
     * Left and right texts are sent as one string, joined by Utils.D_ASTERISCO and closed by
     * Utils.D_CERQUILHA.
     */
    private void linha(StringBuffer sb, String esquerda, String direita) {
        format.escreverPadrao(esquerda + Utils.D_ASTERISCO + direita + Utils.D_CERQUILHA, sb);
    }

    // Linha de desconto/acrescimo, so quando o valor existe e nao e' zero.
    private void ajuste(StringBuffer sb, String texto, String valor, String sinal) {
        // Non-numeric text makes Double.parseDouble throw NumberFormatException. With valor 1.50
        // and sign -, the row shows -1,50; 0.00 prints nothing.
        if (!Utils.fnTaVazio(valor) && Double.parseDouble(valor) != 0)
            linha(sb, texto, sinal + valor(valor));
    }

    /**
     * Only swaps the decimal point for a comma, 12.34 to 12,34; null becomes an empty string.
     */
    private static String valor(String valor) {
        return valor == null ? "" : valor.replace('.', ',');
    }

    private static String meioPagamento(String cMP) {
        // A null code is switched on as empty text; it and any unlisted code, such as 99, map to
        // Outros.
        switch (cMP == null ? "" : cMP) {
            case "01": return "Dinheiro";
            case "02": return "Cheque";
            case "03": return "Cartao de Credito";
            case "04": return "Cartao de Debito";
            case "05": return "Credito Loja";
            case "10": return "Vale Alimentacao";
            case "11": return "Vale Refeicao";
            case "12": return "Vale Presente";
            case "13": return "Vale Combustivel";
            case "15": return "Boleto Bancario";
            case "16": return "Deposito Bancario";
            case "17": return "Pagamento Instantaneo (PIX)";
            case "18": return "Transferencia bancaria";
            case "19": return "Programa de fidelidade";
            case "90": return "Sem pagamento";
            default: return "Outros";
        }
    }
}
