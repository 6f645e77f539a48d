/*
 * Parses the configuration file into a DOM once and wraps the first element of each named section
 * under the root in its typed reader. A section that is left out becomes a reader over null, whose
 * getters return their defaults, so no getter here returns null. All readers are built in the
 * constructor and returned unchanged by every getter. A file that cannot be parsed makes the
 * constructor throw.
 */
package flex.services.config;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The configuration file: one element per section under the root element.
 */
public class Configurator
{
    private ConfigurationSection root;
    private MxmlCompilerConfiguration compiler;
    private DebuggingConfiguration debugging;
    private CacheConfiguration cache;
    private FontConfiguration fonts;
    private RemoteObjectsConfiguration remoteObjects;
    private ProxyConfiguration webServiceProxy;
    private ProxyConfiguration httpServiceProxy;

    public Configurator(File file) throws Exception
    {
        // Wraps the root element itself so that section can search its direct children by name.
        root = new ConfigurationSection(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
        // These readers must be built after root is assigned, because section reads root.
        compiler = new MxmlCompilerConfiguration(section("compiler"));
        debugging = new DebuggingConfiguration(section("debugging"));
        cache = new CacheConfiguration(section("cache"));
        fonts = new FontConfiguration(section("fonts"));
        remoteObjects = new RemoteObjectsConfiguration(section("remote-objects"));
        webServiceProxy = new ProxyConfiguration(section("web-service-proxy"));
        httpServiceProxy = new ProxyConfiguration(section("http-service-proxy"));
    }

    /**
     * Only direct children of the root count, and when a section repeats only the first is used,
     * e.g. a second cache element is ignored.
     */
    private Element section(String name)
    {
        List sections = root.getList(name);
        return sections.isEmpty() ? null : (Element) sections.get(0);
    }

    public MxmlCompilerConfiguration getMxmlCompilerConfiguration()
    {
        return compiler;
    }

    public DebuggingConfiguration getDebuggingConfiguration()
    {
        return debugging;
    }

    public CacheConfiguration getCacheConfiguration()
    {
        return cache;
    }

    public FontConfiguration getFontConfiguration()
    {
        return fonts;
    }

    public RemoteObjectsConfiguration getRemoteObjectsConfiguration()
    {
        return remoteObjects;
    }

    public ProxyConfiguration getWebServiceProxyConfiguration()
    {
        return webServiceProxy;
    }

    public ProxyConfiguration getHttpServiceProxyConfiguration()
    {
        return httpServiceProxy;
    }
}
