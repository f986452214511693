package configuration;

/**
 * The settings that config.holder.AppConfig holds (no file of the first commit held it). AppConfig
 * makes a default one when its builder is given none, and reads none of its members.
 */
public class Config {
}
