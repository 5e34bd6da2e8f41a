// Stand-in for Create 6's Catnip library (net.createmod.catnip.config.ConfigBase): plain replacement for the stand-in host; only what the mod calls.
package net.createmod.catnip.config;

/** A config group; values hold their default until set. */
public abstract class ConfigBase {

    /** One config value. {@code T} names the backing spec value type, which the stand-in does not use. */
    public static class CValue<V, T> {
        private V value;

        public CValue(V defaultValue) {
            this.value = defaultValue;
        }

        public V get() {
            return value;
        }

        public void set(V value) {
            this.value = value;
        }
    }

    /** A boolean value. */
    public static class ConfigBool extends CValue<Boolean, Boolean> {
        public ConfigBool(boolean defaultValue) {
            super(defaultValue);
        }
    }

    protected ConfigBool b(boolean defaultValue) {
        return new ConfigBool(defaultValue);
    }
}
