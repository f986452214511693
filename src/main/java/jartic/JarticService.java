package jartic;

import app.domain.DomainRegistry;

/**
 * The map's JARTIC (road traffic information) service, which MapCommonState.vicsInit builds over
 * the app's domain registry (its place API holds the JARTIC condition endpoint). Written from that
 * caller: nothing else of it is called.
 */
public class JarticService {
    private final DomainRegistry registry;

    public JarticService(DomainRegistry registry) {
        this.registry = registry;
    }
}
