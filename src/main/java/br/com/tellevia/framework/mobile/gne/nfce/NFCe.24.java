package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Each public method needs fnVerificarEstadoNota to return 1 for its own code. Otherwise it throws
 * a TelleviaException carrying the code returned by a second call.
 */
public class NFCe extends Utils {
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

    private Context context;

    /**
     * Lowers the quantity of one item and recalculates its value and taxes. Returns the result of
     * the last step that ran.
     */
    public int fnCancelarItemParcialNFCePersistencia(String pszNumItem,String pszQuantidade)
    {
        if(fnVerificarEstadoNota(63) == 1)
        { 
            if(Utils.fnTaVazio(pszNumItem) == true)
            {
                pszNumItem = getContadorItens2String();
            }

            // A non-numeric item number makes parseInt throw NumberFormatException, which is not a
            // TelleviaException and leaves the catch below untouched. "0" passes this check and is
            // mapped to the last item further down.
            if (Integer.parseInt(pszNumItem) <= getContadorItens())
            {
                int nRetorno = -1;
                String stX = pszNumItem;
                String stQuantidade = pszQuantidade ;
                double dQuantidade = 0.00;
                double dQuantidadeAtual = 0;
                double vDesc = 0.00;
                double vOutro = 0.00;
                double dValorUnit = 0;
                double dValorTotal = 0;

                try
                {
                    stQuantidade = fnTratarSeparadorDecimais(stQuantidade);

                    dQuantidade = Double.valueOf(stQuantidade);

                    // an empty or zero item number means the last item
                    if(Utils.fnTaVazio(stX) == true || pszNumItem.equals("0") || pszNumItem.equals("00") || pszNumItem.equals("000"))
                    {
                        pszNumItem = getContadorItens2String();
                    }

                    dQuantidadeAtual = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem,"qCom"));

                    // A partial cancel must leave a positive quantity, so cancelling the whole
                    // stored quantity or more is refused with -31. For example, a stored 3.0000
                    // minus 1 leaves 2.0000.
                    if(dQuantidade >= dQuantidadeAtual)
                    {
                        throw new TelleviaException(-31,"Quantidade informada maior ou igual a existente na persistencia");
                    }
                    else
                    {
                        double dQuantidadeFinal = dQuantidadeAtual - dQuantidade;

                        // The remaining quantity is stored with four decimal places.
                        stQuantidade = fnFormatarValor("%.4f",dQuantidadeFinal);

                        String stValorUnitario = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem,
                                "vUnCom");
                        if (!Utils.fnTaVazio(stValorUnitario)) {
                            dValorUnit = Double.valueOf(stValorUnitario);
                        }

                        // The item value is recalculated from the remaining quantity and cut to
                        // two places by arredondarTruncar. For example, 3 × 1.333 = 3.999 becomes
                        // 3.99 or 4.00, depending on the mode.
                        dValorTotal = Utils.arredondarTruncar(dQuantidadeFinal * dValorUnit, 2,context);

                        String stNovoValorProd = fnFormatarValor("%.2f",dValorTotal);

                        // vProd is written first. The quantities, taxes and save run only when
                        // this write returns 1.
                        nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszNumItem,"vProd",stNovoValorProd);

                        if(nRetorno == 1)
                        {
                            nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszNumItem,"qCom",stQuantidade);

                            // qCom and qTrib always get the same remaining quantity.
                            nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszNumItem,"qTrib",stQuantidade);

