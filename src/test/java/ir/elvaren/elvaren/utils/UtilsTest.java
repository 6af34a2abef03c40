/*
 * Tests the StringUtils text helpers and the APIUtils endpoint builders. The endpoint test points
 * elvaren.api at a fixed base URL and afterwards puts the property back as it was, so later tests
 * in the same JVM see the original setting.
 */
package ir.elvaren.elvaren.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilsTest {

    @Test
    public void stringUtilsWritesPersianDigitsAndNames() {
        assertEquals("۹۵", StringUtils.generateFarsi("95"));
        // For this date only the year remains, written in Persian digits.
        assertEquals("۲۰۱۷", StringUtils.generateFarsi("16 Jun 2017"));
        assertEquals("۹۵ دقیقه • ۲۰۱۷", StringUtils.generateDurationAndDate("95", "16 Jun 2017"));
        assertEquals("Up elvaren 720p.mp4", StringUtils.getFileName("/storage/Download/elvaren/Up elvaren 720p.mp4"));
        assertEquals("plain.mp4", StringUtils.getFileName("plain.mp4"));
        // The name is cut before the parenthesised year, and the trailing space is kept.
        assertEquals("Up ", StringUtils.getMovieName("Up (2009) elvaren.mp4"));
        assertEquals("Shrek", StringUtils.getMovieName("Shrek"));
    }

    @Test
    public void endpointsFollowTheApiSetting() {
        // setProperty returns the previous value, which is kept so the finally block can restore
        // it.
        String setting = System.setProperty("elvaren.api", "http://127.0.0.1:1/");
        try {
            assertEquals("http://127.0.0.1:1/?api&type=listing&pagenum=3", APIUtils.getListingEndPoint(3));
            // Persian tag text is placed into the URL as it is, not percent-encoded.
            assertEquals("http://127.0.0.1:1/?api&type=listing&tag=کوتاه&pagenum=1", APIUtils.getShortEndPoint(1));
            assertEquals("http://127.0.0.1:1/?api&type=listing&company=pixar&pagenum=2", APIUtils.getCompanyEndPoint("pixar", 2));
            assertEquals("http://127.0.0.1:1/?api&type=listing&featured_posts&pagenum=1", APIUtils.getFeaturedEndPoint(1));
            assertEquals("http://127.0.0.1:1/?api&type=listing&search=Lego&pagenum=2", APIUtils.getSearchEndPoint("Lego", 2));
        } finally {
            // System.setProperty rejects a null value, so an unset property is restored by
            // clearing it.
            if (setting == null) {
                System.clearProperty("elvaren.api");
            } else {
                System.setProperty("elvaren.api", setting);
            }
        }
    }
}
