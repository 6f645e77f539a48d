package flex.compiler.swc;

import flex.compiler.reflect.Definition;
import flex.compiler.reflect.SymbolTable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class of a SWC, exported by its SWF as __Packages.<class name>, with the text of its
 * ActionScript 2 intrinsic class declaration and the source files it was built from.
 */
public class SwcType extends Definition
{
    public static final String PACKAGE_PREFIX = "__Packages.";

    /**
     * Matches import a.b.C; and captures a.b.C. A wildcard import such as import a.b.*; does not
     * match, because * is outside the character class.
     */
    private static final Pattern IMPORT = Pattern.compile("\\bimport\\s+([\\w$.]+)\\s*;");
    /**
     * Group 1 holds every clause after the class name, for example " extends a.B implements I, J".
     */
    private static final Pattern HEADER = Pattern.compile(
        "\\bintrinsic\\s+(?:dynamic\\s+)?(?:class|interface)\\s+[\\w$.]+((?:\\s+(?:extends|implements)\\s+[\\w$.]+(?:\\s*,\\s*[\\w$.]+)*)*)");

    private String intrinsics;
    private Map includes = new LinkedHashMap(); // path -> Long timestamp

    public SwcType(String name, SwcLoader loader)
    {
        super(name, loader);
    }

    public String getIntrinsics()
    {
        return intrinsics;
    }

    public void setIntrinsics(String intrinsics)
    {
        this.intrinsics = intrinsics;
    }

    public String getClassName()
    {
        // __Packages.demo.Button gives demo.Button.
        return getName().substring(PACKAGE_PREFIX.length());
    }

    public void addInclude(String path, Long timestamp)
    {
        includes.put(path, timestamp);
    }

    public Map getIncludes()
    {
        return includes;
    }

    /**
     * Reads the declaration's header: each class it extends and interface it implements that
     * symbols defines must be exported before this class, so it becomes a requirement. A name
     * without a package is resolved through the declaration's imports, else in this class's
     * own package.
     */
    public void parseIntrinsics(SymbolTable symbols)
    {
        Map imports = new HashMap();
        // setIntrinsics must run first, since matching on null intrinsics throws
        // NullPointerException.
        Matcher m = IMPORT.matcher(intrinsics);
        while (m.find())
        {
            String qualified = m.group(1);
            // Imports are keyed by simple name, so a later import with the same simple name
            // replaces an earlier one.
            imports.put(qualified.substring(qualified.lastIndexOf('.') + 1), qualified);
        }

        m = HEADER.matcher(intrinsics);
        // Text without an intrinsic class or interface header adds no requirements.
        if (!m.find())
            return;
        // The prefix keeps its trailing dot: demo.Button gives demo., and a class without a
        // package gives an empty prefix.
        String packagePrefix = getClassName().substring(0, getClassName().lastIndexOf('.') + 1);
        // " extends a.B implements I, J" becomes " , a.B , I, J", which splits into " ", " a.B ",
        // " I" and " J". The blank first piece is skipped below.
        String[] names = m.group(1).replaceAll("\\b(extends|implements)\\b", ",").split(",");
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i].trim();
            if (name.length() == 0)
                continue;
            if (name.indexOf('.') == -1)
                name = imports.containsKey(name) ? (String) imports.get(name) : packagePrefix + name;
            // Only classes already defined in symbols become requirements, in header order. A
            // repeated name is kept once.
            if (symbols.find(PACKAGE_PREFIX + name) != null)
                addRequirement(PACKAGE_PREFIX + name);
        }
    }
}
