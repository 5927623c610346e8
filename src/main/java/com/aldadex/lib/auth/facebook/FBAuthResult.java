package com.aldadex.lib.auth.facebook;

/**
 * Result of a Facebook sign-in, handed from the sign-in page to sign-up: the account id, its
 * access token and the profile used to fill the sign-up form.
 */
public class FBAuthResult {

    private String id;
    private String accessToken;
    private String email;
    private String firstName;
    private String lastName;
    private String picture;

    public FBAuthResult(String id, String accessToken, String email, String firstName, String lastName,
                        String picture) {
        this.id = id;
        this.accessToken = accessToken;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * URL of the profile picture.
     */
    public String getPicture() {
        return picture;
    }
}
