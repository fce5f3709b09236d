/*
 * Holds a users row id, the User fields read from that row, and the TokenDB the row points to;
 * cursorToUser fills it through the chaining setters. getEmail reads from the wrapped User, so it
 * needs setUser or the two-argument constructor first, and that constructor leaves the token null.
 */
package se.evvadex.locale.telldus.db;

import se.evvadex.locale.telldus.User;

public class UserDB {

    private long id;
    private User user;
    private TokenDB token;

    public UserDB(){

    }

    public UserDB(long id, User user){
        this.id = id;
        this.user = user;
    }

    public UserDB setId(long id) {
        this.id = id;
        return this;
    }

    public String getEmail() {
        return user.email;
    }

    public User getUser(){
        return user;
    }

    public long getId() {
        return id;
    }

    public UserDB setUser(User user) {
        this.user = user;
        return this;
    }

    public UserDB setToken(TokenDB token) {
        this.token = token;
        return this;
    }

    public TokenDB getToken() {
        return token;
    }

}
