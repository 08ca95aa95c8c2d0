// Stand-in for the installer host: what the host hands an action's build.
package com.installshield.product;

public class ProductBuilderSupport {}
