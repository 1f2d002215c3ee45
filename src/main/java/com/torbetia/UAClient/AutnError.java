package com.torbetia.UAClient;

import com.torbetia.client.aciObject;

/**
* All ACI commands have an AutnError object which provides a consistent mechanism for determining success/failure
* and general error messages from the ACI return data.  This class also has an andThrow method
* which can be used as follows :
* <br><br>
* try {<br>
*   error = doesResourceExist();<br>
*   error.andThrow();<br>
* } catch (Exception e) {<br>
*   System.err.println (e.getMessage());<br>
* }<br>
**/

public class AutnError {

    /**
     * These defaults survive when a failed response has no errorid node, or when the success-only
     * constructor is passed false, so andThrow still throws.
     */
    private int m_nErrorCode = -666;
    private String m_sErrorString = "No Error Reported";

    public AutnError(String errorReason, int errorCode) {
        m_sErrorString = errorReason;
        m_nErrorCode = errorCode;
    }


    //Routine for building Server Errors

    public AutnError(aciObject aoReturnObj) {
        if (aoReturnObj != null) {
            if (aoReturnObj.checkForSuccess()) {
                m_nErrorCode = 0;
                m_sErrorString = "Success";
            } else {
                aciObject error_node = aoReturnObj.findFirstOccurrence("errorid");
                if (error_node != null) {
                    String sError = error_node.paramGetString("ACIO NODE VALUE");
                    if (sError != null) {
                        int nErr = sError.lastIndexOf("-");
                        if (nErr != -1) {
                            // The substring starts at the last dash, so the code comes out
                            // negative; for example "X-12" gives -12.
                            m_nErrorCode = Integer.valueOf(sError.substring(nErr));
                        }
                    }

                    error_node = aoReturnObj.findFirstOccurrence("errordescription");
                    if (error_node != null) {
                        m_sErrorString = error_node.paramGetString("ACIO NODE VALUE");
                    }
                }
            }
        } else {
            // A null response gets its own code, -101, rather than the -666 default.
            m_sErrorString = "No Response Returned";
            m_nErrorCode = -101;
        }
    }


    //Constructor for building Success Errors.
    public AutnError(aciObject aoReturnObj, boolean bReturnSuccess) {
        // When false, the -666 default and "No Error Reported" are kept, and the response object
        // is not read.
        if (bReturnSuccess)
        {
            m_nErrorCode = 0;
            m_sErrorString = "Success";
        }
    }


    //Throw an exception with this error message
    public void andThrow() throws Exception {
        // Only code 0 counts as success; every other code, including the defaults, throws.
        if (m_nErrorCode != 0) {
            throw new Exception(m_sErrorString);
        }
    }

    public int getCode() {
        return m_nErrorCode;
    }

    public String getMessage() {
        return m_sErrorString;
    }

    public String toString() {
        return m_sErrorString + " (" + m_nErrorCode + ")";
    }

    public void display() {
        System.out.println(toString());
    }
}
