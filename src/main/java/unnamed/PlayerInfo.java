/*
 * Plain holder for a player's id, nickname, avatar URL, title and remark. Title and remark start
 * empty rather than null.
 */
package unnamed;

public final class PlayerInfo {
    public String id;
    public String nickname;
    public String avatarUrl;
    public String title = "";
    public String remark = "";
}
