/*
 * Pairs a tokens row id with the Scribe Token, holding the token text and its secret, that was
 * read from that row; the setters return this so calls can be chained.
 */
package se.evvadex.locale.telldus.db;

import org.scribe.model.Token;

import se.evvadex.locale.telldus.Device;

public class TokenDB {

    private long id;
    private Token token;

    public TokenDB(){

    }

    public TokenDB(long id, Device d){
        this.id = id;
        token = token;
    }

    public TokenDB setId(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public TokenDB setToken(Token token) {
        this.token = token;
        return this;
    }

    public Token getToken() {
        return token;
    }

}
