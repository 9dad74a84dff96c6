// Stands in for DataFixerUpper's JsonOps: the JSON format.
package com.mojang.serialization;

/**
 * This has no operations, unlike DataFixerUpper's JsonOps; the codecs here read Gson trees
 * directly.
 */
public final class JsonOps {
	public static final JsonOps INSTANCE = new JsonOps();
}
