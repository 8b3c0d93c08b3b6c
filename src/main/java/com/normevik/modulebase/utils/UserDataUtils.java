package com.normevik.modulebase.utils;

/**
 * A family member's fields as shown: sex 1 male, 0 female, 2 not set; birthday 1900-01-01 is not set.
 */
public class UserDataUtils {

    public static String showSex(int sex, String male, String female, String empty) {
        return sex == 1 ? male : sex == 0 ? female : empty;
    }

    public static String showBirthday(String birthday, String empty) {
        return birthday == null || birthday.isEmpty() || birthday.equals("1900-01-01") ? empty : birthday;
    }
}
