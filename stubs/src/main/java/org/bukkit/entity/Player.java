// Stand-in for Paper's API: a player, with permissions, locale, an inventory and the messages received as plain text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender, AnimalTamer {

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private Locale locale = Locale.US;
    private boolean op;
    private boolean sneaking;
    private BlockFace targetFace;

    public Player(Server server, String name, Location location) {
        // The offline-mode id: the same name always gets the same UUID, across restarts too.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean granted = permissions.get(node);
        return granted != null ? granted : server.getPluginManager().permissionDefault(node, op);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public Locale locale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Returns only the face set with setTargetBlockFace and ignores both arguments; Paper
     * ray-traces from the player's eyes up to maxDistance.
     */
    public BlockFace getTargetBlockFace(int maxDistance, FluidCollisionMode fluidMode) {
        return targetFace;
    }

    public void setTargetBlockFace(BlockFace face) {
        this.targetFace = face;
    }

    @Override
    public void sendMessage(Component message) {
        // Kept as plain text to be read back through messages(), so styles and colours are lost;
        // Paper sends the whole component to the client.
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        actionBars.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public List<String> messages() {
        return messages;
    }

    public List<String> actionBars() {
        return actionBars;
    }
}
