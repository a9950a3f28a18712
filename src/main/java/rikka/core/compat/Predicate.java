package rikka.core.compat;

public interface Predicate<T> {
    boolean apply(T t);
}
