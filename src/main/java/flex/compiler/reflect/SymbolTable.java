package flex.compiler.reflect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Definitions by name.
 */
public class SymbolTable
{
    /**
     * The table holds one definition per name, and a HashMap gives its names no order.
     */
    private Map definitions = new HashMap();

    public Definition find(String name)
    {
        return (Definition) definitions.get(name);
    }

    public void clear()
    {
        definitions.clear();
    }

    /**
     * Keeps an existing definition of the same name unless d has a higher priority.
     */
    public void define(Definition d)
    {
        Definition old = find(d.getName());
        // On equal priorities the existing definition stays, so the first one defined wins.
        if (old == null || d.getPriority() > old.getPriority())
            definitions.put(d.getName(), d);
    }

    /**
     * Takes each definition of the other table in place of this one's, unless this one's has a
     * higher priority.
     */
    public void merge(SymbolTable other)
    {
        for (Iterator it = other.definitions.values().iterator(); it.hasNext();)
        {
            Definition d = (Definition) it.next();
            Definition old = find(d.getName());
            // This uses >= where define uses >. On a tie the other table's definition wins, so the
            // table merged in last takes the name.
            if (old == null || d.getPriority() >= old.getPriority())
                definitions.put(d.getName(), d);
        }
    }
}
