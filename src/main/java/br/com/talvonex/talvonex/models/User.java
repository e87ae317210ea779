package br.com.talvonex.talvonex.models;

/**
 * The logged-in professional, as SaveSharedPreference keeps it.
 */
public class User {
    private String token;

    public User(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
