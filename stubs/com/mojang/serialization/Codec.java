// Stands in for DataFixerUpper's Codec: decodes a value from a Gson JSON tree. Nothing encodes.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
	Codec<Boolean> BOOL = primitive(JsonPrimitive::isBoolean, JsonElement::getAsBoolean);
	Codec<Integer> INT = primitive(JsonPrimitive::isNumber, JsonElement::getAsInt);
	Codec<Float> FLOAT = primitive(JsonPrimitive::isNumber, JsonElement::getAsFloat);
	Codec<Double> DOUBLE = primitive(JsonPrimitive::isNumber, JsonElement::getAsDouble);

	/**
	 * ops is never read here. DataFixerUpper's parse reads any DynamicOps input through ops.
	 */
	DataResult<A> parse(JsonOps ops, JsonElement input);

	private static <P> Codec<P> primitive(Predicate<JsonPrimitive> kind, Function<JsonElement, P> value) {
		return (ops, input) -> input.isJsonPrimitive() && kind.test(input.getAsJsonPrimitive())
			? DataResult.success(value.apply(input)) : DataResult.error(() -> "Wrong type: " + input);
	}

	static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
		return (ops, input) -> {
			final DataResult<F> left = first.parse(ops, input);
			final DataResult<S> right = second.parse(ops, input);
			return !left.isError() ? left.map(Either::left) : right.isError() ? DataResult.error(() -> left.message() + "; or " + right.message()) : right.map(Either::right);
		};
	}

	default Codec<List<A>> listOf() { return listOf(0, Integer.MAX_VALUE); }

	default Codec<List<A>> listOf(int min, int max) {
		return (ops, input) -> {
			if (!input.isJsonArray()) { return DataResult.error(() -> "Not a list: " + input); }
			final int size = input.getAsJsonArray().size();
			if (size < min || size > max) { return DataResult.error(() -> "Expected " + min + " to " + max + " elements: " + input); }
			final List<A> list = new ArrayList<>();
			for (JsonElement element : input.getAsJsonArray()) {
				final DataResult<A> result = parse(ops, element);
				if (result.isError()) { return DataResult.error(result::message); }
				list.add(result.getOrThrow());
			}
			return DataResult.success(List.copyOf(list));
		};
	}

	default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this, () -> DataResult.error(() -> "No key " + name)); }

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		return new MapCodec<>(name, (ops, input) -> parse(ops, input).map(Optional::of), () -> DataResult.success(Optional.empty()));
	}
}
