// Stand-in for the installer host: the base of a product action, with the parent component and
// the wizard services that the host gives the action before it calls an operation.
package com.installshield.product;

import com.installshield.wizard.service.WizardServices;

public class ProductAction
{
    private ProductComponent parentComponent;
    private WizardServices services;

    public void build(ProductBuilderSupport support) throws ProductException {}
    public void install(ProductActionSupport support) throws ProductException {}
    public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {}
    public void uninstall(ProductActionSupport support) throws ProductException {}

    public ProductComponent getParentComponent() { return parentComponent; }
    public void setParentComponent(ProductComponent component) { parentComponent = component; }
    public WizardServices getServices() { return services; }
    public void setServices(WizardServices wizardServices) { services = wizardServices; }
}
