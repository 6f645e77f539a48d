package flex.services;

import flex.services.config.Configurator;
import flex.services.logging.Logger;

/**
 * Hands out the configurator and logger of the started services. Before any service has
 * started there is no configurator and the logger is at the info level.
 */
public class ServiceFactory
{
    private static Configurator configurator;
    private static Logger logger = new Logger("info");

    public static Configurator getConfigurator()
    {
        return configurator;
    }

    public static Logger getLogger()
    {
        return logger;
    }

    /**
     * Only code in flex.services can call this. Each start replaces both the configurator and the
     * logger.
     */
    static void setServices(Configurator c, Logger l)
    {
        configurator = c;
        logger = l;
    }
}
