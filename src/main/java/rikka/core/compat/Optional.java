/*
 * A holder for one value that may be null. A single empty instance is shared for every null.
 * Factories wrap either a value or the result of a Callable whose exceptions are swallowed.
 * orElse, filter, map and ifNotNull act only when a value is present.
 */
package rikka.core.compat;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public class Optional<T> {

    /**
     * 空实例
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    /**
     * 具体的值
     */
    private final T value;

    public static <T> List<T> safeList(List<T> list) {
        // A null list becomes Collections.emptyList(), which cannot be modified; a non-null list
        // is returned as is.
        return Optional.of(list).orElse(Collections.emptyList());
    }

    private Optional(T value) {
        this.value = value;
    }


    /**
     * value为null时返回空实例
     */
    public static <T> Optional<T> of(T value) {
        return value != null ? new Optional<>(value) : empty();
    }

    /**
     * try catch 处理
     */
    public static <T> Optional<T> of(Callable<T> value) {
        T result = null;
        try {
            result = value.call();
        } catch (Exception ignored) {

        }
        // Any exception from call() leaves result null, so a failing Callable yields the empty
        // instance, just like one that returns null.
        return of(result);
    }

    /**
     * 返回空实例
     */
    public static <T> Optional<T> empty() {
        // One shared instance serves every type because it holds null and never hands out a T.
        @SuppressWarnings("unchecked")
        final Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    /**
     * value为null返回other
     * value不为null,返回value
     */
    public T orElse(T other) {
        return (value != null) ? value : other;
    }

    public T orElse(Callable<T> callable) {
        try {
            // The fallback is computed only when value is null; a null fallback or any exception
            // from call() ends up as a NullPointerException carrying the caught message.
            return value != null ? value : Objects.requireNonNull(callable.call());
        } catch (Exception e) {
            throw new NullPointerException(e.getMessage());
        }

    }

    public T get() {
        return value;
    }

    public void ifNotNull(Consumer<T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * 判断value是否是null
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * 过滤
     */
    public Optional<T> filter(Predicate<? super T> predicate) {
        if (value == null || !predicate.apply(value)) {
            return empty();
        } else {
            return this;
        }
    }

    /**
     * 映射
     */
    public <R> Optional<R> map(Function<? super T, R> mapping) {
        //判断this.value是否是null
        if (value == null) {
            return empty();
        } else {
            // Going through of() means a mapping that returns null yields the empty instance.
            return of(mapping.apply(value));
        }
    }
}
