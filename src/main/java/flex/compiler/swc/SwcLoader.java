package flex.compiler.swc;

import flex.compiler.reflect.Component;
import flex.compiler.reflect.Definition;
import flex.compiler.reflect.SymbolTable;
import flex.util.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import macromedia.swf.SwfDecoder;
import macromedia.swf.Tag;
import macromedia.util.FileUtils;

/**
 * Loads SWC component libraries into one symbol table.
 */
public class SwcLoader
{
    /**
     * One table serves every SWC this loader opens, so definitions from different SWCs compete by
     * name under SymbolTable.define.
     */
    private SymbolTable symbolTable = new SymbolTable();
    private NamespaceResolver namespaceResolver = new NamespaceResolver();
    private Map wildcardMap = new HashMap(); // package -> a class of that package
    /**
     * A LinkedHashMap keeps the definition order. A second component with the same name replaces
     * the value but keeps the first one's position.
     */
    private Map components = new LinkedHashMap(); // name -> Component
    private boolean componentLoader;

    /**
     * @param componentLoader true to define the components of each catalog
     */
    public SwcLoader(boolean componentLoader)
    {
        this.componentLoader = componentLoader;
    }

    /**
     * Opens a SWC, a zip file or a directory, and records what its catalog.xml lists.
     *
     * @return false when the SWC has no catalog.xml or it cannot be parsed
     */
    public boolean loadSwc(File swc) throws IOException
    {
        String path = FileUtils.canonicalPath(swc);
        if (!swc.isDirectory())
        {
            InputStream in = new FileInputStream(swc);
            return new Catalog(this, in, path, swc.lastModified(), false).parse();
        }

        // The catalog reads the files of a directory through the thread's resolver.
        PathResolver previous = PathResolver.getThreadLocalPathResolver();
        // The resolver is rooted at the SWC directory's canonical path.
        PathResolver.setThreadLocalPathResolver(new PathResolver(path));
        try
        {
            return new Catalog(this, null, path, swc.lastModified(), true).parse();
        }
        finally
        {
            // The previous resolver, even a null one, is restored even when parse throws.
            PathResolver.setThreadLocalPathResolver(previous);
        }
    }

    /**
     * Defines in into each name the SWF exports, with the tag of the character it names: a
     * __Packages.<class> name as a SwcType, any other as a Definition. The SWD, the SWF's debug
     * companion, is not read; the fourth argument is always null.
     *
     * @return false when the SWF cannot be read
     */
    public boolean load(InputStream swf, InputStream swd, SymbolTable into, Object reserved, String path, long modtime)
    {
        Map tags;
        try
        {
            tags = SwfDecoder.readExports(swf);
        }
        catch (IOException e)
        {
            // A SWF that cannot be read defines nothing at all in into.
            return false;
        }

        for (Iterator it = tags.keySet().iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            Definition d = name.startsWith(SwcType.PACKAGE_PREFIX) ? new SwcType(name, this) : new Definition(name, this);
            d.setTag((Tag) tags.get(name));
            d.setLocation(path);
            d.setLocationTime(modtime);
            // Definitions made here all have priority 0. A name already present in into at
            // priority 0 or higher keeps its existing definition.
            into.define(d);
        }
        return true;
    }

    public void error(String message)
    {
        // Errors and warnings go to standard error and do not stop loading.
        System.err.println("Error: " + message);
    }

    public void warning(String message)
    {
        System.err.println("Warning: " + message);
    }

    public SymbolTable getSymbolTable()
    {
        return symbolTable;
    }

    public NamespaceResolver getNamespaceResolver()
    {
        return namespaceResolver;
    }

    public boolean isComponentLoader()
    {
        return componentLoader;
    }

    public void defineComponent(Component component)
    {
        components.put(component.getName(), component);
    }

    /**
     * @return the defined components by name, in the order they were defined
     */
    public Map getComponents()
    {
        // This is the live map, not a copy, so components defined later show up in it.
        return components;
    }

    public Map getWildcardMap()
    {
        // This is the live map, not a copy.
        return wildcardMap;
    }
}
