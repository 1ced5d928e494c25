/*
 * Plain profile record: city, avatarUrl and userId start empty, while nickname and bio start null.
 */
package unnamed;

public final class UserProfile {
    public String nickname;
    public String city = "";
    public String bio;
    public String avatarUrl = "";
    public String userId = "";
}
