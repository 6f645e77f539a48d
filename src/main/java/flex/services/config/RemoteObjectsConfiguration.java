package flex.services.config;

import org.w3c.dom.Element;

/**
 * The remote objects section; its gateway URLs follow the context-root rule of the proxies.
 */
public class RemoteObjectsConfiguration extends ConfigurationSection
{
    RemoteObjectsConfiguration(Element element)
    {
        super(element);
    }

    public String getGatewayUrl(String contextRoot)
    {
        // "{context.root}/gateway" with context root "/app" gives "/app/gateway". A missing
        // gateway-url gives null.
        return ProxyConfiguration.parseProxyURL(getString("gateway-url"), contextRoot);
    }

    public String getGatewayHttpsUrl(String contextRoot)
    {
        return ProxyConfiguration.parseProxyURL(getString("gateway-https-url"), contextRoot);
    }

    public boolean isAllowUrlOverride()
    {
        // Off unless allow-url-override is true.
        return getBoolean("allow-url-override", false);
    }
}
