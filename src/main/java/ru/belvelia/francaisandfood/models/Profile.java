/*
 * Mutable bean for the signed-in user, with one getter and one setter per field and no other
 * logic. Its nine fields match the columns of the profile table one to one, including activated as
 * an int and balance as text.
 */
package ru.belvelia.francaisandfood.models;

/**
 * The signed-in user, as the server returns it and as the "profile" table keeps it.
 */
public class Profile {
    private long id;
    private String login;
    /**
     * An int, matching the INTEGER column activated.
     */
    private int activated;
    private String email;
    private String token;
    private String name;
    private String photo;
    private String phone;
    /**
     * A String, matching the TEXT column balance, so any arithmetic on it needs the value parsed
     * first.
     */
    private String balance;

    public Profile(){

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
