package com.torbetia.portal4;

/**
 * Exception class to be thrown when the configuration has not been read.
 *
 */
public class ConfigNotReadException extends PortalException
{
    /**
     * This form has no message. The other constructor passes its message to PortalException.
     */
    public ConfigNotReadException()
    {
	}

    public ConfigNotReadException(String msg)
    {
        super(msg);
	}
}
