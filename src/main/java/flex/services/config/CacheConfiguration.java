/*
 * Reads the cache section; cache-swos stays off unless the section sets it to true.
 */
package flex.services.config;

import org.w3c.dom.Element;

public class CacheConfiguration extends ConfigurationSection
{
    CacheConfiguration(Element element)
    {
        super(element);
    }

    public boolean cacheSwos()
    {
        return getBoolean("cache-swos", false);
    }
}
