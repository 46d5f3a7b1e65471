package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.StringBufferFactory;

import java.text.NumberFormat;
import java.util.Locale;

import lombok.SneakyThrows;
import xml.LogMessageBuilder;
import xml.ErrorMessageBuilder;
import xml.ElementOrder;

/**
 * One item's product group. The constructor fills it from validated input; vItem, vRatDesc and
 * vRatAcr stay null until setRateio runs.
 */
@LogMessageBuilder
@ElementOrder(elements = {
    "cProd",
    "cEAN",
    "xProd",
    "NCM",
    "CEST",
    "CFOP",
    "uCom",
    "qCom",
    "vUnCom",
    "indRegra",
    "vDesc",
    "vOutro",
    "vItem",
    "vRatDesc",
    "vRatAcr",
})
public class Prod {

    /** Atributos **/
    @ErrorMessageBuilder
    private String cProd; //código do produto
    @ErrorMessageBuilder
    private String cEAN; //código EAN deixar nulo
    @ErrorMessageBuilder
    private String xProd; //descrição do produto
    @ErrorMessageBuilder
    private String NCM; //deixar nulo ou enviar código NCM com 2 ou 8 dígitos
    @ErrorMessageBuilder
    private String CEST; //deixar nulo
    @ErrorMessageBuilder
    private String CFOP; //código CFOP
    @ErrorMessageBuilder
    private String uCom; //unidade de medida do produto
    @ErrorMessageBuilder
    private String qCom; //quantidade do produto
    @ErrorMessageBuilder
    private String vUnCom; //preço unitário do produto
    @ErrorMessageBuilder
    private String indRegra; //indicador de arredondamento, A para arredondamento ou T para truncamento
    @ErrorMessageBuilder
    private String vDesc; //valor de desconto, usado para TipoDescAcresc D$ ou D%
    @ErrorMessageBuilder
    private String vOutro; //valor de acréscimo, usado para TipoDescAcresc A$ ou A%
    @ErrorMessageBuilder
    private String vItem; //valor do item com rateio, calculado ao definir o rateio
    @ErrorMessageBuilder
    private String vRatDesc; //rateio de desconto
    @ErrorMessageBuilder
    private String vRatAcr; //rateio de acréscimo

    // Validation must come first: it assigns qCom and vUnCom, which setDescAcresc parses to get
    // the gross total for percentage values.
    public Prod(String Qtd, String PrecoUnit, String TipoDescAcresc, String ValorDescAcresc, String CodItem, String UnMedida, String DescricaoItem, String GTIN, String CFOP, String indRegra, String pDevol) {
        validaParametros(Qtd, PrecoUnit, TipoDescAcresc, ValorDescAcresc, CodItem, UnMedida, DescricaoItem, GTIN, CFOP, indRegra, pDevol);
        setDescAcresc(TipoDescAcresc, ValorDescAcresc, indRegra);
    }

