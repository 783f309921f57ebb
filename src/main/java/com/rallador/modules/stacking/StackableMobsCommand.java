/*
 * Lists the configured stackable mob type names in pages of twelve and offers the page numbers as
 * tab completions. run checks permission first, works out the page count by ceiling division and
 * clamps the requested page into range. It then sends a header, that page's names joined with a
 * separator, and a footer with the next page only when there is more than one page. complete uses
 * the same page count, so the suggestions match the pages run accepts.
 */
package com.rallador.modules.stacking;

import com.rallador.RallaDorCommand;
import com.rallador.RallaDorPlugin;
import com.rallador.command.AbstractCommand;
import com.rallador.command.CommandException;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.command.CommandSender;

/**
 * {@code /<label>} lists the entity types that may stack, paged.
 */
public final class StackableMobsCommand extends AbstractCommand {

    public static final String PERMISSION = "rallador.stackablemobs";
    private static final int PAGE_SIZE = 12;

    private final StackingSettings settings;

    public StackableMobsCommand(RallaDorPlugin plugin, StackingSettings settings) {
        super(plugin);
        this.settings = settings;
    }

    @Override
    protected void run(CommandSender sender, String label, String[] args) throws CommandException {
        requireAnyPermission(sender, PERMISSION, RallaDorCommand.PERMISSION);
        List<String> names = settings.allowedTypeNames();
        if (names.isEmpty()) {
            plugin.messages().send(sender, "stacking.list-empty");
            return;
        }
        // Ceiling division: 25 names give (25 + 11) / 12 = 3 pages.
        int maxPage = Math.max(1, (names.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Out-of-range pages are clamped, so with 3 pages an argument of 7 shows page 3 and 0
        // shows page 1.
        int page = args.length > 0 ? Math.max(1, Math.min(parseInt(args[0]), maxPage)) : 1;
        // For page 3 of 25 names, from is 24 and to is 25, so the last page shows a single name.
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(names.size(), from + PAGE_SIZE);

        plugin.messages().send(sender, "stacking.list-header", Map.of(
                "page", String.valueOf(page),
                "max-page", String.valueOf(maxPage),
                "count", String.valueOf(names.size()),
                "max-stack", String.valueOf(settings.maxStackSize())));
        plugin.messages().send(sender, "stacking.list-entries", Map.of(
                "mobs", String.join("&7, &f", names.subList(from, to))));
        if (maxPage > 1) {
            plugin.messages().send(sender, "stacking.list-footer", Map.of(
                    "label", "/" + label,
                    "page", String.valueOf(page),
                    "max-page", String.valueOf(maxPage),
                    "next", String.valueOf(Math.min(maxPage, page + 1))));
        }
    }

    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        // Suggestions are offered only for the first argument and only to senders holding either
        // permission.
        if (args.length != 1
                || !(sender.hasPermission(PERMISSION) || sender.hasPermission(RallaDorCommand.PERMISSION))) {
            return List.of();
        }
        // With no names this still gives one page, because the max raises 0 to 1.
        int maxPage = Math.max(1, (settings.allowedTypeNames().size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return IntStream.rangeClosed(1, maxPage)
                .mapToObj(String::valueOf)
                .toList();
    }
}
