package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;

/**
 * Static helpers that carry values read from the GNE file into an NFCe object.
 */
public class Utils {

    // Looks for the first ICMS group that has an "orig" tag in the GNE file and configures it on the NFC-e.
    public static void fnProcuraImpostoGNE_ICMS(NFCe nfce, String valorTag, Context context) {
        // These two-char buffers only probe whether each group's orig tag has a value. The field
        // values, orig included, are read again later into 20-char buffers.
        char[] icmso00 = new char[2];
        char[] icmso10 = new char[2];
        char[] icmso20 = new char[2];
        char[] icmso30 = new char[2];
        char[] icmso40 = new char[2];
        char[] icmso51 = new char[2];
        char[] icmso60 = new char[2];
        char[] icmso70 = new char[2];
        char[] icmso90 = new char[2];
        char[] icmso10si = new char[2];
        char[] icmsoST = new char[2];
        char[] icmsa101 = new char[2];
        char[] icmsa102 = new char[2];
        char[] icmsa201 = new char[2];
        char[] icmsa202 = new char[2];
        char[] icmsa500 = new char[2];
        char[] icmsa900 = new char[2];
        // All seventeen probes run before any branch is chosen. Every group's orig tag is looked
        // up even when ICMS00 already matches, and the results are only compared afterwards.
        retornarValorTag("IMPOSTO\\ICMS\\ICMS00\\orig", icmso00, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS10\\orig", icmso10, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS20\\orig", icmso20, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS30\\orig", icmso30, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS40\\orig", icmso40, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS51\\orig", icmso51, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS60\\orig", icmso60, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS70\\orig", icmso70, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMS90\\orig", icmso90, 1, context);
        // icmso10si is filled from the ICMSPart group and icmsoST from the ICMSST group. Each
        // buffer must stay tested in the branch that reads the same group's fields.
        retornarValorTag("IMPOSTO\\ICMS\\ICMSPart\\orig", icmso10si, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSST\\orig", icmsoST, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN101\\orig", icmsa101, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN102\\orig", icmsa102, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN201\\orig", icmsa201, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN202\\orig", icmsa202, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN500\\orig", icmsa500, 1, context);
        retornarValorTag("IMPOSTO\\ICMS\\ICMSSN900\\orig", icmsa900, 1, context);
        // A new char[2] is zero-filled, and String.trim drops every char up to U+0020. So a buffer
        // nothing was written into, "\0\0", trims to "" and this group is skipped. Blanks such as
        // " " count as absent too. Only this branch tests with trim; every later branch uses
        // CharArrayUtils.isBlank, so a change to either test should keep the two treating an
        // untouched buffer the same way.
        if (!String.valueOf(icmso00).trim().isEmpty()) {
            // Each field gets its own 20-char buffer. orig is fetched again through TagReader
            // rather than taken from icmso00.
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            // The array is positional, and the config call receives no field names. valorTag is
            // the one entry that does not come from the file; here it sits at index 3, after
            // modBC. Example for ICMS00: [orig, CST, modBC, valorTag].
            String[] tags = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS00\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS00\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS00\\modBC", modBC, 1, context, modBC),
                    valorTag};
            try {
                // The catch rethrows the same exception, so a TelleviaException from the config call
                // reaches the caller as is. The same holds in every branch below.
                nfce.fnConfigIcms00(tags);
            } catch (TelleviaException ex) {
                throw ex;
            }
        } else if (!CharArrayUtils.isBlank(icmso10)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            // valorTag again sits at index 3, between modBC and modBCST, giving nine entries:
            // orig, CST, modBC, valorTag, then the five ST fields.
            String[] tags2 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\modBC", modBC, 1, context, modBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS10\\pICMSST", pICMSST, 1, context, pICMSST)};
            try {
                nfce.fnConfigIcms10(tags2);
            } catch (TelleviaException ex2) {
                throw ex2;
            }
        } else if (!CharArrayUtils.isBlank(icmso20)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // Here valorTag moves to index 4, after pRedBC, giving seven entries. Moving it or any
            // other entry shifts every later slot.
            String[] tags3 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms20(tags3);
            } catch (TelleviaException ex3) {
                throw ex3;
            }
        } else if (!CharArrayUtils.isBlank(icmso30)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // ICMS30 has no modBC or pRedBC and takes no valorTag. Its nine entries start the ST
            // fields at index 2.
            String[] tags4 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms30(tags4);
            } catch (TelleviaException ex4) {
                throw ex4;
            }
        } else if (!CharArrayUtils.isBlank(icmso40)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // ICMS40 takes four entries and no valorTag.
            String[] tags5 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms40(tags5);
            } catch (TelleviaException ex5) {
                throw ex5;
            }
        } else if (!CharArrayUtils.isBlank(icmso51)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] vICMSOp = new char[20];
            char[] pDif = new char[20];
            char[] vICMSDif = new char[20];
            // valorTag sits at index 4, after pRedBC. The three deferral fields follow it, for
            // eight entries in all.
            String[] tags6 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", vICMSOp, 1, context, vICMSOp),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\pDif", pDif, 1, context, pDif),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", vICMSDif, 1, context, vICMSDif)};
            try {
                nfce.fnConfigIcms51(tags6);
            } catch (TelleviaException ex6) {
                throw ex6;
            }
        } else if (!CharArrayUtils.isBlank(icmso60)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] vBCSTRet = new char[20];
            char[] vICMSSTRet = new char[20];
            // ICMS60 takes four entries, both retained-ST values, and no valorTag.
            String[] tags7 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", vBCSTRet, 1, context, vBCSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", vICMSSTRet, 1, context, vICMSSTRet)};
            try {
                nfce.fnConfigIcms60(tags7);
            } catch (TelleviaException ex7) {
                throw ex7;
            }
        } else if (!CharArrayUtils.isBlank(icmso70)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // valorTag sits at index 4, after pRedBC. The twelve entries match the ICMS90 layout
            // below field for field.
            String[] tags8 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms70(tags8);
            } catch (TelleviaException ex8) {
                throw ex8;
            }
        } else if (!CharArrayUtils.isBlank(icmso90)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] vICMSDeson = new char[20];
            char[] motDesICMS = new char[20];
            // The same twelve-entry layout as ICMS70, with valorTag at index 4.
            String[] tags9 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", vICMSDeson, 1, context, vICMSDeson),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", motDesICMS, 1, context, motDesICMS)};
            try {
                nfce.fnConfigIcms90(tags9);
            } catch (TelleviaException ex9) {
                throw ex9;
            }
        } else if (!CharArrayUtils.isBlank(icmso10si)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] pBCOp = new char[20];
            char[] ufST = new char[20];
            // ICMSPart keeps valorTag at index 4 and ends with pBCOp and the value read from the
            // UFST tag, for twelve entries.
            String[] tags10 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", pBCOp, 1, context, pBCOp),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSPart\\UFST", ufST, 1, context, ufST)};
            try {
                nfce.fnConfigIcmsPart(tags10);
            } catch (TelleviaException ex10) {
                throw ex10;
            }
        } else if (!CharArrayUtils.isBlank(icmsoST)) {
            char[] orig = new char[20];
            char[] cst = new char[20];
            char[] vBCSTRet = new char[20];
            char[] vICMSSTRet = new char[20];
            char[] vBCSTDest = new char[20];
            char[] vICMSSTDest = new char[20];
            // ICMSST takes six entries and no valorTag: the retained pair followed by the
            // destination pair.
            String[] tags11 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\CST", cst, 1, context, cst),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", vBCSTRet, 1, context, vBCSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", vICMSSTRet, 1, context, vICMSSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", vBCSTDest, 1, context, vBCSTDest),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", vICMSSTDest, 1, context, vICMSSTDest)};
            try {
                nfce.fnConfigIcmsST(tags11);
            } catch (TelleviaException ex11) {
                throw ex11;
            }
        } else if (!CharArrayUtils.isBlank(icmsa101)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] pCredSN = new char[20];
            char[] vCredICMSSN = new char[20];
            // The ICMSSN groups read CSOSN in place of CST, still at index 1. ICMSSN101 takes four
            // entries and no valorTag.
            String[] tags12 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", pCredSN, 1, context, pCredSN),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", vCredICMSSN, 1, context, vCredICMSSN)};
            try {
                nfce.fnConfigIcmsSN101(tags12);
            } catch (TelleviaException ex12) {
                throw ex12;
            }
        } else if (!CharArrayUtils.isBlank(icmsa102)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            // ICMSSN102 takes only orig and CSOSN.
            String[] tags13 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN102\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", csosn, 1, context, csosn)};
            try {
                nfce.fnConfigIcmsSN102(tags13);
            } catch (TelleviaException ex13) {
                throw ex13;
            }
        } else if (!CharArrayUtils.isBlank(icmsa201)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] pCredSN = new char[20];
            char[] vCredICMSSN = new char[20];
            // ICMSSN201 takes nine entries and no valorTag. The two credit fields come last, after
            // the ST fields.
            String[] tags14 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", pCredSN, 1, context, pCredSN),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", vCredICMSSN, 1, context, vCredICMSSN)};
            try {
                nfce.fnConfigIcmsSN201(tags14);
            } catch (TelleviaException ex14) {
                throw ex14;
            }
        } else if (!CharArrayUtils.isBlank(icmsa202)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            // ICMSSN202 takes the same ST fields as ICMSSN201 without the credit pair, for seven
            // entries.
            String[] tags15 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", pICMSST, 1, context, pICMSST)};
            try {
                nfce.fnConfigIcmsSN202(tags15);
            } catch (TelleviaException ex15) {
                throw ex15;
            }
        } else if (!CharArrayUtils.isBlank(icmsa500)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] vBCSTRet = new char[20];
            char[] vICMSSTRet = new char[20];
            // ICMSSN500 takes four entries, the retained-ST pair after CSOSN.
            String[] tags16 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", vBCSTRet, 1, context, vBCSTRet),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", vICMSSTRet, 1, context, vICMSSTRet)};
            try {
                nfce.fnConfigIcmsSN500(tags16);
            } catch (TelleviaException ex16) {
                throw ex16;
            }
        } else if (!CharArrayUtils.isBlank(icmsa900)) {
            char[] orig = new char[20];
            char[] csosn = new char[20];
            char[] modBC = new char[20];
            char[] pRedBC = new char[20];
            char[] modBCST = new char[20];
            char[] pMVAST = new char[20];
            char[] pRedBCST = new char[20];
            char[] vBCST = new char[20];
            char[] pICMSST = new char[20];
            char[] pCredSN = new char[20];
            char[] vCredICMSSN = new char[20];
            // ICMSSN900 is the only ICMSSN group that takes valorTag, at index 4 after pRedBC. It
            // has twelve entries, with the credit pair last.
            String[] tags17 = {
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\orig", orig, 1, context, orig),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", csosn, 1, context, csosn),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\modBC", modBC, 1, context, modBC),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", pRedBC, 1, context, pRedBC),
                    valorTag,
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", modBCST, 1, context, modBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", pMVAST, 1, context, pMVAST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", pRedBCST, 1, context, pRedBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", vBCST, 1, context, vBCST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", pICMSST, 1, context, pICMSST),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", pCredSN, 1, context, pCredSN),
                    TagReader.readString("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", vCredICMSSN, 1, context, vCredICMSSN)};
            try {
                nfce.fnConfigIcmsSN900(tags17);
            } catch (TelleviaException ex17) {
                throw ex17;
            }
        } else {
            // Reached only when none of the seventeen orig probes held a non-blank value. The
            // method declares no throws clause, so TelleviaException is unchecked. Callers get code
            // -1 and no NFCe config method has been called.
            throw new TelleviaException(-1, "Impossivel realizar a venda sem nenhum imposto configurado.");
        }
    }
}
