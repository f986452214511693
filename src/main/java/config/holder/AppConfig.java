/*
 * Lazily created singleton holding a Config and a PlatformHandler. getInstance builds it through
 * the nested builder on the first call and returns that same object afterwards. The builder
 * creates a fresh Config when none is set and passes the handler through as it stands.
 */
package config.holder;

import platform.PlatformHandler;
import configuration.Config;

public final class AppConfig {
    private static AppConfig instance;
    private Config config;
    private PlatformHandler options;

    private AppConfig(Config config2, PlatformHandler options2) {
        this.config = config2;
        this.options = options2;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfigBuilder().build();
        }
        return instance;
    }

    public PlatformHandler getOptions() {
        return this.options;
    }

    public Config getConfig() {
        return this.config;
    }

    public static final class AppConfigBuilder {
        private Config config;
        private PlatformHandler options;

        /**
         * build relies on this, so the Config stored in AppConfig is never null.
         */
        private void ensureConfig() {
            if (this.config == null) {
                this.config = new Config();
            }
        }

        public AppConfig build() {
            ensureConfig();
            return new AppConfig(this.config, this.options);
        }
    }
}
