// Stand-in for Brigadier's CommandContext: the source and input of a running command.
package com.mojang.brigadier.context;

import java.util.List;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final List<String> path;

    public CommandContext(S source, String input, List<String> path) { this.source = source; this.input = input; this.path = path; }
    public S getSource() { return source; }
    public String getInput() { return input; }
    /** The literals matched, in order. */
    public List<String> getPath() { return path; }
}
