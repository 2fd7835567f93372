/*
 * Strips every non-digit character from a phone number; null yields an empty string.
 */
package com.galtania.drivealertnow.utils;

public class PhoneHelper {
    public static String normalizeNumber(String phone) {
        return phone==null?"":phone.replaceAll("[^0-9]", "");
    }
}
