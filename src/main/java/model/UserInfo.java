package model;

import java.io.Serializable;

/**
 * Another user as a message or a page shows them.
 */
public class UserInfo implements Serializable {
    public String uid;
    public String nickName;
    public String headUrl;
    public String headFrameUrl;
}
