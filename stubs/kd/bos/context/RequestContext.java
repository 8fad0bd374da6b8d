// Stand-in for the host platform: the one user logged in.
package kd.bos.context;

public class RequestContext {
    /**
     * One shared instance here; the platform keeps one context per request thread.
     */
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private String userType;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * 用户类型，多个类型以逗号分隔，"3" 为供应商用户。
     */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
