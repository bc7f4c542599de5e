// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse or dispatch error,
// pointing at a position of the input ("... at position N: <text><--[HERE]").
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        int at = Math.min(input.length(), cursor);
        return super.getMessage() + " at position " + at + ": " + (at > 10 ? "..." : "")
                + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
