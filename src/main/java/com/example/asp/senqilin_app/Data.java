/*
 * Application-wide in-memory store for the session token and two code strings, read by activities
 * casting getApplication(); values last only while the process lives.
 */
package com.example.asp.senqilin_app;

import android.app.Application;

public class Data extends Application {
    private String token,code,codeChuku;

    public String getToken(){
        return token;
    }
    public void setToken(String c){
        token = c;
    }
    public String getCode(){
        return code;
    }
    public void setCode(String c){
        this.code = c;
    }
    public String getCodeChuku(){
        return codeChuku;
    }
    public void setCodeChuku(String c){
        codeChuku = c;
    }
    @Override
    public void onCreate(){
        super.onCreate();
    }
}
