package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the player in a world: chat lines sent to it are printed and kept.
 */
public class LocalPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    public final List<String> chat = new CopyOnWriteArrayList<>();

    public void sendSystemMessage(Component message) {
        String line = message.getString();
        this.chat.add(line);
        System.out.println("[CHAT] " + line);
    }
}
