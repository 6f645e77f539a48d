/*
 * Prints the settings a compile would use and the components of each SWC on the library path. The
 * command line is parsed into options, which then set up the manager from their stage. Each
 * libpath entry is listed as a directory, and its .swc files are loaded one by one in sorted
 * order. Every SWC gets its own SwcLoader in component mode, and its components are printed with
 * the requirements and imports of their class types.
 */
import flex.compiler.reflect.Component;
import flex.compiler.swc.SwcLoader;
import flex.compiler.swc.SwcType;
import flex.tools.CmdLineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Does what a compiler's main does before it compiles: reads the command line and the
 * configuration, sets up the manager, and loads the component libraries of the libpath.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // When checkVersion returns true the program ends here, before any options are parsed.
        if (CmdLineOptions.checkVersion(args))
            return;

        CmdLineOptions options;
        try
        {
            // A bad command line surfaces as a RuntimeException; its message and the usage text
            // are printed, then the process exits with status 1.
            options = new CmdLineOptions(args, null, null);
        }
        catch (RuntimeException e)
        {
            System.out.println(e.getMessage());
            System.out.println("Usage: " + CmdLineOptions.usage);
            System.exit(1);
            // This return is never reached after System.exit, but it lets the compiler treat
            // options as definitely assigned below.
            return;
        }
        options.setupManager(options.stage, null);

        System.out.println("webroot:       " + options.webroot);
        System.out.println("flexlib:       " + options.flexlib);
        System.out.println("configuration: " + options.configuration);
        System.out.println("output:        " + options.outputFileName);
        System.out.println("debug:         " + options.stage.debug + ", optimize: " + options.stage.optimize);
        System.out.println("gateway:       " + options.stage.gatewayUrl);
        System.out.println("proxies:       " + options.stage.wsProxyUrl + ", " + options.stage.httpProxyUrl);
        System.out.println("libpath:       " + Arrays.asList(options.libpath));
        System.out.println("manifests:     " + options.manifestMap);

        for (int i = 0; i < options.libpath.length; i++)
        {
            // listFiles returns null for an entry that is not a directory or cannot be read, so
            // such entries are skipped.
            File[] swcs = new File(options.libpath[i]).listFiles();
            if (swcs == null)
                continue;
            // Sorting prints SWCs in pathname order, e.g. a.swc before b.swc, whatever order the
            // file system lists them in.
            Arrays.sort(swcs);
            for (int j = 0; j < swcs.length; j++)
            {
                // The suffix check is case-sensitive, so a file named X.SWC is skipped.
                if (swcs[j].getName().endsWith(".swc"))
                    printComponents(swcs[j]);
            }
        }
    }

    private static void printComponents(File swc) throws Exception
    {
        // A fresh loader per SWC keeps each library's symbol table and components apart; true
        // makes the catalog define components.
        SwcLoader loader = new SwcLoader(true);
        // A catalog that fails to load is reported, yet any components defined so far are still
        // printed.
        System.out.println("SWC " + swc + (loader.loadSwc(swc) ? "" : ": no readable catalog"));
        for (Iterator it = loader.getComponents().values().iterator(); it.hasNext();)
        {
            Component c = (Component) it.next();
            System.out.println("  " + c.getName() + ": class " + c.getClassName() + ", sprite " + c.getSpriteName());
            SwcType type = c.getType();
            // The type is null when the component has no class name or its class is not a SwcType
            // in the symbol table.
            if (type != null)
                System.out.println("    requires " + list(type.getRequirementIterator()) + ", imports " + list(type.getImportIterator()));
        }
    }

    /**
     * Drains the iterator into a list so its elements print in iteration order, e.g. [a, b]; the
     * iterator is exhausted afterwards.
     */
    private static List list(Iterator it)
    {
        List l = new ArrayList();
        while (it.hasNext())
            l.add(it.next());
        return l;
    }
}
