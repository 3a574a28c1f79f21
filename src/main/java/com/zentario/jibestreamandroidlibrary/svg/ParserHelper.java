package com.zentario.jibestreamandroidlibrary.svg;

/**
 * Reads SVG path data. pos is the index of the next character to read.
 */
public class ParserHelper {
    private final String data;
    public int pos;

    public ParserHelper(String data, int pos) {
        this.data = data;
        this.pos = pos;
    }

    public void skipWhitespace() {
        while (pos < data.length() && Character.isWhitespace(data.charAt(pos))) {
            pos++;
        }
    }

    public void advance() {
        pos++;
    }

    /**
     * Parses the number at pos (sign, digits, decimals, exponent), then skips the whitespace and
     * one comma after it. Gives 0 when no number is there.
     */
    public float nextFloat() {
        skipWhitespace();
        int start = pos;

        if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
            pos++;
        }
        skipDigits();
        if (pos < data.length() && data.charAt(pos) == '.') {
            pos++;
            skipDigits();
        }
        if (pos < data.length() && (data.charAt(pos) == 'e' || data.charAt(pos) == 'E')) {
            int mark = pos++;
            if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
                pos++;
            }
            int digits = pos;
            skipDigits();
            if (pos == digits) {
                pos = mark;
            }
        }

        String number = data.substring(start, pos);
        skipWhitespace();
        if (pos < data.length() && data.charAt(pos) == ',') {
            pos++;
            skipWhitespace();
        }
        return number.isEmpty() ? 0 : Float.parseFloat(number);
    }

    private void skipDigits() {
        while (pos < data.length() && Character.isDigit(data.charAt(pos))) {
            pos++;
        }
    }
}
