// Stand-in for the installer host: starts one product action the way the host does.
// Usage: ProductActionRunner <action class> <build|install|replace|uninstall> <parent component UID>
package com.installshield.product;

import com.ibm.itcins.ica1.utils.Utilities;
import com.installshield.wizard.service.WizardServices;

public class ProductActionRunner
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 3) {
            System.err.println("usage: ProductActionRunner <action class> <build|install|replace|uninstall> <component UID>");
            System.exit(2);
        }
        ProductAction action = (ProductAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        action.setServices(new WizardServices());
        action.setParentComponent(new ProductComponent(args[2]));
        int rc = 0;
        try {
            if (args[1].equals("build")) {
                action.build(new ProductBuilderSupport());
            } else if (args[1].equals("install")) {
                action.install(new ProductActionSupport());
            } else if (args[1].equals("replace")) {
                action.replace(action, new ProductActionSupport());
            } else if (args[1].equals("uninstall")) {
                action.uninstall(new ProductActionSupport());
            } else {
                throw new IllegalArgumentException("unknown operation: " + args[1]);
            }
            System.out.println(args[1] + " ended");
        } catch (ProductException e) {
            System.out.println("ProductException " + e.getMessage());
            rc = 1;
        }
        System.out.println("log: " + Utilities.getLogFileLongName());
        System.exit(rc);
    }
}
