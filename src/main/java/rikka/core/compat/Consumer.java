package rikka.core.compat;

public interface Consumer<T> {
    void accept(T t);
}
