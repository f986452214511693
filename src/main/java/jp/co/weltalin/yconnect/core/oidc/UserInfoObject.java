package jp.co.weltalin.yconnect.core.oidc;

/**
 * The user's attributes from the UserInfo endpoint (stored as JSON with Gson).
 */
public class UserInfoObject {

    private String sub;
    private String name;
    private String nickname;
    private String email;
    private String picture;

    public UserInfoObject() {
    }

    public UserInfoObject(String sub, String name, String nickname, String email, String picture) {
        this.sub = sub;
        this.name = name;
        this.nickname = nickname;
        this.email = email;
        this.picture = picture;
    }

    public String getSub() {
        return sub;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }
}
