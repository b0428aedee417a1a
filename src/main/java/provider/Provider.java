package provider;

public interface Provider<T> {
    T get();
}
