/*
 * Reads the compiler section: paths as repeated elements, single strings, and flags. The manifest
 * map is built once in the constructor, while every other getter reads the DOM again, so each call
 * returns a new array or string. Left-out paths give empty arrays and left-out strings give null.
 */
package flex.services.config;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * The compiler section; manifest-map elements carry their namespace in a uri attribute.
 */
public class MxmlCompilerConfiguration extends ConfigurationSection
{
    private Map manifestMap;

    MxmlCompilerConfiguration(Element element)
    {
        super(element);
        // With multiple set, each uri keeps all its manifest files in document order, e.g. two
        // manifest-map elements with uri a and texts f1 and f2 give a -> [f1, f2].
        manifestMap = getMap("manifest-map", "uri", true);
    }

    public String[] getActionscriptClasspath()
    {
        return getStrings("actionscript-classpath");
    }

    public String getSystemClasses()
    {
        return getString("system-classes");
    }

    public String[] getLibPath()
    {
        return getStrings("lib-path");
    }

    public String[] getDebugLibPath()
    {
        return getStrings("debug-lib-path");
    }

    public boolean isHeadlessServer()
    {
        return getBoolean("headless-server", false);
    }

    /**
     * @return the namespace uri to a LinkedList of its manifest files; the same map on every call
     */
    public Map getManifestMap()
    {
        return manifestMap;
    }

    public String getActionscriptFileEncoding()
    {
        return getString("actionscript-file-encoding");
    }

    public String getDebugSwfPassword()
    {
        return getString("debug-swf-password");
    }

    public boolean isAccessible()
    {
        return getBoolean("accessible", false);
    }

    public boolean isPreferSource()
    {
        return getBoolean("prefer-source", false);
    }

    /**
     * Optimizing stays on when the element is left out; only a present value other than true turns
     * it off.
     */
    public boolean isOptimize()
    {
        return getBoolean("optimize", true);
    }

    public boolean isOptimizeForSpeed()
    {
        return getBoolean("optimize-for-speed", false);
    }

    public boolean useMovieClipSprite()
    {
        return getBoolean("use-movie-clip-sprite", false);
    }
}
