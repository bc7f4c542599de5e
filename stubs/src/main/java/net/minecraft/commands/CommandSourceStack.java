// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (its permission level)
// and where its success and failure replies go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<Component> success;
    private final Consumer<Component> failure;

    public CommandSourceStack(int permissionLevel, Consumer<Component> success, Consumer<Component> failure) {
        this.permissionLevel = permissionLevel;
        this.success = success;
        this.failure = failure;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        success.accept(message.get());
    }

    public void m_81352_(Component message) {
        failure.accept(message);
    }
}
