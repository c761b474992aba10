package bravitec.phalanxed;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Offers the words each command accepts for its first argument, keeping those that start with
 * what is typed. Branches on the registered command name, as EtSettingsCommand does.
 */
public final class EtCommandCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();

        List<String> options = switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "et_sound" -> List.of("bubble", "default");
            case "et_animation", "et_replant" -> List.of("on", "off");
            default -> List.of();
        };
        String typed = args[0].toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.startsWith(typed)).toList();
    }
}
