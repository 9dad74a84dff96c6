// Stands in for Minecraft's Screen, which the game draws: its title key and the screen it returns to.
package net.minecraft.client.gui.screens;

/**
 * As a record, this compares by value, unlike Minecraft's Screen.
 */
public record Screen(String title, Screen parent) {}
