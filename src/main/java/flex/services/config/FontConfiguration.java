package flex.services.config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The fonts section; properties and language-ranges elements carry their key in a name attribute.
 */
public class FontConfiguration extends ConfigurationSection
{
    public FontConfiguration()
    {
        // Without an element, the manager list and both maps come back empty.
        this(null);
    }

    FontConfiguration(Element element)
    {
        super(element);
    }

    /**
     * @return the class names of the font managers, in order of preference
     */
    public List getManagerClasses()
    {
        // Arrays.asList returns a fixed-size list, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(getStrings("manager-classes"));
    }

    public Map getProperties()
    {
        // When two elements share a name, the later text wins.
        return getMap("properties", "name", false);
    }

    public Map getLanguageRanges()
    {
        return getMap("language-ranges", "name", false);
    }
}
