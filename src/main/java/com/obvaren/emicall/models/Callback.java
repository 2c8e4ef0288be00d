/*
 * Result callback with two outcomes: onSuccess gets the typed result, and onFailture gets an
 * integer code and a message.
 */
package com.obvaren.emicall.models;

public interface Callback <T> {
    
    public void onSuccess(T result);
    
    public void onFailture(Integer code, String msg);
    
}
