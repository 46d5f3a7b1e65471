package br.com.tellevia.framework.mobile.gne.nfce;

/** Valor do item: preco unitario x quantidade + outras despesas - desconto (o chamador arredonda). */
public final class ItemCalculator {

    public static double total(double valorUnitario, double quantidade, double vOutro, double vDesc) {
        return ItemTaxBaseCalculator.calculate(valorUnitario, quantidade, vOutro, vDesc);
    }
}
