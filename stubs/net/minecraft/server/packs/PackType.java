// Stands in for Minecraft's PackType: the kind of pack whose resources reload.
package net.minecraft.server.packs;

/**
 * Minecraft also has SERVER_DATA; this stub has only CLIENT_RESOURCES.
 */
public enum PackType {
	CLIENT_RESOURCES
}
