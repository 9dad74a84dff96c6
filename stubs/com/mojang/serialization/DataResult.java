// Stands in for DataFixerUpper's DataResult: a decoded value, or why decoding failed.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public record DataResult<R>(R value, String message) {
	public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

	/**
	 * The message is built at once here; DataFixerUpper keeps the supplier until it is read.
	 */
	public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

	public boolean isError() { return message != null; }

	public <U> DataResult<U> map(Function<? super R, ? extends U> function) { return new DataResult<>(isError() ? null : function.apply(value), message); }

	public R getOrThrow() {
		if (isError()) { throw new IllegalStateException(message); }
		return value;
	}
}
