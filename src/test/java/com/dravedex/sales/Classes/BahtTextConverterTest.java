package com.dravedex.sales.Classes;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

/** The invoice total in Thai words as the van-sales invoice prints it. */
public class BahtTextConverterTest {

    private static String words(String amount) {
        return BahtTextConverter.toBahtText(new BigDecimal(amount));
    }

    @Test
    public void amountsInThaiWords() {
        assertEquals("หนึ่งร้อยบาทถ้วน", words("100"));
        // 1 in the tens is สิบ, 2 in the tens ยี่สิบ, 1 after a higher digit เอ็ด.
        assertEquals("หนึ่งร้อยยี่สิบเอ็ดบาทห้าสิบสตางค์", words("121.50"));
        assertEquals("สิบเอ็ดบาทหนึ่งสตางค์", words("11.005"));
        assertEquals("หนึ่งพันเอ็ดบาทถ้วน", words("1001"));
        assertEquals("หนึ่งล้านเอ็ดบาทถ้วน", words("1000001"));
        assertEquals("สองล้านห้าแสนสิบเอ็ดบาทถ้วน", words("2500011"));
        assertEquals("ห้าสิบสตางค์", words("0.50"));
        assertEquals("ศูนย์บาทถ้วน", words("0"));
    }
}
