// Stand-in of the host library brigadier (as used by Minecraft 1.21.1), not the real class.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * The exception types are instance fields, so each new BuiltInExceptions has its own type objects,
 * while the library keeps them static and shared; many library types, such as the double, long and
 * float bounds, literal and quote-start errors, are absent.
 */
public class BuiltInExceptions {
    private static SimpleCommandExceptionType s(String m) { return new SimpleCommandExceptionType(new LiteralMessage(m)); }
    private static DynamicCommandExceptionType d(String m) { return new DynamicCommandExceptionType(v -> new LiteralMessage(String.format(m, v))); }
    private static Dynamic2CommandExceptionType d2(String m) { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(m, b, a))); }

    private final SimpleCommandExceptionType expInt = s("Expected integer"), expLong = s("Expected long"),
        expDouble = s("Expected double"), expFloat = s("Expected float"), expBool = s("Expected bool"),
        unclosed = s("Unclosed quoted string"),
        unknownCommand = s("Unknown command"), unknownArgument = s("Incorrect argument for command"),
        separator = s("Expected whitespace to end one argument, but found trailing data");
    private final DynamicCommandExceptionType badInt = d("Invalid integer '%s'"), badLong = d("Invalid long '%s'"),
        badDouble = d("Invalid double '%s'"), badFloat = d("Invalid float '%s'"),
        badBool = d("Invalid bool, expected true or false but found '%s'"),
        badEscape = d("Invalid escape sequence '%s' in quoted string");
    private final Dynamic2CommandExceptionType tooLow = d2("Integer must not be less than %s, found %s"),
        tooHigh = d2("Integer must not be more than %s, found %s");

    public SimpleCommandExceptionType readerExpectedInt() { return expInt; }
    public DynamicCommandExceptionType readerInvalidInt() { return badInt; }
    public SimpleCommandExceptionType readerExpectedLong() { return expLong; }
    public DynamicCommandExceptionType readerInvalidLong() { return badLong; }
    public SimpleCommandExceptionType readerExpectedDouble() { return expDouble; }
    public DynamicCommandExceptionType readerInvalidDouble() { return badDouble; }
    public SimpleCommandExceptionType readerExpectedFloat() { return expFloat; }
    public DynamicCommandExceptionType readerInvalidFloat() { return badFloat; }
    public SimpleCommandExceptionType readerExpectedBool() { return expBool; }
    public DynamicCommandExceptionType readerInvalidBool() { return badBool; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return unclosed; }
    public DynamicCommandExceptionType readerInvalidEscape() { return badEscape; }
    public Dynamic2CommandExceptionType integerTooLow() { return tooLow; }
    public Dynamic2CommandExceptionType integerTooHigh() { return tooHigh; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return unknownCommand; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return unknownArgument; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return separator; }
}
