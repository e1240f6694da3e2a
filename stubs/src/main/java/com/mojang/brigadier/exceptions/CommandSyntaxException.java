// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) { super(message, null, false, false); this.input = input; this.cursor = cursor; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
    /** Message with the input up to the error, e.g. "Unknown command at position 4: foo <--[HERE]". */
    @Override public String getMessage() {
        String m = super.getMessage();
        if (input == null || cursor < 0) return m;
        int c = Math.min(cursor, input.length());
        return m + " at position " + c + ": " + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
