package flex.services;

import flex.services.logging.Logger;

/**
 * The services of a compile without a configuration file: the logger alone.
 */
public class LicenseOnlyServiceImpl
{
    private String logLevel;

    public void init(String flexlib, String logLevel)
    {
        this.logLevel = logLevel;
    }

    public void start()
    {
        // After this start, ServiceFactory.getConfigurator returns null.
        ServiceFactory.setServices(null, new Logger(logLevel));
    }
}
