/*
 * Four static methods return the same unrounded double. calculateBase, calculateGrossValue and
 * calcularBase only delegate to calculate.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/** Valor do item: preco unitario x quantidade + outras despesas - desconto (o chamador arredonda). */
public final class ItemTaxBaseCalculator {

    /**
     * For example, a unit price of 2.50, quantity 3, other charges 1.00 and discount 0.50 give
     * 7.50 + 1.00 - 0.50 = 8.00. A discount larger than the rest yields a negative value, returned
     * as is.
     */
    public static double calculate(double valorUnitario, double quantidade, double vOutro, double vDesc) {
        return valorUnitario * quantidade + vOutro - vDesc;
    }

    public static double calculateBase(double valorUnitario, double quantidade, double vOutro, double vDesc) {
        return calculate(valorUnitario, quantidade, vOutro, vDesc);
    }

    public static double calculateGrossValue(double valorUnitario, double quantidade, double vOutro, double vDesc) {
        return calculate(valorUnitario, quantidade, vOutro, vDesc);
    }

    public static double calcularBase(double valorUnitario, double quantidade, double vOutro, double vDesc) {
        return calculate(valorUnitario, quantidade, vOutro, vDesc);
    }
}
