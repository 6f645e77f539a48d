package flex.services.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One section of the configuration file. Each value is a child element named after its getter;
 * a list is the same element repeated. A section or value left out gives the getter's default.
 */
class ConfigurationSection
{
    private Element element;

    ConfigurationSection(Element element)
    {
        this.element = element;
    }

    List getList(String name)
    {
        List values = new ArrayList();
        // A missing section has a null element and gives an empty list, so every getter falls back
        // to its default.
        for (Node n = (element == null) ? null : element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Only direct children are matched. Text nodes, comments and deeper elements with the
            // same name are not seen.
            if (n instanceof Element && name.equals(n.getNodeName()))
                values.add(n);
        }
        return values;
    }

    String getString(String name)
    {
        List values = getList(name);
        // The first occurrence wins and later repeats are ignored. An element with no text gives
        // an empty string, not null.
        return values.isEmpty() ? null : ((Element) values.get(0)).getTextContent().trim();
    }

    String[] getStrings(String name)
    {
        List values = getList(name);
        String[] strings = new String[values.size()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = ((Element) values.get(i)).getTextContent().trim();
        return strings;
    }

    boolean getBoolean(String name, boolean defaultValue)
    {
        String value = getString(name);
        // Only "true", in any letter case, counts as true. Other text such as "yes" or "1" gives
        // false rather than the default.
        return (value == null) ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    /**
     * Repeated elements, each keyed by an attribute: the key maps to the element's text, or to a
     * LinkedList of the texts of all elements with that key when multiple is true.
     */
    Map getMap(String name, String keyAttribute, boolean multiple)
    {
        // The keys have no order. Within one key, the multiple lists keep document order.
        Map map = new HashMap();
        List values = getList(name);
        for (int i = 0; i < values.size(); i++)
        {
            Element e = (Element) values.get(i);
            String key = e.getAttribute(keyAttribute);
            String text = e.getTextContent().trim();
            if (!multiple)
                map.put(key, text);
            else
            {
                if (!map.containsKey(key))
                    map.put(key, new LinkedList());
                ((LinkedList) map.get(key)).add(text);
            }
        }
        return map;
    }
}
