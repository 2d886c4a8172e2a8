package com.welvirix.service;

/**
 * 
 * Class to handle the response of a Post Score request. 
 *
 */
public class Welvirix_ScoreResponse {

	/**
	 * Leaderboard -1 and no high score by default, what is returned when nothing was posted.
	 */
	int leaderboardId;
	boolean highScore;
	
	/**
	 * Default constructor, reports no leaderboard and no high score
	 */
	public Welvirix_ScoreResponse() {
		this.leaderboardId = -1;
		this.highScore = false;
	}
	
	/**
	 * Constructor used to report the leaderboard that holds the score
	 * @param leaderboardId
	 * @param highScore
	 */
	public Welvirix_ScoreResponse(int leaderboardId, boolean highScore) {
		this.leaderboardId = leaderboardId;
		this.highScore = highScore;
	}
	
	/**
	 * Returns the id of the leaderboard that holds the score
	 * @return int
	 */
	public int getLeaderboardId() {
		return this.leaderboardId;
	}
	
	/**
	 * Check if the score is the user's new high score
	 * @return boolean
	 */
	public boolean isHighScore() {
		return this.highScore;
	}
	
}
