package macromedia.fonts;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The font manager the compiler embeds fonts through: the first of the configured manager
 * classes that loads is used, with the configured properties and language ranges.
 */
public class FontManager
{
    public Map properties;
    public Map languageRanges;

    /**
     * @return an instance of the first class in managerClasses that loads and is a FontManager,
     *         or null when none does
     */
    public static FontManager create(List managerClasses, Map properties)
    {
        for (Iterator it = managerClasses.iterator(); it.hasNext();)
        {
            String className = (String) it.next();
            try
            {
                // Each class needs a public no-argument constructor. A class that fails to load,
                // construct or cast to FontManager is skipped.
                FontManager fm = (FontManager) Class.forName(className).newInstance();
                fm.properties = properties;
                return fm;
            }
            catch (Exception e)
            {
                // not usable, try the next one
            }
        }
        // Also the result for an empty list. Callers must handle null.
        return null;
    }

    public void setLanguageRange(Map ranges)
    {
        languageRanges = ranges;
    }
}
