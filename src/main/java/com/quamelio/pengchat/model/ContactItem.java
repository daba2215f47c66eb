package com.quamelio.pengchat.model;

/**
 * One entry of the country-code list: its name, its dialling code ("+86"), the pinyin of the name
 * and the letter it is grouped and sorted under. It travels between screens as Gson JSON.
 */
public class ContactItem {

    private String countryName;

    /**
     * Holds the dialling code with its leading plus, as in "+86".
     */
    private String countryCode;

    private String pinyin;

    private String sortLetter;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    /**
     * Takes over every field of the other entry.
     */
    public void copyFrom(ContactItem other) {
        // The strings are shared, not copied. A null other throws NullPointerException before any
        // field changes.
        this.countryName = other.countryName;
        this.countryCode = other.countryCode;
        this.pinyin = other.pinyin;
        this.sortLetter = other.sortLetter;
    }
}