    // @SneakyThrows lets the checked TelleviaCheckedException escape without a throws clause. Any
    // null argument other than pDevol fails with a NullPointerException before any check message.
    @SneakyThrows
    private void validaParametros(String Qtd, String PrecoUnit, String TipoDescAcresc, String ValorDescAcresc, String CodItem, String UnMedida, String DescricaoItem, String GTIN, String CFOP, String indRegra, String pDevol) { //pDevol não é utilizado na validação
        // Exactly four decimals are required: "2.5000" passes, but "2.5" and "2" are rejected.
        if(Qtd.matches("\\d{1,11}\\.\\d{4}")) { //verifica se está no formato correto
            this.qCom = Qtd;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Qtd).");
        }
        // Two or three decimals are accepted, for example "10.00" or "10.000".
        if(PrecoUnit.matches("\\d{1,13}\\.\\d{2,3}")) {
            this.vUnCom = PrecoUnit;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (PrecoUnit).");
        }
        // A value is always required, even when there is no discount; "0.00" passes for D$ or A$
        // whenever the gross total is above zero.
        if(TipoDescAcresc.matches("[AD][%$]")) { //verifica se está no formato correto
            if(ValorDescAcresc.matches("\\d{1,13}\\.\\d{2}")) { //verifica se está no formato correto
                // Absolute values must be strictly below quantity times price, for surcharges as
                // well. With 2.0000 x 5.00 = 10, "10.00" is rejected and "9.99" passes. The
                // comparison uses doubles.
                if(TipoDescAcresc.matches("[AD]\\$")) {
                    //verifica se o desconto ou acréscimo não é maior que o valor do item, (preço unitário * quantidade)
                    if(Double.parseDouble(ValorDescAcresc) >= (Double.parseDouble(Qtd) * Double.parseDouble(PrecoUnit))) {
                        throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto ou Acrescimo não pode ser maior ou igual ao valor do item.");
                    }
                } else if(!ValorDescAcresc.matches("\\d{1,2}\\.\\d{2}")){
                    // Percentages allow at most two integer digits, so 99.99 is the largest
                    // accepted.
                    throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (DescAcresc).");
                }
            } else {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (ValorDescAcresc).");
            }
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (TipoDescAcresc).");
        }
        // Length counts UTF-16 chars, and the content is not checked.
        if(CodItem.length() >= 1 && CodItem.length() <= 60) {
            this.cProd = CodItem;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (CodItem).");
        }
        if(UnMedida.length() >= 1 && UnMedida.length() <= 6) {
            this.uCom = UnMedida;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (UnMedida).");
        }
        if(DescricaoItem.length() >= 1 && DescricaoItem.length() <= 120) {
            this.xProd = DescricaoItem;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (DescricaoItem).");
        }
        //validando o NCM
        if(!GTIN.isEmpty()) {
            /*
            verifica se o tamanho do campo está dentro do especificado, NCM 8 ou 2 dígitos; se estiver vazio, o NCM
            não foi enviado.
            */
            if(GTIN.length() == 2 || GTIN.length() == 8) {
                // The GTIN argument is stored as NCM, and only its length is checked. An empty
                // GTIN leaves NCM null.
                this.NCM = GTIN;
            } else {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (NCM).");
            }
        }
        // Only the length is checked, not whether the chars are digits.
        if(CFOP.length() == 4) {
            this.CFOP = CFOP;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (CFOP).");
        }
        // This check is case-sensitive, so "a" is rejected here even though arredondarTruncar
        // accepts it.
        if(indRegra.matches("[AT]")) { //verifica se o indicador de arredondamento está correto
            this.indRegra = indRegra;
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (indRegra).");
        }
    }

    /**
     * Calcula o valor total do item com rateio
     */
    private void setvItem() {
        // Locale.US keeps the dot as decimal separator: 10.5 becomes "10.50".
        vItem = String.format(Locale.US, "%.2f", getValorTotalComRateio());
    }

    /**
     * Retorna o valor total do item com rateio somado ou abatido
     */
    private double getValorTotalComRateio() {
        // vRatAcr takes precedence. If both rateios are set, vRatDesc is ignored. With a total of
        // 10.00 and vRatAcr 0.50, this returns 10.50.
        double valorTotalComDesconto = getValorTotalSemRateio(); //recupera o valor total bruto com desconto/acréscimo
        if(vRatAcr != null) { //verifica se o rateio de acréscimo não é nulo
            valorTotalComDesconto = valorTotalComDesconto + Double.parseDouble(vRatAcr); //soma o rateio de acréscimo, caso não seja nulo
            return valorTotalComDesconto;
        } else if(vRatDesc != null) { //verifica se o rateio de desconto não é nulo
            valorTotalComDesconto = valorTotalComDesconto - Double.parseDouble(vRatDesc); //subtrai o rateio de desconto, caso não seja nulo
            return valorTotalComDesconto;
        } else {
            return valorTotalComDesconto;
        }
    }

    /**
     * Arredonda (tipo "a") ou trunca o valor para o número de casas decimais informado.
     **/
    private double arredondarTruncar(double valor, int casas, String tipoArredondamento) {
        // casas is expected to be at least 1. With 0 the divisor stays 10, so truncation keeps one
        // decimal.
        int divisor = 10;
        double novoValor = 0;
        double resultado = 0;
        if(tipoArredondamento.equalsIgnoreCase("a")) {
            NumberFormat decimal;
            // Locale.ROOT groups thousands with ',' and uses '.' for decimals, and NumberFormat
            // rounds half-even: 0.125 becomes "0.12". 1234.567 becomes "1,234.57", which the comma
            // replace turns into "1.234.57".
            decimal = NumberFormat.getNumberInstance(Locale.ROOT);
            decimal.setMinimumFractionDigits(casas);
            decimal.setMaximumFractionDigits(casas);
            String v = decimal.format(valor);
            if(v.contains(",")) {
                v = v.replace(",", ".");
            }
            int tot = 0;
            for(int i = 0; i < v.length() - 1; i++) {
                if(v.charAt(i) == '.') {
                    tot++;
                }
            }
            //mantém apenas o último ponto como separador decimal
            if(tot > 1) {
                // This reads the string backwards and keeps only the first dot met, which is the
                // decimal one, then reverses it back: "1.234.57" becomes "75.4321", then
                // "1234.57".
                int a = 1;
                String resul = "";
                for(int i = v.length() - 1; i >= 0; i--) {
                    if(v.charAt(i) == '.') {
                        if(a == 1) {
                            resul = StringBufferFactory.create(resul).append(v.charAt(i)).toString();
                            a = 0;
                        }
                    } else {
                        resul = StringBufferFactory.create(resul).append(v.charAt(i)).toString();
                    }
                }

                v = "";
                for(int i = resul.length() - 1; i >= 0; i--) {
                    v = StringBufferFactory.create(v).append(resul.charAt(i)).toString();
                }
            }
            return Double.valueOf(v.trim());
        } else {
            for(int i = 1; i < casas; i++) {
                divisor = divisor * 10;
            }
            // Formatting to six decimals before the int cast absorbs binary error. 0.29 * 100 is
            // 28.999999999999996, which formats to "29.000000" and truncates to 29. 3.14159 gives
            // 314.159000, then 314, then 3.14.
            novoValor = valor * divisor;
            resultado = (int) Double.parseDouble(String.format("%.6f", novoValor).replace(",", "."));
            return resultado / divisor;
        }
    }

    /**
     * Define os valores de desconto ou acréscimo do item.
     */
    public void setDescAcresc(String TipoDescAcresc, String ValorDescAcresc, String indRegra) {
        // If either argument is null, both values are cleared. Otherwise exactly one of vDesc and
        // vOutro is set and the other is nulled.
        if((TipoDescAcresc != null) && (ValorDescAcresc != null)) {
            double totalBruto = Double.parseDouble(qCom) * Double.parseDouble(vUnCom);
            if(TipoDescAcresc.equals("D$")) {
                vDesc = ValorDescAcresc;
                vOutro = null;
            } else if(TipoDescAcresc.equals("D%")) {
                Object[] args;
                args = new Object[1];
                // D% of 10.00 on a gross total of 25.00 gives 2.50. With truncation, 3.33% of
                // 10.00 = 0.333 gives 0.33.
                args[0] = arredondarTruncar((Double.parseDouble(ValorDescAcresc) / 100) * totalBruto, 2, indRegra);
                vDesc = String.format(Locale.US, "%.2f", args);
                vOutro = null;
            } else if(TipoDescAcresc.equals("A$")) {
                vOutro = ValorDescAcresc;
                vDesc = null;
            } else {
                Object[] args;
                args = new Object[1];
                args[0] = arredondarTruncar((Double.parseDouble(ValorDescAcresc) / 100) * totalBruto, 2, indRegra);
                vOutro = String.format(Locale.US, "%.2f", args);
                vDesc = null;
            }
        } else {
            vDesc = null;
            vOutro = null;
        }
    }

    /**
     * Calcula o rateio e o define na tag correta - vRatDesc ou vRatAcr.
     */
    public void setRateio(double proporcao, String tipo, String indRegra) {
        // Any tipo other than "D" is treated as a surcharge. The share is taken from the total
        // after the item's own discount or surcharge: 100.00 x 0.25 = 25.00.
        if(tipo.equals("D")) {
            vRatDesc = String.format(Locale.US, "%.2f", arredondarTruncar(getValorTotalSemRateio() * proporcao, 2, indRegra));
        } else {
            vRatAcr = String.format(Locale.US, "%.2f", arredondarTruncar(getValorTotalSemRateio() * proporcao, 2, indRegra));
        }
        setvItem();
    }

    /**
     * Limpa as variáveis auxiliares de rateio e o valor do item.
     */
    public void limpaAuxiliares() {
        // Only the rateio state is reset. vDesc and vOutro are kept.
        vItem = null;
        vRatAcr = null;
        vRatDesc = null;
    }

    /**
     * Retorna o valor total bruto do item, ou seja, preço sem rateio mas com desconto ou acréscimo
     */
    public double getValorTotalSemRateio() {
        // vDesc is checked first; setDescAcresc leaves at most one of the two set.
        double totalBruto = Double.parseDouble(qCom) * Double.parseDouble(vUnCom);
        if(vDesc != null || vOutro != null) { //sendo diferente nulo, existe desconto ou acréscimo
            if(vDesc != null) {
                totalBruto = totalBruto - Double.parseDouble(vDesc);
            } else {
                totalBruto = totalBruto + Double.parseDouble(vOutro);
            }
        }
        return totalBruto;
    }


    /** GETS e SETS **/

    public String getvUnCom() {
        return vUnCom;
    }

    public String getqCom() {
        return qCom;
    }

    public String getvItem() {
        return vItem;
    }

    public String getvDesc() {
        return vDesc;
    }

    public String getvOutro() {
        return vOutro;
    }

    // This also returns "Acréscimo" when neither value is set.
    public String getTipoDescAcr() {
        if(vDesc != null) {
            return "Desconto";
        } else {
            return "Acréscimo";
        }
    }

}
