// Stand-in of the host library brigadier (as used by Minecraft 1.21.1), not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.*;
import java.util.function.Function;

/**
 * Reads as the library's reader does, but lacks its copy constructor, skipWhitespace, expect,
 * readQuotedString, isQuotedStringStart, peek with an offset and the length and read-position
 * getters.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }

    private static BuiltInExceptions ex() { return CommandSyntaxException.BUILT_IN_EXCEPTIONS; }

    private <T> T readNumber(SimpleCommandExceptionType expected, DynamicCommandExceptionType invalid,
                             Function<String, T> parser) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw expected.createWithContext(this);
        try {
            return parser.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw invalid.createWithContext(this, number);
        }
    }

    public int readInt() throws CommandSyntaxException { return readNumber(ex().readerExpectedInt(), ex().readerInvalidInt(), Integer::parseInt); }
    public long readLong() throws CommandSyntaxException { return readNumber(ex().readerExpectedLong(), ex().readerInvalidLong(), Long::parseLong); }
    public double readDouble() throws CommandSyntaxException { return readNumber(ex().readerExpectedDouble(), ex().readerInvalidDouble(), Double::parseDouble); }
    public float readFloat() throws CommandSyntaxException { return readNumber(ex().readerExpectedFloat(), ex().readerInvalidFloat(), Float::parseFloat); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readUntil(read()) : readUnquotedString();
    }

    private String readUntil(char quote) throws CommandSyntaxException {
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == quote) return result.toString();
            if (c == '\\' && canRead()) {
                c = read();
                if (c != quote && c != '\\') {
                    cursor--;
                    throw ex().readerInvalidEscape().createWithContext(this, String.valueOf(c));
                }
            } else if (c == '\\') {
                break;
            }
            result.append(c);
        }
        throw ex().readerExpectedEndOfQuote().createWithContext(this);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.isEmpty()) throw ex().readerExpectedBool().createWithContext(this);
        if (value.equals("true") || value.equals("false")) return value.equals("true");
        cursor = start;
        throw ex().readerInvalidBool().createWithContext(this, value);
    }
}
