// Stand-in for WorldEdit's LazyReference; the stand-ins only ever hold values already computed.
package com.sk89q.worldedit.util.concurrency;

public final class LazyReference<T> {
    private final T value;

    private LazyReference(T value) {
        this.value = value;
    }

    public static <T> LazyReference<T> computed(T value) {
        return new LazyReference<>(value);
    }

    public T getValue() {
        return value;
    }
}
