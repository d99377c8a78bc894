// Stand-in for brigadier's CommandSyntaxException, thrown when a line matches no runnable command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
