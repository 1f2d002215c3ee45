package com.torbetia.portal4;

/**
 * A class used to notify any objects that a connection with an ACI server
 * could not be established.
 */
public class ServerNotFoundException extends PortalException
{
    /**
     * Stays null when the no-argument or message-only constructor is used, as do the host, port
     * and protocol.
     */
    private String _sServerName;
    private String _sHost;
    private String _sPort;
    /**
     * Set only by the protocol-taking constructors; the http-reporting constructors leave it null
     * even though their message says http.
     */
    private String _sProtocol;


    /**
     * Default constructor.
     */
    public ServerNotFoundException ()
    {
        super ();
    }



    /**
     * Constructor that takes a message it will pass to its superclass.
     * @param sMessage The value to display for this exception
     */
    public ServerNotFoundException (String sMessage)
    {
        super (sMessage);
    }


    /**
     * Constructor used with all the necessary information to be able to
     * report a full error. The protocol is reported as http.
     * @param sServerName The name of the server that could not be contacted
     * @param sHost The host of the server that could not be contacted
     * @param sPort The port that could not be contacted
     */
    public ServerNotFoundException (String sServerName, String sHost, String sPort)
    {
        super ("The " + sServerName + " server could not be contacted on http://" + sHost + ":" + sPort);
        _sServerName = sServerName;
        _sHost = sHost;
        _sPort = sPort;
    }

    /**
     * Constructor used with all the necessary information to be able to report a full error.
     * @param sServerName The name of the server that could not be contacted
     * @param sProtocol The protocol of the server that could not be contacted
     * @param sHost The host of the server that could not be contacted
     * @param sPort The port that could not be contacted
     */
    public ServerNotFoundException (final String sServerName, final String sProtocol,
                                    final String sHost, final String sPort)
    {
        super ("The " + sServerName + " server could not be contacted on " + sProtocol + "://" + sHost + ":" + sPort);
        _sServerName = sServerName;
        _sProtocol = sProtocol;
        _sHost = sHost;
        _sPort = sPort;
    }



    /**
     * Constructor used with all the necessary information to be able to
     * report a full error. The protocol is reported as http.
     * @param sServerName The name of the server that could not be contacted
     * @param sHost The host of the server that could not be contacted
     * @param nPort The port that could not be contacted
     */
    public ServerNotFoundException (String sServerName, String sHost, int nPort)
    {
        // The int port is turned into text, so 9000 is stored and reported as "9000".
        this (sServerName, sHost, "" + nPort);
    }

    /**
     * Constructor used with all the necessary information to be able to report a full error.
     * @param sServerName The name of the server that could not be contacted
     * @param sProtocol The protocol of the server that could not be contacted
     * @param sHost The host of the server that could not be contacted
     * @param nPort The port that could not be contacted
     */
    public ServerNotFoundException (final String sServerName, final String sProtocol,
                                    final String sHost, final int nPort)
    {
        // Same conversion as the three-argument int form, but the protocol is kept and reported.
        this (sServerName, sProtocol, sHost, "" + nPort);
    }


    /**
     * Query which external server could not be reached
     * @return The name of the external server
     */
    public String getServerName ()
    {
        return _sServerName;
    }


    /**
     * Query which host's server could not be reached
     * @return The name of the host
     */
    public String getHost ()
    {
        return _sHost;
    }


    /**
     * Query which port was connected on
     * @return The number of a port that could not be reached
     */
    public String getPort ()
    {
        return _sPort;
    }


    /**
     * Returns the protocol being used for the exception
     * @return The protocol being used for the exception
     */
    public String getProtocol ()
    {
        // Null unless a protocol-taking constructor was used.
        return _sProtocol;
    }
}
