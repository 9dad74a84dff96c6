// Stands in for DataFixerUpper's MapCodec: decodes one field of a JSON object, or gives what an absent field gives.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Here orElse keeps the error of a present field; DataFixerUpper's orElse falls back to the value
 * whenever decoding fails.
 */
public record MapCodec<A>(String name, Codec<A> codec, Supplier<DataResult<A>> absent) {
	public DataResult<A> decode(JsonObject input) {
		if (!input.has(name)) { return absent.get(); }
		final DataResult<A> result = codec.parse(JsonOps.INSTANCE, input.get(name));
		return result.isError() ? DataResult.error(() -> name + ": " + result.message()) : result;
	}

	// A present field must still decode.
	public MapCodec<A> orElse(A value) { return new MapCodec<>(name, codec, () -> DataResult.success(value)); }

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }
}
