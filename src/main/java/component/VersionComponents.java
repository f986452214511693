/*
 * Builds dependency-injection components that each add one Library entry, a name and version, to
 * the shared set of Library. The version is either a fixed string or one computed at creation from
 * the Context dependency, which is declared optional.
 */
package component;

import android.content.Context;

import injection.Component;
import injection.ComponentContainer;
import injection.Dependency;

public class VersionComponents {

    /**
     * Turns an input such as a Context into a version string for a Library entry.
     */
    public interface VersionExtractor<T> {
        String extract(T t);
    }

    public static Component<?> libraryComponent(String str, String str2) {
        return Component.intoSetBuilder(Library.class).factory(componentContainer -> Library.create(str, str2)).build();
    }

    public static Component<?> componentWithContext(String str, VersionExtractor<Context> versionExtractor) {
        return Component.intoSetBuilder(Library.class).add(Dependency.optional(Context.class)).factory(componentContainer -> extractVersion(str, versionExtractor, componentContainer)).build();
    }

    /**
     * The extractor runs lazily, when the container creates the component. It receives what the
     * container returns for Context and has to handle that value.
     */
    private static Library extractVersion(String str, VersionExtractor versionExtractor, ComponentContainer componentContainer) {
        return Library.create(str, versionExtractor.extract((Context) componentContainer.get(Context.class)));
    }
}
