// Stand-in for Twitter Kit's models.User (only the fields the app reads; the account setting names no more
// than id, name and email, so the rest stay empty; the service always gives a profile image URL, here an empty one).
package com.twitter.sdk.android.core.models;

public class User {
    public final String createdAt = null;
    public final String description = null;
    public final String email;
    public final int followersCount = 0;
    public final int friendsCount = 0;
    public final boolean geoEnabled = false;
    public final long id;
    public final String location = null;
    public final String name;
    public final String profileBackgroundImageUrl = null;
    public final String profileImageUrl = "";
    public final String screenName;

    public User(long id, String name, String email) {
        this.id = id;
        this.name = name;
        this.screenName = name;
        this.email = email;
    }
}
