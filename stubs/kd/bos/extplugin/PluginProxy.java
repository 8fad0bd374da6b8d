// Stand-in for the host platform: an extension point; no extension is ever registered here.
package kd.bos.extplugin;

import java.util.function.Function;

public class PluginProxy<T> {
    private final T plugin;

    private PluginProxy(T plugin) {
        this.plugin = plugin;
    }

    public static <T> PluginProxy<T> create(T plugin, Class<T> type, String extPointName, Object filter) {
        // Ignores type, extPointName and filter; the platform looks up extensions registered for
        // the point.
        return new PluginProxy<>(plugin);
    }

    /** With no extension registered, applies fn to the default plugin. */
    public <R> R callReplaceIfPresent(Function<T, R> fn) {
        return fn.apply(plugin);
    }
}
