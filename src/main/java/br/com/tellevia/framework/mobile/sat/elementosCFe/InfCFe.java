/*
 * Keeps the CF-e sale being built: customer, delivery, items, total, payments and closing data.
 * Most mutating methods change a field, call PersistenciaJSON.persiste(this) and, where the write
 * fails inside a try, undo that change before rethrowing, so memory matches what was last saved.
 * Tax objects are staged in fields by their setters and consumed by setDet, which attaches them to
 * the new item and clears them. The steps run in order: setDest, then items, then setTotalizacao,
 * then payments (setPagamentoSat reads total, which setTotalizacao creates). getEstadoVenda
 * reports how far that order has gone.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import annotations.AppendLogMessageBuilder;
import annotations.LogMessageBuilder;
import annotations.ErrorMessageBuilder;
import annotations.ListElement;
import annotations.ElementOrder;

import lombok.SneakyThrows;

/**
 * ICMS, ISSQN, PIS and COFINS are absent from this list because they only wait here until setDet
 * copies them into a Det.
 */
@LogMessageBuilder
@ElementOrder(elements = {
        "ide",
        "emit",
        "dest",
        "entrega",
        "det",
        "total",
        "pgto",
        "infAdic"
})
public class InfCFe {
    @AppendLogMessageBuilder
    String versaoDadosEnt = "0.07";
    @ErrorMessageBuilder
    private Ide ide;
    @ErrorMessageBuilder
    private Emit emit;
    @ErrorMessageBuilder
    private Dest dest;
    @ErrorMessageBuilder
    private Entrega entrega;
    // Staged for the next item only, and exclusive with ISSQN: each of the two setters nulls the
    // other.
    @ErrorMessageBuilder
    private Icms ICMS;
    @ErrorMessageBuilder
    private Issqn ISSQN;
    @ErrorMessageBuilder
    private Pis PIS;
    @ErrorMessageBuilder
    private Cofins COFINS;
    // Position i holds item number i + 1, because setDet numbers new items det.size() + 1 and
    // cancelaItem renumbers after a removal.
    @ListElement
    private List<Det> det = new ArrayList<Det>();
    @ErrorMessageBuilder
    private Total total;
    @ErrorMessageBuilder
    private Pgto pgto;
    @ErrorMessageBuilder
    private InfAdic infAdic;

    // Pgto is created up front so that getEstadoVenda and setPagamentoSat can call pgto without a
    // null check; the other parts stay null until their setters run.
    public InfCFe(){
        pgto = new Pgto();
    }

    // Called after an item takes the staged taxes and when building a Det fails, so the next item
    // never inherits taxes meant for an earlier one.
    private void limpaImpostos() {
        ICMS = null;
        ISSQN = null;
        COFINS = null;
        PIS = null;
    }