                            String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem,"vDesc");
                            if (!Utils.fnTaVazio(stVDesc)) {
                                vDesc = Double.valueOf(stVDesc);
                            }

                            String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem,"vOutro");
                            if (!Utils.fnTaVazio(stVOutro)) {
                                vOutro = Double.valueOf(stVOutro);
                            }

                            // The tax base is the net item value. For example, vProd 3.99 plus
                            // vOutro 0.50 minus vDesc 0.20 gives 4.29.
                            nRetorno = fnAtualizarImpostos(pszNumItem, dValorTotal + vOutro - vDesc);

                            if(nRetorno == 1)
                            {
                                // The persistence is saved only after the tax update returns 1.
                                nRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
                            }
                        }
                    }
                }
                catch(TelleviaException objTelleviaException)
                {
                    throw objTelleviaException;
                }

                return nRetorno;
            }
            else
            {
                throw new TelleviaException(-11,"pszNumItem e maior que o total de itens");
            }
        }
        else
        {
            int nEstadoNota = fnVerificarEstadoNota(63);

            throw new TelleviaException(nEstadoNota , "NFCe fora do estado necessario para cancelar itens parcialmente");
        }
    }

    /**
     * pszTipoCancelamento must equal "DESCONTO" or "ACRESCIMO". Any other value changes nothing
     * and returns -1.
     */
    public int fnCancelarDescAcresItemPersistencia(String pszItem, String pszTipoCancelamento)
    {
        if(fnVerificarEstadoNota(64) == 1)
        {
            int nRetorno = -1;

            String stItem = pszItem;
            double dTotal=0;
            // the cancelled value no longer counts, so both stay zero
            double dDesconto = 0.00;
            double dAcrescimo = 0.00;

            String stTotal="0";

            try
            {
                if(Utils.fnTaVazio(stItem) == true)
                {
                    pszItem = getContadorItens2String();
                }


                stTotal = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vProd");
                if(!Utils.fnTaVazio(stTotal))
                {
                    dTotal=Double.valueOf(stTotal);
                }

                if(pszTipoCancelamento.equals("DESCONTO"))
                {
                    String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vDesc");
                    if (!Utils.fnTaVazio(stVDesc)) {
                        // If the stored value is empty this check is skipped, and the field is
                        // still set to 0.00.
                        if (Double.valueOf(stVDesc) == 0) {
                            throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
                        }
                    }

                    nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszItem, "vDesc", "0.00");
                }
                else
                {
                    if(pszTipoCancelamento.equals("ACRESCIMO"))
                    {
                        String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszItem,"vOutro");
                        if (!Utils.fnTaVazio(stVOutro)) {
                            if (Double.valueOf(stVOutro) == 0) {
                                throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
                            }
                        }

                        nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",pszItem,"vOutro","0.00");

                    }
                }

                if(nRetorno == 1)
                {
                    // A failed write above leaves nRetorno unchanged, so the taxes and save are
                    // skipped.
                    nRetorno = fnAtualizarImpostos(pszItem, dTotal + dAcrescimo - dDesconto);

                    if (nRetorno == 1) {
                        nRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
                    }
                }
            }
            catch(TelleviaException objTelleviaException)
            {
                throw objTelleviaException;
            }
            return nRetorno;
        }
        else
        {
            int nEstadoNota = fnVerificarEstadoNota(64);

            throw new TelleviaException(nEstadoNota , "NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");
        }
    }

    /**
     * The indicator is matched with contains. "$" or "%" picks the value type, and "D" or "A"
     * picks the kind, with "D" checked first. If it has neither "D" nor "A", nothing is written
     * and -1 is returned.
     */
    public int fnLancarDescAcresItemNFCePersistencia(String pszNumeroItem, String pszIndicadorAcrescimo, String pszValorDesconto)
    {
        int nRetorno = -1;

        if(fnVerificarEstadoNota(65) == 1)
        {
            try
            {
                // In this method an empty item number is used as given and is not replaced by the
                // last item.
                String stNumeroItem = pszNumeroItem;
                String stValorDesconto = pszValorDesconto;

                stValorDesconto = fnTratarSeparadorDecimais(stValorDesconto);

                double dValorDesconto = 0;

                double dValorProduto = 0;
                double dVDesc = 0;
                double dVOutro = 0;

                String stValorProduto = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",stNumeroItem,"vProd");
                if (!Utils.fnTaVazio(stValorProduto)) {
                    dValorProduto = Double.valueOf(stValorProduto);
                }

                String stVDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",stNumeroItem,"vDesc");
                if (!Utils.fnTaVazio(stVDesc)) {
                    dVDesc = Double.valueOf(stVDesc);
                }

                String stVOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",stNumeroItem,"vOutro");
                if (!Utils.fnTaVazio(stVOutro)) {
                    dVOutro = Double.valueOf(stVOutro);
                }

                // "$" means an absolute value, "%" a percentage of the item value
                if(pszIndicadorAcrescimo.contains("$"))
                {
                    dValorDesconto = Double.valueOf(stValorDesconto);
                }
                else
                {
                    if(pszIndicadorAcrescimo.contains("%"))
                    {
                        // For example, "10" with vProd 25.00 gives 2.50.
                        dValorDesconto = ((Double.valueOf(stValorDesconto)/100));
                        dValorDesconto *= dValorProduto;
                    }
                }

                // This check covers surcharges too: the computed value must stay strictly below
                // the current vProd.
                if(dValorDesconto >= dValorProduto)
                {
                    throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");
                }

                if(pszIndicadorAcrescimo.contains("D"))
                {
                    double dNovoVDesc = 0;

                    // An item holds only one discount, so an existing one must be cancelled first,
                    // e.g. through fnCancelarDescAcresItemPersistencia.
                    if(dVDesc > 0)
                    {
                        throw new TelleviaException(-20, "Item ja possui desconto");
                    }
                    else
                    {
                        dNovoVDesc = dValorDesconto;

                        dNovoVDesc = Utils.arredondarTruncar(dNovoVDesc, 2, context);
                        dVDesc = dNovoVDesc;

                        String stNovoVDesc = fnFormatarValor("%.2f",dNovoVDesc);

                        nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",stNumeroItem,"vDesc",stNovoVDesc);
                    }
                }
                else
                {
                    if(pszIndicadorAcrescimo.contains("A"))
                    {
                        double dNovoVOutro = 0;

                        if(dVOutro > 0)
                        {
                            throw new TelleviaException(-20, "Item ja possui acrescimo");
                        }
                        else
                        {
                            dNovoVOutro = dValorDesconto;

                            dNovoVOutro = Utils.arredondarTruncar(dNovoVOutro, 2, context);
                            dVOutro = dNovoVOutro;

                            String stNovoVOutro = fnFormatarValor("%.2f",dNovoVOutro);

                            nRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",stNumeroItem,"vOutro",stNovoVOutro);
                        }
                    }
                }

                if(nRetorno == 1)
                {
                    // The tax base uses the value just written, so a new discount lowers it and a
                    // new surcharge raises it.
                    nRetorno = fnAtualizarImpostos(stNumeroItem, dValorProduto + dVOutro - dVDesc);

                    if(nRetorno == 1)
                    {
                        nRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
                    }
                }
            }
            catch(TelleviaException objTelleviaException)
            {
                throw objTelleviaException;
            }

            return nRetorno;
        }
        else
        {
            int nEstadoNota = fnVerificarEstadoNota(65);

            throw new TelleviaException(nEstadoNota , "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
        }
    }

}
