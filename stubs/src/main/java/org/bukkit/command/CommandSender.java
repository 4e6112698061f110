// Stands in for the Bukkit API: whoever types a command; the console is one too.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    /** Messages are printed to the server's console with the receiver's name. */
    default void sendMessage(String message) {
        System.out.println(getName() + ": " + message);
    }
}
