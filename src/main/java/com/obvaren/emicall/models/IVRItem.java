/*
 * Holds a serializable entry pairing a display name with an ordered list of number strings, edited
 * in place by the methods below.
 */
package com.obvaren.emicall.models;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public class IVRItem implements Serializable {

    public int id;
    public String displayname = "";
    public ArrayList<String> numbers = new ArrayList();
    private Context mContext;

    public void clearNumbers() {
        this.numbers.clear();
    }

    public void addNumber(String number) {
        this.numbers.add(number);
    }

    public void removeNumber(String number) {
        // Removes only the first entry equal to the given string, so duplicates stay.
        this.numbers.remove(number);
    }

    public void addNumbers(ArrayList<String> numbers) {
        // Clearing first makes this a replacement rather than an append.
        this.numbers.clear();
        this.numbers.addAll(numbers);
    }

    public ArrayList<String> getNumbers() {
        // Returns the live list, so callers' edits change this item.
        return this.numbers;
    }

    public void setName(String name) {
        this.displayname = name;
    }

    public String getName() {
        return this.displayname;
    }

}
