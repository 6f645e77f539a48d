package flex.server.j2ee.cache;

import flex.services.config.Configurator;

/**
 * Decides whether compiled output kept from an earlier compile may be reused. One checker is
 * current at a time.
 */
public class DependencyChecker
{
    private static DependencyChecker checker;

    public String flexDir;
    public boolean cacheSwos;

    /**
     * Makes the current checker; without a configurator nothing is cached.
     */
    public static DependencyChecker createChecker(String flexDir, Configurator config)
    {
        // Each call replaces the current checker. getChecker returns the latest one, or null
        // before the first call.
        checker = new DependencyChecker();
        checker.flexDir = flexDir;
        // A configurator without a cache section still gives false, because cacheSwos defaults to
        // off.
        checker.cacheSwos = (config != null) && config.getCacheConfiguration().cacheSwos();
        return checker;
    }

    public static DependencyChecker getChecker()
    {
        return checker;
    }
}
