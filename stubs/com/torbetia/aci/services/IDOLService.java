// Replacement for the maker's ACI client library (written for this project): the query, user and category servers together.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.encryption.EncryptionDetails;
import java.util.List;

public class IDOLService {
    private AciConnectionDetails queryDetails;
    private AciConnectionDetails userDetails;
    private AciConnectionDetails categoryDetails;
    // Carried only: the stand-in speaks plain ACI and these change nothing sent.
    private EncryptionDetails encryptionDetails;
    private boolean callDocsByReference;
    private String resultIdxContentTagName;
    private int indexPort;

    public IDOLService() {
    }

    public IDOLService(AciConnectionDetails queryDetails, AciConnectionDetails userDetails, AciConnectionDetails categoryDetails) {
        this.queryDetails = queryDetails;
        this.userDetails = userDetails;
        this.categoryDetails = categoryDetails;
    }

    public void setQueryConnectionDetails(AciConnectionDetails details) { queryDetails = details; }
    public void setUserConnectionDetails(AciConnectionDetails details) { userDetails = details; }
    public void setCategoryConnectionDetails(AciConnectionDetails details) { categoryDetails = details; }
    public void setEncryptionDetails(EncryptionDetails details) { encryptionDetails = details; }
    public void setCallDocsByReference(boolean byReference) { callDocsByReference = byReference; }
    public void setResultIdxContentTagName(String tagName) { resultIdxContentTagName = tagName; }
    public void setIndexPort(int port) { indexPort = port; }

    public ConceptRetrievalFunctionality useConceptRetrievalFunctionality() {
        return new ConceptRetrievalFunctionality(queryDetails);
    }

    public HyperlinkingFunctionality useHyperlinkingFunctionality() {
        return new HyperlinkingFunctionality(queryDetails);
    }

    public AgentFunctionality useAgentFunctionality() {
        return new AgentFunctionality(queryDetails);
    }

    public UserFunctionality useUserFunctionality() {
        return new UserFunctionality(userDetails);
    }

    /** LanguageSettings on the query server: the names of its languages. */
    public List<String> getLanguages() throws AciException {
        return AciCaller.values(new AciCaller(queryDetails).send("LanguageSettings", null), "autn:language");
    }
}
