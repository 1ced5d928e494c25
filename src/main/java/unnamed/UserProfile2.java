/*
 * Holds a user's identity, location, signature and game score. The constructor leaves the ids and
 * picture URL null, the other text fields empty, and the signature set to a fixed default.
 */
package unnamed;

/**
 * 用户信息
 */
public final class UserProfile2
{
	public String uid;
	public String openId;
	public String userName;
	public String province;
	public String city;
	public String profilePictureUrl;
	public String signature; // 个人签名
	private String gameName;
	public int score;
	public int rank;
	public String gameFeint;

	public UserProfile2()
	{
		uid = null;
		openId = null;
		userName = "";
		province = "";
		city = "";
		signature = "\u5F00\u5FC3";
		gameName = "";
		gameFeint = "";
	}

	/**
	 * Builds a one-line summary of the fields; the achieve and online entries are always written
	 * as 0 and false.
	 */
	public final String toString()
	{
		String ret = "User name " + userName;
		ret += " province " + province;
		ret += "  city " + city;
		ret += " profilePictureUrl  " + profilePictureUrl;
		ret += " sig " + signature;
		ret += " gameName " + gameName;
		ret += " achieve " + 0;
		ret += " score " + score;
		ret += " rank " + rank;
		ret += " online " + false;
		ret += "  gameFeint " + gameFeint;
		return ret;
	}
}
