package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * The tax values used here come from configuration keys such as IMPOSTO\ICMS\ICMS00\orig. Every
 * lookup passes the context field to Utils.pesquisarValor.
 */
public class NFCe extends Utils {

    /**
     * This is the context handed to each Utils.pesquisarValor call in this class.
     */
    private Context context;

    /**
     * <b>Metodo acInterno</b><br>
     * Carrega o primeiro grupo de ICMS configurado e repassa os dados ao metodo correspondente.<br>
     * <br>
     * <b>@fornecer</b> ret Retorno obtido (1 quando nenhum grupo esta configurado).
     */
    private int fnCarregarICMS(String vBCICMS) {

        // Groups are tried in a fixed order: ICMS00, 10, 20, 30, 40, 51, 60, 70, 90, Part, ST,
        // SN101, SN102, SN201, SN202, SN500, SN900. The first group whose orig fnTaVazio does not
        // report as empty is used, and the later groups are never read even if they are also
        // configured. The value 1 is returned only when every orig is empty.
        int ret = 1;
        // VersaoNT is read once here but parsed only inside the branch that is taken. ICMS40,
        // ICMSPart, ICMSST, ICMSSN101 and ICMSSN102 have no layout-dependent fields and never
        // parse it. Where it is parsed, a value that is not a plain integer makes Integer.parseInt
        // throw NumberFormatException, and this method does not catch it.
        String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        String sTemp = "";

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // The array length already counts the layout 4.00 slot, so it is the same for both
            // layouts. Below layout 400, index 4 is left null instead of holding pFCP.
            String[] sDatas = new String[5];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1, context); //modBC
            // vBCICMS is stored exactly as received, without fnNormalizarDecimais, unlike the
            // decimal values read from configuration.
            sDatas[3] = vBCICMS; //vBC

