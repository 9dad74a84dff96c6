// Stands in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
	public static int floorDiv(int a, int b) { return Math.floorDiv(a, b); }

	public static float sqrt(float value) { return (float)Math.sqrt(value); }
}