    // SneakyThrows lets the checked TelleviaCheckedException out without a throws clause, here and
    // on the other annotated methods.
    @SneakyThrows
    public void setDest(String cpfCnpj, String xNome) {
        dest = new Dest(cpfCnpj, xNome);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException e) {
            // On a failed write dest becomes null, not any Dest set before, which also sends
            // getEstadoVenda back to 0 when there are no items.
            dest = null;
            throw e;
        }
    }

    // Setting ICMS drops ISSQN; setDet attaches ICMS when present, otherwise ISSQN.
    public void setICMS(Icms icms) {
        ICMS = icms;
        ISSQN = null;
    }

    public void setISSQN(Issqn issqn) {
        ISSQN = issqn;
        ICMS = null;
    }

    public void setPIS(Pis pis) {
        PIS = pis;
    }

    public void setCOFINS(Cofins cofins) {
        COFINS = cofins;
    }

    @SneakyThrows
    public void setDet(String cProd, String xProd, String qCom, String uCom, String vUnCom, String vDesconto, String vAcrescimo, String ncm, String cfop, String orig, String cst) {
        Det item;
        try {
            item = new Det(cProd, xProd, qCom, uCom, vUnCom, vDesconto, vAcrescimo, ncm, cfop, orig, cst, det.size() + 1);
        } catch (TelleviaCheckedException e) {
            limpaImpostos();
            throw e;
        }
        item.setCOFINS(COFINS);
        item.setPIS(PIS);
        if (ICMS != null) {
            item.setICMS(ICMS);
        } else {
            // With neither tax staged the item receives setISSQN(null).
            item.setISSQN(ISSQN);
        }
        det.add(item);
        limpaImpostos();
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException e) {
            // The item was appended last, so the last index undoes it; the taxes it took are
            // already cleared and are not restored.
            det.remove(det.size() - 1);
            throw e;
        }
    }

    @SneakyThrows
    public void setAcrescimoItem(String ptrNumItem, String tipoAcresc, String valor, String obsFisco) {
        if (tipoAcresc.matches("A[$%]")) {
            Det item;
            try {
                if (ptrNumItem.isEmpty() || ptrNumItem.equals("0")) {
                    item = getDet().get(getDet().size() - 1);
                } else {
                    item = getDet().get(Integer.parseInt(ptrNumItem) - 1);
                }
            } catch (NumberFormatException e) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
            } catch (IndexOutOfBoundsException e) {
                throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
            }

            // Decimal commas become dots and whole numbers get cents: "5" gives "5.00", "5,5"
            // gives "5.5".
            valor = valor.replace(",", ".");
            if (!valor.contains(".")) {
                valor += ".00";
            }
            if (tipoAcresc.equals("A$")) {
                double desc = Double.parseDouble(valor);
                double vitem = Double.parseDouble(item.getvUnCom());
                double vqtde = Double.parseDouble(item.getqCom());
                // The fixed amount is checked against quantity × unit price: 2 × 10.00 = 20.00, so
                // 20.00 is rejected with -35 and 19.99 passes. Percentage forms are not checked
                // here.
                if (desc >= (vitem * vqtde))
                    throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto não pode ser maior ou igual ao valor do item.");
            }
            item.setDescAcresc(tipoAcresc, valor, obsFisco);
            try {
                PersistenciaJSON.persiste(this);
            } catch (TelleviaCheckedException e) {
                // A failed write clears the item's adjustment entirely rather than restoring any
                // earlier one.
                item.setDescAcresc(null, null, null);
                throw e;
            }
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (TipoAcresc).");
        }
    }

    @SneakyThrows
    public void setDescontoItem(String ptrNumItem, String tipoDesc, String valor, String obsFisco) {
        if (tipoDesc.matches("D[$%]")) {
            Det item;
            try {
                if (ptrNumItem.isEmpty() || ptrNumItem.equals("0")) {
                    item = getDet().get(getDet().size() - 1);
                } else {
                    item = getDet().get(Integer.parseInt(ptrNumItem) - 1);
                }
            } catch (NumberFormatException e) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
            } catch (IndexOutOfBoundsException e) {
                throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
            }

            valor = valor.replace(",", ".");
            if (!valor.contains(".")) {
                valor += ".00";
            }
            if (tipoDesc.equals("D$")) {
                double desc = Double.parseDouble(valor);
                double vitem = Double.parseDouble(item.getvUnCom());
                double vqtde = Double.parseDouble(item.getqCom());
                if (desc >= (vitem * vqtde))
                    throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto não pode ser maior ou igual ao valor do item.");
            }
            item.setDescAcresc(tipoDesc, valor, obsFisco);
            try {
                PersistenciaJSON.persiste(this);
            } catch (TelleviaCheckedException e) {
                item.setDescAcresc(null, null, null);
                throw e;
            }
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (TipoAcresc).");
        }
    }

    @SneakyThrows
    public void setTotalizacao(String tipoDescAcresc, String valor, String obsFisco) {
        // Spreads one sale-level discount ("D") or surcharge ("A") over every item, then builds
        // Total from the resulting item values.
        if (tipoDescAcresc.matches("[DA][$%]")) {
            Double pLiq;
            Double valorFinal = 0.0;
            // The base is the sum of the item values before any sale-level spreading.
            for (Det item : det) {
                valorFinal += item.getValorTotalSemRateio();
            }
            // The factor is an amount divided by the base, or a percentage over 100: 5 on a base of
            // 50.00 and 10% both give 0.1.
            valor = valor.replace(",", ".");
            Double fator = Double.parseDouble(valor) / (tipoDescAcresc.endsWith("%") ? 100 : valorFinal);
            if (tipoDescAcresc.matches("[DA]\\$")) {
                // Amount forms are rejected when they reach the base, e.g. "D$" 50.00 on a base of
                // 50.00 gives -35.
                if (Double.parseDouble(valor) >= valorFinal)
                    throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto/Acréscimo não pode ser maior ou igual ao valor do item.");
            } else if (fator >= 1.0) { // o percentual não pode atingir o valor total
                throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto/Acréscimo não pode ser maior ou igual ao valor do item.");
            }
            String finalidade;
            // The second character has already been checked, so only D or A remains.
            if (tipoDescAcresc.matches("D[$%]")) {
                finalidade = "D";
            } else {
                finalidade = "A";
            }
            // Every item receives the same fator and finalidade.
            for (Det item : det) {
                item.setRateio(fator, finalidade, obsFisco);
            }
            pLiq = 0.0;
            for(Det item : det){
                // The liquid total is the sum of item values read after the spreading;
                // limpaAuxiliares runs on each item only after its value has been read.
                pLiq += Double.parseDouble(item.getvItem());
                item.limpaAuxiliares();
            }
            // At most one of these two ends non-null, matching the type chosen.
            String Desconto = null;
            String Acrescimo = null;
            if (tipoDescAcresc.equals("D$")) {
                Desconto = valor;
            } else if (tipoDescAcresc.equals("D%")) {
                // Percentage forms report the amount as base × fator with two decimals, e.g. 90.00
                // × 0.1 gives "9.00". Locale.US keeps the dot as the separator.
                Desconto = String.format(Locale.US, "%.2f", valorFinal * fator);
            } else if (tipoDescAcresc.equals("A$")) {
                Acrescimo = valor;
            } else if (tipoDescAcresc.equals("A%")) {
                Acrescimo = String.format(Locale.US, "%.2f", valorFinal * fator);
            }
            // pLiq goes through Double.toString, not the two-decimal format, so 45 appears as
            // "45.0".
            total = new Total(Double.toString(pLiq), new DescAcrEntr(Desconto, Acrescimo));
            try {
                PersistenciaJSON.persiste(this);
            } catch (TelleviaCheckedException e) {
                total = null;
                throw e;
            }
        } else {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (TipoDescAcresc).");
        }
    }

    public byte getEstadoVenda() {
        // The latest stage is tested first: any payment gives 4, a total 3, any item 2, a customer
        // 1, otherwise 0. A sale with customer and items but no total reports 2.
        if (pgto.getPagamentosEfetuados() != 0) {
            return 4;
        } else if (total != null) {
            return 3;
        } else if (det.size() != 0) {
            return 2;
        } else if (dest != null) {
            return 1;
        } else {
            return 0;
        }
    }

    public Dest getDest() {
        return dest;
    }

    public List<Det> getDet() {
        return det;
    }

    public Total getTotal() {
        return total;
    }

    public Pgto getPgto() {
        return pgto;
    }

    public Icms getICMS() {
        return ICMS;
    }

    public Issqn getISSQN() {
        return ISSQN;
    }

    public Pis getPIS() {
        return PIS;
    }

    public Cofins getCOFINS() {
        return COFINS;
    }

    // Uses the same pointer rule and error codes as the item adjustment methods, clears the chosen
    // item's adjustment and saves, with no undo if the write fails.
    public void limpaDescontoAcrescimo(String PtrNumItem) throws TelleviaCheckedException {
        Det item;
        try {
            if (PtrNumItem.isEmpty() || PtrNumItem.equals("0")) {
                item = getDet().get(getDet().size() - 1);
            } else {
                item = getDet().get(Integer.parseInt(PtrNumItem) - 1);
            }
        } catch (NumberFormatException e) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
        } catch (IndexOutOfBoundsException e) {
            throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
        }
        item.setDescAcresc(null, null, null);
        PersistenciaJSON.persiste(this);
    }

    public void cancelaItem(String PtrNumItem) throws TelleviaCheckedException {
        // An empty list gives -30 before the pointer is read; otherwise an empty or "0" pointer
        // removes the last item.
        if (!getDet().isEmpty()) {
            try {
                if (PtrNumItem.isEmpty() || PtrNumItem.equals("0")) {
                    getDet().remove(getDet().size() - 1);
                } else {
                    getDet().remove(Integer.parseInt(PtrNumItem) - 1);
                }
            } catch (NumberFormatException e) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (NumItem).");
            } catch (IndexOutOfBoundsException e) {
                throw new TelleviaCheckedException(-11, "Erro encontrado: Número do item informado é inválido (NumItem).");
            }
        } else {
            throw new TelleviaCheckedException(-30, "Erro encontrado: lista de itens zerada");
        }
        // renumera os itens restantes
        for (int i = 0; i < det.size(); i++)
            det.get(i).setnItem((i + 1));
        PersistenciaJSON.persiste(this);
    }

    @SneakyThrows
    public void setPagamentoSat(String cMP, String vMP, String cAdmC) {
        double formPagamento = Double.parseDouble(total.getvCFe());
        if (Double.parseDouble(pgto.getTotalPago()) >= formPagamento) {
            throw new TelleviaCheckedException(-34, "Erro encontrado: Valor total do CFe já foi pago");
        }
        if (pgto.getPagamentosEfetuados() == 10) {
            throw new TelleviaCheckedException(-134, "Atingido o limite de meios de pagamento informado, favor cancelar um pagamento.");
        }
        MeioDePagamento meioPag = new MeioDePagamento(cMP, vMP, cAdmC);
        pgto.add(meioPag);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException e) {
            pgto.removeUltimo();
            throw e;
        }
    }

    // indicePos is 1-based and passed to Pgto.remove, which updates the paid total; there is no
    // undo if the write fails.
    public void removePagamentoSat(String indicePos) throws TelleviaCheckedException {
        int pos;
        try {
            pos = Integer.parseInt(indicePos);
        } catch (NumberFormatException e) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
        }
        pgto.remove(pos);
        PersistenciaJSON.persiste(this);
    }

    public void estornaPagamento(String cMPOrigem, String cMPNovo, String valor) throws TelleviaCheckedException {
        // The value leaves the first payment of form cMPOrigem that holds it and goes to form
        // cMPNovo; the paid total stays. As in the NFC-e reversal, no such payment gives -1.
        List<MeioDePagamento> mp = pgto.getMP();
        for (int i = 0; i < mp.size(); i++) {
            // For a payment of 30.00 and valor 10.00 resto is 20.00: the original keeps 20.00 and
            // a new 10.00 payment is appended. With valor 30.00 the new one replaces it in place.
            double resto = Double.parseDouble(mp.get(i).getvMP()) - Double.parseDouble(valor);
            if (mp.get(i).getcMP().equals(cMPOrigem) && resto >= 0) {
                MeioDePagamento novo = new MeioDePagamento(cMPNovo, valor, null);
                if (resto > 0) {
                    mp.get(i).setvMP(String.format(Locale.US, "%.2f", resto));
                    // The list is edited directly through getMP, so totalPago is not recomputed;
                    // the amount only moves between forms.
                    mp.add(novo);
                } else {
                    mp.set(i, novo);
                }
                PersistenciaJSON.persiste(this);
                return;
            }
        }
        throw new TelleviaCheckedException(-1, "Erro ao estornar meio pagamento");
    }

    // Fills the issuer and identification data and resets totalPago, but unlike the other setters
    // it does not save.
    public void setEncerramento(String cUFDestino, String seriePDV, String numCupom, String CNPJ, String IE, String IM, String RazaoSocial, String NomeFantasia, String infAdicional) throws TelleviaCheckedException {
        ide = new Ide(cUFDestino, seriePDV, numCupom);
        emit = new Emit(CNPJ, IE, IM, RazaoSocial, NomeFantasia);
        pgto.setTotalPago(null);
        // infAdic é opcional: string vazia não cria o objeto
        if (!infAdicional.isEmpty()) {
            infAdic = new InfAdic(infAdicional);
        }
    }

    @SneakyThrows
    public void setEntrega(String xLgr, String nro, String xCpl, String xBairro, String xMun, String UF) {
        // Same save-or-null pattern as setDest.
        entrega = new Entrega(xLgr, nro, xCpl, xBairro, xMun, UF);
        try {
            PersistenciaJSON.persiste(this);
        } catch (TelleviaCheckedException e) {
            entrega = null;
            throw e;
        }
    }
}