            // The threshold compares the parsed number, so a VersaoNT of "400" gives 400 and fills
            // the 4.00 fields, while "310" gives 310 and skips them.
            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context)); //pFCP
            }

            // The field is cleared after vBCICMS has already been copied into sDatas[3], so the
            // array passed on still carries the caller's value. Only ICMS00, 20, 40, 60, 90,
            // SN102, SN500 and SN900 clear it; the other branches leave the field as it was.
            this.setvBCICMS("");

            return fnConfigIcms00(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Indices 9 and 10, pFCP and pFCPST, stay null below layout 400.
            String[] sDatas = new String[11];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1, context); //modBC
            sDatas[3] = vBCICMS; //vBC
            sDatas[4] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1, context); //modBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1, context)); //pMVAST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1, context)); //pRedBCST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1, context)); //vBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1, context)); //pICMSST

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context)); //pFCP                   
                sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context)); //pFCPST
            }

            return fnConfigIcms10(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Here pRedBC takes index 3 and vBC moves to index 4. ICMS51, ICMS70, ICMS90, ICMSPart
            // and ICMSSN900 use the same shifted positions, while ICMS00 and ICMS10 keep vBC at
            // index 3, so indices are not interchangeable between groups.
            String[] sDatas = new String[8];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1, context));//vICMSDeson
            sDatas[6] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1, context);//motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context)); //pFCP                      
            }

            this.setvBCICMS("");

            return fnConfigIcms20(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMS30 has no modBC or vBC, so vBCICMS is not placed in the array. The field is also
            // left uncleared on this path.
            String[] sDatas = new String[10];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1, context); //CST          
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1, context); //modBCST
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1, context)); //pMVAST
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1, context)); //pRedBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1, context)); //vBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1, context)); //pICMSST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[8] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1, context); //motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context)); //pFCPST                   
            }

            return fnConfigIcms30(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMS40 ignores vBCICMS and has no 4.00 fields, so VersaoNT is never parsed here, yet
            // the field is still cleared.
            String[] sDatas = new String[4];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1, context); //CST          
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[3] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1, context); //motDesICMS                   

            this.setvBCICMS("");

            return fnConfigIcms40(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            String[] sDatas = new String[9];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1, context)); //pRedBC 
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1, context));//vICMSOp        
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1, context));//pDif
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1, context));//vICMSDif

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00                
                sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context)); //pFCP                
            }

            return fnConfigIcms51(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Slots 4 to 10 are filled only from layout 400. Below that, the array holds orig,
            // CST, vBCSTRet and vICMSSTRet followed by seven nulls.
            String[] sDatas = new String[11];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1, context); //CST
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1, context));
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1, context));

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00    
                sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context)); //pFCPSTRet     
                sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context)); //pST
                sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context)); //vICMSSubstituto
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context)); //pRedBCEfet
                sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context)); //vBCEfet
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context)); //pICMSEfet                
                sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context)); //vICMSEfet                    
            }

            this.setvBCICMS("");

            return fnConfigIcms60(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMS70 and ICMS90 share this 14-slot layout. Indices 12 and 13 are filled only from
            // layout 400.
            String[] sDatas = new String[14];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[11] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1, context); //motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[12] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context)); //pFCP   
                sDatas[13] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context)); //pFCPST   
            }

            return fnConfigIcms70(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            String[] sDatas = new String[14];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC
            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1, context)); //vICMSDeson
            sDatas[11] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1, context); //motDesICMS

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[12] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context)); //pFCP   
                sDatas[13] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context)); //pFCPST   
            }

            this.setvBCICMS("");

            return fnConfigIcms90(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMSPart has no layout-dependent fields, so every one of the 12 slots is filled
            // regardless of VersaoNT.
            String[] sDatas = new String[12];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1, context); //CST
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC

            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1, context)); //pBCOp
            sDatas[11] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1, context); //UFST   

            return fnConfigIcmsPart(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // ICMSST uses neither vBCICMS nor VersaoNT. Every slot is read from configuration.
            String[] sDatas = new String[6];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1, context); //CST
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1, context)); //vBCSTRet
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1, context)); //vICMSSTRet
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1, context)); //vBCSTDest
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1, context)); //vICMSSTDest

            return fnConfigIcmsST(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // The Simples Nacional groups from here on read CSOSN into index 1, where the earlier
            // groups read CST.
            String[] sDatas = new String[4];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1, context)); //pCredSN
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1, context)); //vCredICMSSN

            return fnConfigIcmsSN101(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Only orig and CSOSN are passed. Neither vBCICMS nor VersaoNT is used, but the field
            // is still cleared.
            String[] sDatas = new String[2];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1, context); //CSOSN

            this.setvBCICMS("");

            return fnConfigIcmsSN102(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Index 9, pFCPST, stays null below layout 400. This group does not clear the field.
            String[] sDatas = new String[10];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1, context); //modBCST
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1, context)); //pMVAST
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1, context)); //pRedBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1, context)); //vBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1, context)); //pICMSST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1, context)); //pCredSN
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1, context)); //vCredICMSSN

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context)); //pFCPST   
            }

            return fnConfigIcmsSN201(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Index 7, pFCPST, stays null below layout 400. This group does not clear the field.
            String[] sDatas = new String[8];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1, context); //modBCST
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1, context)); //pMVAST
            sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1, context)); //pRedBCST
            sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1, context)); //vBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1, context)); //pICMSST

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context)); //pFCPST   
            }

            return fnConfigIcmsSN202(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // Same slot layout as ICMS60, with CSOSN in place of CST at index 1. Slots 4 to 10
            // stay null below layout 400.
            String[] sDatas = new String[11];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1, context)); //vBCSTRet
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1, context)); //vICMSSTRet

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00    
                sDatas[4] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context)); //pFCPSTRet     
                sDatas[5] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context)); //pST
                sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context)); //vICMSSubstituto
                sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context)); //pRedBCEfet
                sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context)); //vBCEfet
                sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context)); //pICMSEfet                
                sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context)); //vICMSEfet                    
            }

            this.setvBCICMS("");

            return fnConfigIcmsSN500(sDatas);
        }

        sTemp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1, context);
        if (!Utils.fnTaVazio(sTemp)) {

            // vBC sits at index 4, after pRedBC, as in ICMS90. pFCPST at index 12 is filled only
            // from layout 400.
            String[] sDatas = new String[13];
            sDatas[0] = sTemp; //orig
            sDatas[1] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1, context); //CSOSN
            sDatas[2] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1, context); //modBC
            sDatas[3] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1, context)); //pRedBC
            sDatas[4] = vBCICMS; //vBC

            sDatas[5] = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1, context); //modBCST
            sDatas[6] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1, context)); //pMVAST
            sDatas[7] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1, context)); //pRedBCST
            sDatas[8] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1, context)); //vBCST
            sDatas[9] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1, context)); //pICMSST
            sDatas[10] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1, context)); //pCredSN
            sDatas[11] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1, context)); //vCredICMSSN

            if (Integer.parseInt(versaoNT) >= 400) {
                //Layout 4.00
                sDatas[12] = Utils.fnNormalizarDecimais(Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context)); //pFCPST   
            }

            this.setvBCICMS("");

            return fnConfigIcmsSN900(sDatas);
        }

        // Reached only when fnTaVazio reports every group's orig as empty. In that case no
        // fnConfig method is called and the vBCICMS field is left untouched.
        return ret;

    }

}
