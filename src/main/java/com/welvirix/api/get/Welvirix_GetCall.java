package com.welvirix.api.get;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.http.Welvirix_HttpGet;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/**
 * Shared GET step for the call classes. Each subclass builds its path and query map, then hands
 * them to runGetCall.
 */
public class Welvirix_GetCall extends Welvirix_ApiCall {

    /**
     * 
     * Protected constructor so that only subclasses and classes of this
     * package can create calls
     * 
     * @param id the id of the call
     */
    protected Welvirix_GetCall(Welvirix_APICallsIdentifier id)
    {
    	super(id);
    }
    
    
    protected String runGetCall(String url, HashMap<String,String> parameters, Format responseFormat) throws Welvirix_BadRequestException
    {
        // Checked before any request. With no connection, doHttpGet is never reached and the
        // caller gets a Welvirix_BadRequestException.
        if(!Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.getServiceContext()))
        {
        	throw new Welvirix_BadRequestException("Request failure: There is not Internet connection available.",null);
        }
        String result;
        try{
            result = Welvirix_HttpGet.doHttpGet(url, parameters, responseFormat);
        }catch(Welvirix_BadRequestException e){
        	throw e;
        }
        
        return result;
    }

    
    /**
     * toString() gives the lowercase text sent as the format query value, e.g. JSON becomes
     * "json".
     */
    public enum Format
    {
    	HTML("html"),JSON("json");
    	
    	String textValue;
    	Format(String value)
    	{
    		textValue = value;
    	}
    	
    	@Override
    	public String toString()
    	{
    		return this.textValue;
    	}
    }
    
}
