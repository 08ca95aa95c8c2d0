// Stand-in for the installer host: what the host hands an action's install, replace and uninstall.
package com.installshield.product;

public class ProductActionSupport {}
