/*
 * Holds a user's id, nickname, gender and birthday as plain strings, filled through setters; any
 * field left unset stays null.
 */
package com.qualerix.mobile.sdk.bean;

public class SDKUserInfo {
    private String userId;
    private String nickname;
    private String gender;
    private String birthday;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
