/*
 * Registers two identical command trees, under /immersiveballistic and /imball, each gated by the
 * same source check. Running the bare root prints two help lines. The reload subcommand rebuilds
 * the mod's data through ImmersiveBallistic.reloadAndRegenerate and reports start, success or
 * error back to the sender.
 */
package com.tacz.immersive_ballistic.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.tacz.immersive_ballistic.ImmersiveBallistic;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class ImmersiveBallisticCommand {

    private ImmersiveBallisticCommand() {
    }

    /**
     * Both roots come from the same builder, so a subcommand added in buildRootCommand appears
     * under both names at once.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(buildRootCommand("immersiveballistic"));
        dispatcher.register(buildRootCommand("imball"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildRootCommand(String rootName) {
        // The requires predicate sits on the root, so a source failing m_6761_(2) can use neither
        // the root nor the reload node beneath it.
        return Commands.m_82127_(rootName)
            .requires(source -> source.m_6761_(2))
            .executes(ImmersiveBallisticCommand::executeHelp)
            .then(Commands.m_82127_("reload").executes(ImmersiveBallisticCommand::executeReload));
    }

    private static int executeHelp(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237115_("command.immersive_ballistic.help.header"), false);
        source.m_288197_(() -> Component.m_237110_("command.immersive_ballistic.help.reload", "/immersiveballistic reload", "/imball reload"), false);
        return 1;
    }

    private static int executeReload(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        try {
            source.m_288197_(() -> Component.m_237115_("command.immersive_ballistic.reload.start"), true);
            // Any exception from the regeneration is caught, logged with its stack trace and sent
            // to the sender with its message, and the command then returns 0 instead of 1.
            ImmersiveBallistic.reloadAndRegenerate();
            source.m_288197_(() -> Component.m_237115_("command.immersive_ballistic.reload.success"), true);
            return 1;
        } catch (Exception e) {
            ImmersiveBallistic.LOGGER.error("Error al recargar y regenerar tags", e);
            source.m_81352_(Component.m_237110_("command.immersive_ballistic.reload.error", e.getMessage()));
            return 0;
        }
    }
}
