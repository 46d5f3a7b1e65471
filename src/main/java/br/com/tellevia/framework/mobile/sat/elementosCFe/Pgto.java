/*
 * Holds the payment means of a sale and keeps totalPago, a two-decimal string, in step with every
 * add and remove. InfCFe adds through add, undoes through removeUltimo and reads the count to
 * limit payments.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import annotations.ListElement;

public class Pgto{
    /**
     * Starts as "0"; adding 10.5 makes it "10.50".
     */
    private String totalPago;
    @ListElement
    private List<MeioDePagamento> MP;
    public Pgto(){
        MP = new ArrayList<>();
        totalPago = "0";
    }
    public int getPagamentosEfetuados(){
        return MP.size();
    }
    public void add(MeioDePagamento meioPagamento){
        MP.add(meioPagamento);
        totalPago = String.format(Locale.US, "%.2f", Double.parseDouble(totalPago) + Double.parseDouble(meioPagamento.getvMP()));
    }

    /**
     * indicePos is 1-based: 1 removes the first payment. Zero, negative or past-the-end values
     * give -99, and the payment's value leaves totalPago.
     */
    public void remove(int indicePos) throws TelleviaCheckedException {
        String value;
        try {
            MeioDePagamento meioPagamento = MP.get(indicePos - 1);
            value = meioPagamento.getvMP();
            MP.remove(indicePos - 1);

        }catch(NullPointerException | IndexOutOfBoundsException | IllegalArgumentException e){
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
        }
        totalPago = String.format(Locale.US, "%.2f", Double.parseDouble(totalPago) - Double.parseDouble(value));
    }
    public void removeUltimo() throws TelleviaCheckedException {
        // The size is the 1-based position of the last payment; an empty list gives -99.
        this.remove(MP.size());
    }
    /**
     * The list itself is returned, so edits made through it leave totalPago unchanged.
     */
    public List<MeioDePagamento> getMP(){
        return MP;
    }
    public String getTotalPago(){
        return totalPago;
    }
    public void setTotalPago(String total){
        this.totalPago = total;
    }
}
