/*
 * Plain value holder pairing a challenge type code with its title, description and command name,
 * all public and mutable.
 */
package cn.telvebex.gamecommunity.resource;

public class ChallengeCategory {
	
	public int challengeType;
	public String title;
	public String description;
	public String cmdName;
	
	public ChallengeCategory(int challengeType, String title, String description, String cmdName) {
		this.challengeType = challengeType;
		this.title = title;
		this.description = description;
		this.cmdName = cmdName;
	}
	
}
