/*
 * Gson model of a user record, also Serializable so instances can be put into Intents or Bundles.
 * Fields are public and also reached through getters and setters. JSON keys mostly match the field
 * names, but photo_path and lastname are read from differently named keys. Several fields are
 * typed Object so Gson accepts whatever JSON type arrives for them.
 */
package greyhound.xh.m.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName("uid")
    public String uid;

    @SerializedName("fullname")
    public String fullname;

    @SerializedName("dateBirth")
    public String dateBirth;

    /**
     * Initialized so nickname stays non-null when the JSON has no nickname key; an explicit null
     * in the JSON still overwrites it.
     */
    @SerializedName("nickname")
    public String nickname = "";

    @SerializedName("email")
    public String email;

    /**
     * Read from the key photoPath, unlike userprofile, which reads its photo_path field from the
     * key photo_path.
     */
    @SerializedName("photoPath")
    public String photo_path;

    @SerializedName("backgroundPath")
    public String backgroundPath;

    /**
     * An int here, unlike userprofile's float credits; Gson rejects a fractional JSON number for
     * this field.
     */
    @SerializedName("credits")
    public int credits;

    @SerializedName("last_name")
    public String lastname;

    @SerializedName("name")
    public String name;

    /**
     * Typed Object, as are status and active, so Gson fills it with a String, Double, Map or List
     * depending on the JSON value.
     */
    @SerializedName("created_date")
    public Object created_date;

    @SerializedName("phonenumber")
    public String phonenumber;

    @SerializedName("status")
    public Object status;

    @SerializedName("address")
    public String address;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("zip")
    public String zip;

    /**
     * activ and active are separate JSON keys; only activ is a boolean with a getter and setter.
     */
    @SerializedName("activ")
    public boolean activ;

    @SerializedName("active")
    public Object active;

    public String getDateBirth() {
        return dateBirth;
    }

    public void setDateBirth(String dateBirth) {
        this.dateBirth = dateBirth;
    }

    public String getUid() {
        return uid;
    }

    public String getFullname() {
        return fullname;
    }

    public boolean isActiv() {
        return activ;
    }

    public int getCredits() {
        return credits;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getLastname() {
        return lastname;
    }

    public String getName() {
        return name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    /**
     * Returns photo_path; setPhotoUrl writes the same field.
     */
    public String getPhotoUrl() {
        return photo_path;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public void setActiv(boolean activ) {
        this.activ = activ;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPhotoUrl(String photo_path) {
        this.photo_path = photo_path;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
