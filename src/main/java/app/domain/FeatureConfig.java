package app.domain;

import app.nav.contract.NavIntentData;

/**
 * Whether the features that need a signed-in user (the my-car settings and picture) can be used:
 * the car is loaded with the user's sign-in, so they are on while the user is signed in.
 */
public class FeatureConfig {
    private final NavIntentData loginService;

    public FeatureConfig(NavIntentData loginService) {
        this.loginService = loginService;
    }

    public boolean isEnabled() {
        return loginService.isLoggedIn();
    }

    public boolean isSupported() {
        return isEnabled();
    }
}
