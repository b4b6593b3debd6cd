// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): an OAuth2 token and its expiry.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String mToken;
    /** Absolute expiry time in milliseconds; 0 when expiresIn was missing, invalid or "0". */
    private long mExpiresTime;

    /** expiresIn is the token's lifetime in seconds, counted from now. */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        if (expiresIn != null) {
            try {
                long seconds = Long.parseLong(expiresIn.trim());
                if (seconds > 0) {
                    mExpiresTime = System.currentTimeMillis() + seconds * 1000;
                }
            } catch (NumberFormatException e) {
                mExpiresTime = 0;
            }
        }
    }

    public boolean isSessionValid() {
        return mToken != null && mToken.length() > 0 && mExpiresTime != 0
                && System.currentTimeMillis() < mExpiresTime;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
