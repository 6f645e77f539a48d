package flex.services;

import flex.services.config.Configurator;
import flex.services.logging.Logger;

import java.io.File;

/**
 * The services of a compile with a configuration file: its configurator and the logger.
 */
public class ToolServiceImpl
{
    private String configuration;
    private String logLevel;

    public void init(String webroot, String flexlib, String configuration, String logLevel)
    {
        this.configuration = configuration;
        this.logLevel = logLevel;
    }

    public void start() throws Exception
    {
        // The file is parsed here rather than in init. If it is missing or malformed, start throws
        // and the earlier services stay in place.
        ServiceFactory.setServices(new Configurator(new File(configuration)), new Logger(logLevel));
    }
}
