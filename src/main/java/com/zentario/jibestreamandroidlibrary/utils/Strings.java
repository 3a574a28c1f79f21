package com.zentario.jibestreamandroidlibrary.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Strings {
    /**
     * Creates a string of 8 random upper-case letters and digits
     *
     * @return The random string
     */
    public static String getRandString() {
        String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder result = new StringBuilder();
        Random r = new Random();

        while (result.length() < 8) {
            // nextFloat returns a value in [0,1), so the index stays within 0 to 35 of the
            // 36-character set.
            result.append(charset.charAt((int) (r.nextFloat() * charset.length())));
        }

        return result.toString();
    }

    /**
     * Determine if a string contains '.png' or '.jpg' or '.jpeg'
     *
     * @param link The string to search on
     * @return TRUE / FALSE based on whether or not the string contains '.png' or '.jpg' or '.jpeg'
     */
    public static boolean hasDotPNGrJPGrJPEG(String link) {
        if (link == null)
            return false;

        // A case-sensitive substring test anywhere in the string, so "a.PNG" gives false and
        // "x.png?y" gives true.
        return link.indexOf(".png") >= 0 || link.indexOf(".jpg") >= 0 || link.indexOf(".jpeg") >= 0;
    }

    public static boolean hasDotSVG(String link) {
        // Also a case-sensitive substring test.
        return link.indexOf(".svg") > -1;
    }

    public static boolean hasProtocol(String link) {
        if (link == null)
            return false;

        // Only these three lowercase schemes count.
        return link.startsWith("http://") || link.startsWith("https://") || link.startsWith("ftp://");
    }

    /**
     * Gets the source of a link
     *
     * @param link
     * @return the source of the link
     */
    public static String getHrefFromAnchor(String link) {
        // Group 2 is the text between the quotes, and the lazy match ends at the first quote of
        // either kind. Only the first href is returned; for example, href = "x.png" gives x.png.
        Pattern pattern = Pattern.compile("href *= *('|\")(.*?)('|\")");
        Matcher matcher = pattern.matcher(link);

        if (matcher.find())
            return matcher.group(2);
        else
            return null;
    }

    public String base64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on it.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos); //1 is the lowest 100 is the highest
        byte[] imageBytes = baos.toByteArray();
        // NO_WRAP produces a single line with no newline characters.
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }
}
