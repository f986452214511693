/*
 * Joins every registered Library into one version string made of space-separated "name/version"
 * parts. The part built from the injected set is fixed at construction. getVersion then appends
 * the heart-beat libraries each time it is called, so libraries added there later still appear.
 */
package component;

import injection.Component;
import injection.ComponentContainer;
import injection.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoComponent implements VersionInfo {
    private final HeartBeatInfo heartBeatInfo;
    private final String versionString;

    /**
     * The set is read once here; later changes to it are not reflected in versionString.
     */
    VersionInfoComponent(Set<Library> set, HeartBeatInfo heartBeatInfo2) {
        this.versionString = buildVersionString(set);
        this.heartBeatInfo = heartBeatInfo2;
    }

    public static Component<VersionInfo> component() {
        return Component.builder(VersionInfo.class).add(Dependency.setOf(Library.class)).factory(componentContainer -> createComponent(componentContainer)).build();
    }

    private static VersionInfo createComponent(ComponentContainer componentContainer) {
        // HeartBeatInfo comes from its getInstance call, not from the container, so only the
        // Library set is declared as a dependency.
        return new VersionInfoComponent(componentContainer.setOf(Library.class), HeartBeatInfo.getInstance());
    }

    /** Joins the libraries as "name/version" entries separated by spaces. */
    private static String buildVersionString(Set<Library> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<Library> it = set.iterator();
        while (it.hasNext()) {
            Library next = it.next();
            sb.append(next.getName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getVersion() {
        // With no heart-beat libraries the cached string is returned as is; otherwise a space and
        // their joined entries are added.
        if (this.heartBeatInfo.getHeartBeatLibraries().isEmpty()) {
            return this.versionString;
        }
        return this.versionString + ' ' + buildVersionString(this.heartBeatInfo.getHeartBeatLibraries());
    }
}
