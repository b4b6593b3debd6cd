// Stand-in for the QQ open SDK (com.tencent.connect.auth): the session (access token, open id, expiry)
// that Tencent.setAccessToken/setOpenId fill in.
package com.tencent.connect.auth;

public class QQToken {
    private String mAccessToken;
    private String mOpenId;
    /** Absolute expiry time in milliseconds; 0 when no session has been set. */
    private long mExpireTime;

    public QQToken(String appId) {
    }

    /** expiresIn is the token's lifetime in seconds, counted from now, as QQ returns it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTime = 0;
        if (expiresIn != null) {
            try {
                long seconds = Long.parseLong(expiresIn.trim());
                if (seconds > 0) {
                    mExpireTime = System.currentTimeMillis() + seconds * 1000;
                }
            } catch (NumberFormatException e) {
                mExpireTime = 0;
            }
        }
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    /** Absolute expiry time in seconds. */
    public long getExpireTimeInSecond() {
        return mExpireTime / 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0
                && System.currentTimeMillis() < mExpireTime;
    }
}
