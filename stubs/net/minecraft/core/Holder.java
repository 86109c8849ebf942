// Stand-in for Minecraft's Holder (the host): Forge's Holder is a Supplier of its value.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }
    }
}
