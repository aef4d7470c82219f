package com.alsania.data;

/**
 * Result of checking the app package's signature digest at launch: whether it passed, the message
 * to show otherwise, and where to get a genuine package.
 */
public class Md5CheckResult {

    public boolean checkResult;
    public String msg;
    public String url;

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
