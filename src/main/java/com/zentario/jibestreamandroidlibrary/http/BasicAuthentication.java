/*
 * Carries the user, passcode, API key, language code and optional version sent as request headers
 * by HttpClient, and can be passed between Android components as a Parcelable. The parcel
 * constructor reads fields back in the exact order writeToParcel writes them.
 */
package com.zentario.jibestreamandroidlibrary.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Authentication model to pass authentication details for Basic method of authentication.
 */
public class BasicAuthentication implements Parcelable {
    /**
     * These constants are the HTTP header names under which HttpClient sends the matching values.
     */
    public static final String USER_KEY = "x-jsapi_user";
    public static final String PASSCODE_KEY = "x-jsapi_passcode";
    public static final String LANGUAGE_CODE_KEY = "x-lcode";
    public static final String API_KEY = "x-jsapi_key";
    public static final String VERSION = "x-jsapi_version";


    public String userValue;
    public String passcodeValue;
    public String languageCodeValue;
    public String apiValue;

    public String versionValue;

    /**
     * Uses an empty version, which HttpClient treats as absent and does not send.
     */
    public BasicAuthentication(String user, String passcode, String apiKey, String languageCode) {
        this(user, passcode, apiKey, languageCode, "");
    }

    public BasicAuthentication(String user, String passcode, String apiKey, String languageCode, String version) {
        this.userValue = user;
        this.passcodeValue = passcode;
        this.apiValue = apiKey;
        this.languageCodeValue = languageCode;
        this.versionValue = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userValue);
        dest.writeString(this.passcodeValue);
        dest.writeString(this.apiValue);
        dest.writeString(this.languageCodeValue);
        dest.writeString(this.versionValue);
    }

    protected BasicAuthentication(Parcel in) {
        this.userValue = in.readString();
        this.passcodeValue = in.readString();
        this.apiValue = in.readString();
        this.languageCodeValue = in.readString();
        this.versionValue = in.readString();
    }

    public static final Parcelable.Creator<BasicAuthentication> CREATOR = new Parcelable.Creator<BasicAuthentication>() {
        public BasicAuthentication createFromParcel(Parcel source) {
            return new BasicAuthentication(source);
        }

        public BasicAuthentication[] newArray(int size) {
            return new BasicAuthentication[size];
        }
    };
}
