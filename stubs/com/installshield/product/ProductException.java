// Stand-in for the installer host: an action's failure, with its error code ahead of the text.
package com.installshield.product;

public class ProductException extends Exception
{
    public ProductException(int code, String text)
    {
        super(code + ": " + text);
    }
}
