package flex.services.config;

import org.w3c.dom.Element;

/**
 * A service proxy section. Its URLs may hold {context.root}, filled in by parseProxyURL.
 */
public class ProxyConfiguration extends ConfigurationSection
{
    public static final String CONTEXT_ROOT = "{context.root}";

    ProxyConfiguration(Element element)
    {
        super(element);
    }

    /**
     * @return url with the context root in place of {context.root}, which is dropped when the
     *         context root is null; null for a null url
     */
    public static String parseProxyURL(String url, String contextRoot)
    {
        if (url == null)
            return null;
        // Every occurrence is replaced. "{context.root}/proxy" with context root "/app" gives
        // "/app/proxy", and with a null context root gives "/proxy".
        return url.replace(CONTEXT_ROOT, (contextRoot == null) ? "" : contextRoot);
    }

    public String getUrl()
    {
        // The URL is returned as written, with {context.root} still in it. Pass it through
        // parseProxyURL before use.
        return getString("url");
    }

    public String getHttpsUrl()
    {
        return getString("https-url");
    }

    public boolean isAllowUrlOverride()
    {
        return getBoolean("allow-url-override", false);
    }
}
