/*
 * Formats text for Persian display and takes names from file paths. generateFarsi keeps only the
 * digits of a string and writes them as Persian digits, and the duration methods build labels on
 * it. getFileName and getDecodedFileName return the last path segment, and getMovieName cuts a
 * name before its first number.
 */
package ir.elvaren.elvaren.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static char[] FarsiNumeric =
            {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    private static String farsiNumericString = "۰۱۲۳۴۵۶۷۸۹";

    public static String generateFarsi(String englishString) {
        String farsi = "";
        String string = englishString.trim();
        // Input with a space keeps only its third word, so "Released in 2019" becomes "2019";
        // fewer than three words throws here, outside the try.
        if (string.contains(" ")) string = string.split(" ")[2];
        try {
            for (int i = 0, n = string.length(); i < n; i++) {
                // Character.isDigit accepts any Unicode digit, Persian ones included.
                if (Character.isDigit(string.charAt(i))) {
                    if (farsiNumericString.indexOf(string.charAt(i)) != -1) {
                        farsi += string.charAt(i);
                    } else {
                        // Maps ASCII digits by offset from '0', so "120" gives "۱۲۰"; other digit
                        // scripts fall outside the array and are caught below, returning the
                        // original input.
                        farsi += FarsiNumeric[string.charAt(i) - '0'];
                    }
                }
            }
            return farsi;
        } catch (Exception e) {
            return englishString;
        }
    }

    public static String generateDuration(String englishString) {
        return generateFarsi(englishString) + " دقیقه";
    }

    public static String generateDurationAndDate(String duration, String date) {
        return generateDuration(duration) + " • " + generateFarsi(date);

    }

    public static String getFileName(String filePath) {
        int startIndex = filePath.lastIndexOf('/');
        // With no slash lastIndexOf gives -1, and the whole string is returned.
        return filePath.substring(startIndex + 1);
    }

    /**
     * The file name of a stream URL as a download is saved under, with %20, %5B and %5D decoded.
     */
    public static String getDecodedFileName(String url) {
        // Only these three escapes are decoded, so "a%20b%5B1%5D.mp4" becomes "a b[1].mp4".
        return getFileName(url)
                .replaceAll("%20", " ")
                .replaceAll("%5B", "[")
                .replaceAll("%5D", "]");
    }

    public static String getMovieName(String fileName) {
        // Matches the first run of digits with optional brackets: "Film (2019).mp4" gives "Film "
        // with its trailing space, and a name that starts with digits gives "".
        Pattern pat = Pattern.compile("\\(?([0-9]+)\\)?");
        Matcher mat = pat.matcher(fileName);


        if (mat.find()) {
            return fileName.substring(0, mat.start());
        }
        return fileName;
    }
}
