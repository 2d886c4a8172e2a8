/*
 * Holds the path fragments and query-parameter names shared by the call classes, along with the
 * call identifier and the last URL that was built. Each subclass joins the tag constants into a
 * path in its own getCallUrl and keys its parameter map with the param constants. getCallUrl also
 * writes that path into the public url field, so getUrl returns whatever getCallUrl most recently
 * built on that instance.
 */
package com.welvirix.api;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_ApiCall {

    /**
     * The Tags section
     */
    protected static final String gpcEVENTTAG = "/event";
    protected static final String gpcSETTAG = "/set";
    protected static final String gpcGETTAG = "/get";
    protected static final String gpcTRACKTAG = "/track";
    protected static final String gpcBASETAG = "/base";
    protected static final String gpcLEADERBOARDSTAG = "/leaderboards";
    protected static final String gpcLEADERBOARDTAG = "/leaderboard";
    protected static final String gpcINFOTAG = "/info";
    protected static final String gpcSTATUSTAG = "/status";
    protected static final String gpcPOSITIONTAG = "/position";
    protected static final String gpcSCORETAG = "/score";
    protected static final String gpcNICKNAMETAG = "/nickname";
    protected static final String gpcNEARESTTAG = "/nearest";
    protected static final String gpcHIERARCHYTAG = "/hierarchy";
    protected static final String gpcUSERTAG = "/user";
    /**
     * Each path shown starts with this segment. For example, gpcAPITAG + gpcBASETAG + gpcAPPTAG +
     * gpcINFOTAG concatenates to "/v1/base/app/info".
     */
    protected static final String gpcAPITAG = "/v1";
    protected static final String gpcAPPTAG = "/app";

    /*
     * The parameters section
     */
    protected static final String gpcCKEYPARAM = "ckey";
    protected static final String gpcCSECRETPARAM = "csecret";
    protected static final String gpcOUDIDPARAM = "oudid";
    protected static final String gpcUIDPARAM = "uid";
    protected static final String gpcLIDPARAM = "lid";
    protected static final String gpcLSIDPARAM = "lsid";
    protected static final String gpcVALUEPARAM = "value";
    protected static final String gpcHACCPARAM = "hacc";
    protected static final String gpcSPEEDPARAM = "speed";
    protected static final String gpcLLPARAM = "ll";
    protected static final String gpcNICKPARAM = "nick";
    protected static final String gpcMAXPARAM = "max";
    protected static final String gpcOFFSETPARAM = "offset";
    protected static final String gpcFORMATPARAM = "format";
    protected static final String gpcOFNAMEPARAM = "openfeint_name";
    protected static final String gpcOFIDPARAM = "openfeint_id";
    /**
     * Stays null until a subclass's getCallUrl runs, because none of the constructors shown set
     * it.
     */
    public String url = null;
    /**
     * Has package-private access. Subclasses in other packages reach it through getCallId.
     */
    Welvirix_APICallsIdentifier id;

    /**
     * Only subclasses and same-package code can create instances, because the constructor is
     * protected. The identifier is stored as given, with no null check.
     */
    protected Welvirix_ApiCall(Welvirix_APICallsIdentifier callId) {
        this.id = callId;
    }

    protected Welvirix_APICallsIdentifier getCallId()
    {
    	return id;
    }
    /**
     * @return the url composed to make the call. If the method was called
     * correctly should return the corresponding service url.
     */
    public String getUrl() {
        return url;
    }
}
