package net.minecraft.client.multiplayer;

/**
 * Stand-in for the connection to a world: the stand-in has no network, only its start and end.
 */
public class ClientPacketListener {
}
