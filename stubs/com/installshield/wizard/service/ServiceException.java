// Stand-in for the installer host: a failure of one of the wizard's services.
package com.installshield.wizard.service;

public class ServiceException extends Exception
{
    public ServiceException(String text)
    {
        super(text);
    }
}
