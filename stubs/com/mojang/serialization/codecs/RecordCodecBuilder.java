// Stands in for DataFixerUpper's RecordCodecBuilder: decodes a JSON object field by field into a record.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function8;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public record RecordCodecBuilder<O, F>(Function<JsonObject, DataResult<F>> decoder) {
	/**
	 * The getter is ignored, since nothing encodes; DataFixerUpper uses it to encode.
	 */
	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(codec::decode); }

	public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		final RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
		return (ops, input) -> input.isJsonObject() ? record.decoder.apply(input.getAsJsonObject()) : DataResult.error(() -> "Not an object: " + input);
	}

	private static <O> RecordCodecBuilder<O, O> build(Function<Object[], O> constructor, RecordCodecBuilder<O, ?>[] fields) {
		return new RecordCodecBuilder<>(input -> {
			final Object[] values = new Object[fields.length];
			for (int n = 0; n < fields.length; n++) {
				final DataResult<?> value = fields[n].decoder.apply(input);
				// This stops at the first failing field; DataFixerUpper decodes every field and
				// joins their errors.
				if (value.isError()) { return (DataResult<O>)value; }
				values[n] = value.getOrThrow();
			}
			return DataResult.success(constructor.apply(values));
		});
	}

	public record P<O, F>(Function<F, Function<Object[], O>> call, RecordCodecBuilder<O, ?>... fields) {
		public RecordCodecBuilder<O, O> apply(Instance<O> i, F f) { return build(call.apply(f), fields); }
	}

	/**
	 * Only groups of 2, 3, 6 and 8 fields exist, unlike DataFixerUpper's 1 to 16.
	 */
	public static final class Instance<O> {
		public <A, B> P<O, BiFunction<A, B, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
			return new P<>(f -> v -> f.apply((A)v[0], (B)v[1]), a, b);
		}

		public <A, B, C> P<O, Function3<A, B, C, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
			return new P<>(f -> v -> f.apply((A)v[0], (B)v[1], (C)v[2]), a, b, c);
		}

		public <A, B, C, D, E, G> P<O, Function6<A, B, C, D, E, G, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
			RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
			return new P<>(f -> v -> f.apply((A)v[0], (B)v[1], (C)v[2], (D)v[3], (E)v[4], (G)v[5]), a, b, c, d, e, g);
		}

		public <A, B, C, D, E, G, H, J> P<O, Function8<A, B, C, D, E, G, H, J, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
			RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h,
			RecordCodecBuilder<O, J> j) {
			return new P<>(f -> v -> f.apply((A)v[0], (B)v[1], (C)v[2], (D)v[3], (E)v[4], (G)v[5], (H)v[6], (J)v[7]), a, b, c, d, e, g, h, j);
		}
	}
}
