/*
 * Carries the settings for one image request: the source URL, a flag to skip the CDN, a file
 * suffix, a regex, and an optional save name with a force flag. The default regex captures the
 * alphanumeric value after "imgid=". The suffix and matcher getters fall back to the class
 * defaults when those fields are null.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

public class WpImageRequestParameterBean {

    private String url;
    private boolean skipCDN = false;
    private String suffix;
    private String matcher;
    /**
     * 默认名字
     */
    private String defaultSaveName;
    private boolean forceReplace = false;
    public WpImageRequestParameterBean(String url, boolean skipCDN, String suffix, String matcher, boolean forceSaveName,String defaultSaveName) {
        this.url = url;
        this.skipCDN = skipCDN;
        this.suffix = suffix;
        this.matcher = matcher;
        // The forceSaveName argument is stored in forceReplace and read back by isForceSave.
        this.forceReplace = forceSaveName;
        this.defaultSaveName = defaultSaveName;
    }
    public WpImageRequestParameterBean(String url, boolean skipCDN, String suffix, String matcher) {
        // Short form with no forced name and a null default save name, so getDefaultSaveName
        // returns null.
        this(url ,skipCDN, suffix, matcher, false,null);
    }
    public String getDefaultSaveName() {
        return defaultSaveName;
    }
    public String getUrl() {
        // Both a null and an empty URL throw NullPointerException, so a request needs a non-empty
        // URL before getUrl is called.
        if (url == null || url.equals("")){
            throw new NullPointerException();
        }
        return url;
    }
    public boolean isSkipCDN() {
        return skipCDN;
    }
    public String getSuffix() {
        if (suffix == null){
            return DEFAULT_SUFFIX;
        }
        return suffix;
    }
    public String getMatcher() {
        if (matcher == null){
            return DEFAULT_MATCHER;
        }
        return matcher;
    }
    public boolean isForceSave() {
        return forceReplace;
    }
    public static final String DEFAULT_MATCHER = "imgid=([0-9a-zA-Z]+)";
    public static final String DEFAULT_SUFFIX = ".jpg";
}
