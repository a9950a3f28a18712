package rikka.core.compat;

public interface Function<T, R> {
    R apply(T t);
}
