package com.welvirix.objectsIdentifier;

/**
 * Class used to assign one identifier to each of the API calls.
 *
 */
public class Welvirix_APICallsIdentifier {

	/**
	 * toString dereferences this, so it must not be null.
	 */
	private APICalls id;
	
	/**
	 * Default constructor, assigns a not known call to the object.
	 */
	public Welvirix_APICallsIdentifier() {
		id = APICalls.GPCAPICALLUNKNOWN;
	}
	
	/**
	 * Constructor that receives an API call identifier, in order to assign it to the object.
	 * @param id
	 */
	public Welvirix_APICallsIdentifier(APICalls id){
		this.id = id;
	}
	
	/**
	 * Returns the ID of the identifier.
	 * @return
	 */
	public APICalls getId()
	{
		return id;
	}
	
	/**
	 * Overriding of toString method in order to provide the textual description of identifier.
	 */
	@Override
	public String toString(){
		return this.id.getIdDescription();
	}
	
	/**
	 * Enumeration with all the possible IDs associated to the API calls.
	 */
	public enum APICalls {
		/**
		 * These texts are what getIdFromString matches against. Renaming one changes which strings
		 * resolve to it.
		 */
		GPCPOSTSCORE("POST_SCORE"),
		GPCPOSTPOSITION("POST_POSITION"),
		GPCPOSTSESSIONSTART("SESSION_START"),
		GPCPOSTSESSIONEND("SESSION_END"),
		GPCPOSTUSEREVENT("USER_EVENT"),
		GPCPOSTFIRSTSESSIONSTART("FIRST_SESSION_START"),
		GPCPOSTLOCATIONENABLED("LOCATION_ENABLED"),
		GPCPOSTLOCATIONDISABLED("LOCATION_DISABLED"),
		GPCPOSTNICKNAME("POST_NICKNAME"),
		GPCGETUSERID("GET_USERID"),
		GPCGETINFO("GET_INFO"),
		GPCGETSTATUS("GET_STATUS"),
		GPCGETLEADERBOARDBYID("GET_LEADERBOARDBYID"),
		GPCGETNEARESTLEADERBOARDBYID("GET_NEARESTLEADERBOARDBYID"),
		GPCHIERARCHYLEADERBOARDBYID("GET_HIERARCHYLEADERBOARDBYID"),
		GPCAPICALLUNKNOWN("UNKOWN_WELVIRIX_CALL");
		
		private String idText;
		
		APICalls(String text){
			this.idText = text;
		}
		
		public String getIdDescription(){
			return this.idText;
		}
		
		/**
		 * Exact, case-sensitive linear search over values(). Unmatched text gives null, not
		 * GPCAPICALLUNKNOWN. A null text throws NullPointerException from compareTo.
		 */
		public APICalls getIdFromString(String text){
			
			APICalls[] ids = APICalls.values();
			
			for (APICalls id:ids){
				
				if (text.compareTo(id.idText)==0)
					return id;
			}
			return null;
		}
	}
	
	
}
