/*
 * Groups the four ICMS variants, Icms00, Icms40, Icmssn102 and Icmssn900, in one object. Each
 * single-argument constructor stores one variant and leaves the other three null. completaXml then
 * fills every null slot with a placeholder from that variant's boolean constructor and calls
 * completaXml on each variant that is already present. After completaXml, no slot is null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xml.ElementOrder;
import xml.ErrorMessageBuilder;
import xml.LogMessageBuilder;

@ElementOrder(elements = {"ICMS00","ICMS40","ICMSSN102","ICMSSN900"})
@LogMessageBuilder
public class Icms
{
    @ErrorMessageBuilder
    private Icms00 ICMS00;
    @ErrorMessageBuilder
    private Icms40 ICMS40;
    @ErrorMessageBuilder
    private Icmssn102 ICMSSN102;
    @ErrorMessageBuilder
    private Icmssn900 ICMSSN900;

    public Icms()
    {
        //Construtor utilizado para conversao de objeto
    }

    // Builds placeholders for all four variants. The flag is passed on, and each variant's boolean
    // constructor shown here ignores its value.
    public Icms(boolean nulo)
    {
        this.ICMS00 = new Icms00(nulo);
        this.ICMS40 = new Icms40(nulo);
        this.ICMSSN102 = new Icmssn102(nulo);
        this.ICMSSN900 = new Icmssn900(nulo);
    }

    public Icms(Icms00 ICMS00)
    {
        this.ICMS00 = ICMS00;
    }

    public Icms(Icms40 ICMS40)
    {
        this.ICMS40 = ICMS40;
    }

    public Icms(Icmssn102 ICMSSN102)
    {
        this.ICMSSN102 = ICMSSN102;
    }

    public Icms(Icmssn900 ICMSSN900)
    {
        this.ICMSSN900 = ICMSSN900;
    }

    public void completaXml()
    {
        // The placeholders differ: Icms00's carries Orig 0 and CST 00, while the other three carry
        // empty strings.
        if (this.ICMS00 == null)
            this.ICMS00 = new Icms00(true);
        else
            this.ICMS00.completaXml();
        
        if (this.ICMS40 == null)
            this.ICMS40 = new Icms40(true);
        else
            this.ICMS40.completaXml();
        
        if (this.ICMSSN102 == null)
            this.ICMSSN102 = new Icmssn102(true);
        else
            this.ICMSSN102.completaXml();
        
        if (this.ICMSSN900 == null)
            this.ICMSSN900 = new Icmssn900(true);
        else
            this.ICMSSN900.completaXml();
    }
    
    public Icms00 getICMS00()
    {
        return ICMS00;
    }

    public Icms40 getICMS40()
    {
        return ICMS40;
    }

    public Icmssn102 getICMSSN102()
    {
        return ICMSSN102;
    }

    public Icmssn900 getICMSSN900()
    {
        return ICMSSN900;
    }

    public void setICMS00(Icms00 ICMS00)
    {
        this.ICMS00 = ICMS00;
    }

    public void setICMS40(Icms40 ICMS40)
    {
        this.ICMS40 = ICMS40;
    }

    public void setICMSSN102(Icmssn102 ICMSSN102)
    {
        this.ICMSSN102 = ICMSSN102;
    }

    public void setICMSSN900(Icmssn900 ICMSSN900)
    {
        this.ICMSSN900 = ICMSSN900;
    }
}
