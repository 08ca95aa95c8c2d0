/*
 * Product action that, at install time, gets the CimomActions for this action, reads the UID from
 * the key of the component that owns it, and unregisters that UID. Replacing the action repeats
 * the same step, while build and uninstall do nothing.
 */
package com.ibm.itcins.ica2;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;

public class ICARemCompUIDRPM extends ProductAction
{
    public void build(ProductBuilderSupport aPBS) {}
    public void install(ProductActionSupport aPAS) throws ProductException
    {
        CimomActions ica = CimomActions.instantiate(this);
        String uid = this.getParentComponent().getKey().getUID();
        ica.unregister(uid);
        return;
    }
    public void replace(ProductAction aOldAction, ProductActionSupport aPAS)
            throws ProductException {install(aPAS);}
    public void uninstall(ProductActionSupport aPAS) throws ProductException {return;}
}
