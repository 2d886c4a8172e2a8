package com.welvirix.service;

/**
 * 
 * Class to handle the response of Nickname request. 
 *
 */
public class Welvirix_NicknameResponse {

	/**
	 * Availability with no suggestion by default. The suggestion is null whenever the one-argument
	 * or default constructor was used.
	 */
	boolean nicknameAvailable;
	String suggestedNickname;
	
	/**
	 * Default constructor, reports an unavailable nickname without suggestion
	 */
	public Welvirix_NicknameResponse() {
		this.nicknameAvailable = false;
		this.suggestedNickname = null;
	}
	
	/**
	 * Constructor used to report the nickname availability without suggestion
	 * @param response
	 */
	public Welvirix_NicknameResponse(boolean response) {
		this.nicknameAvailable = response;
		this.suggestedNickname = null;
	}
	
	/**
	 * Constructor used to report an unavailable nickname. It is possible for the API to provide a suggested nickname similar to the one in use
	 * @param response
	 * @param nickname
	 */
	public Welvirix_NicknameResponse(boolean response, String nickname) {
		this.nicknameAvailable = response;
		this.suggestedNickname = nickname;
	}
	
	/**
	 * Check if nickname was available
	 * @return boolean
	 */
	public boolean isNicknameAvailable() {
		return this.nicknameAvailable;
	}
	
	/**
	 * Returns a nickname suggestion if available
	 * @return String
	 */
	public String getSuggestedNickname(){
		return this.suggestedNickname;
	}
	
}
