package app.navi.bridge;

/**
 * Which of the engine's server addresses were accepted; requests can go out once all are set.
 */
public class GuidanceBuffer {
    public boolean adfLinkUrl;
    public boolean vicsUrl;
    public boolean guidanceDataUrl;
    public boolean illustUrl;
    public boolean dataVersionUrl;
    public boolean dataUrl;
    public boolean probeUrl;
    public boolean routeUrl;
    public boolean routeTrafficUrl;

    public boolean isReady() {
        return adfLinkUrl && vicsUrl && guidanceDataUrl && illustUrl && dataVersionUrl && dataUrl
                && probeUrl && routeUrl && routeTrafficUrl;
    }
}
