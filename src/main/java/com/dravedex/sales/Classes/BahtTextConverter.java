package com.dravedex.sales.Classes;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount in Thai words as printed under an invoice total, e.g. 121.50 gives
 * "หนึ่งร้อยยี่สิบเอ็ดบาทห้าสิบสตางค์" and 100 gives "หนึ่งร้อยบาทถ้วน".
 */
public class BahtTextConverter {

    private static final String[] DIGITS = {"", "หนึ่ง", "สอง", "สาม", "สี่", "ห้า", "หก", "เจ็ด", "แปด", "เก้า"};
    private static final String[] PLACES = {"", "สิบ", "ร้อย", "พัน", "หมื่น", "แสน"};

    public static String toBahtText(BigDecimal amount) {
        BigDecimal rounded = amount.setScale(2, RoundingMode.HALF_UP);
        String sign = rounded.signum() < 0 ? "ลบ" : "";
        rounded = rounded.abs();
        String baht = rounded.toBigInteger().toString();
        int satang = rounded.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        if (rounded.signum() == 0) {
            return "ศูนย์บาทถ้วน";
        }
        String text = baht.equals("0") ? "" : words(baht, false) + "บาท";
        return sign + text + (satang == 0 ? "ถ้วน" : words(String.valueOf(satang), false) + "สตางค์");
    }

    /**
     * Words for a whole number given as digits; every six digits below the top end in ล้าน. A
     * closing 1 after a higher digit (afterHigher: in the millions above) is เอ็ด.
     */
    private static String words(String number, boolean afterHigher) {
        int split = number.length() - 6;
        if (split > 0) {
            return words(number.substring(0, split), afterHigher) + "ล้าน" + words(number.substring(split), true);
        }
        StringBuilder text = new StringBuilder();
        int length = number.length();
        for (int i = 0; i < length; i++) {
            int digit = number.charAt(i) - '0';
            int place = length - 1 - i;
            if (digit == 0) {
                continue;
            }
            if (place == 1 && digit == 1) {
                text.append("สิบ");
            } else if (place == 1 && digit == 2) {
                text.append("ยี่สิบ");
            } else if (place == 0 && digit == 1 && (afterHigher || text.length() > 0)) {
                text.append("เอ็ด");
            } else {
                text.append(DIGITS[digit]).append(PLACES[place]);
            }
        }
        return text.toString();
    }
}
