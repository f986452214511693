package configuration;

/**
 * The settings that config.holder.AppConfig holds (written from its callers). AppConfig
 * makes a default one when its builder is given none, and reads none of its members.
 */
public class Config {
}
