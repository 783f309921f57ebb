// Stand-in for Paper's API: the server console, which holds every permission and prints each message as plain text.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println(text);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    public List<String> messages() {
        return messages;
    }
}
