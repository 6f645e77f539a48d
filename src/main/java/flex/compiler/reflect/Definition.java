/*
 * Records one named symbol: its SWF tag, its location and timestamp, flags, a priority, and three
 * sets of names. The sets are LinkedHashSets, so each name is kept once and iterators return names
 * in the order they were first added. toString gives the bare name, so a collection of definitions
 * prints as their names. SymbolTable reads the priority to decide which definition of a name it
 * keeps.
 */
package flex.compiler.reflect;

import flex.compiler.swc.SwcLoader;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import macromedia.swf.Tag;

/**
 * A named symbol of a SWC: the SWF tag that defines it, where it came from, and the symbols it
 * requires (exported before it), imports and references.
 */
public class Definition
{
    private String name;
    private SwcLoader loader;
    private Tag tag;
    /**
     * Holds symbol names, not Definitions; adding a name twice keeps its first position.
     */
    private Set requirements = new LinkedHashSet();
    private Set references = new LinkedHashSet();
    private Set imports = new LinkedHashSet();
    private String location;
    /**
     * SwcLoader.load sets this to the modtime it is given for the file at location.
     */
    private long locationTime;
    private long version;
    private boolean implicit;
    private boolean internal;
    private boolean synthetic;
    // Decides which of two definitions of one name a SymbolTable keeps.
    private int priority;

    /**
     * The sets start empty, the tag and location start null, the flags start false and the
     * priority starts at 0.
     */
    public Definition(String name, SwcLoader loader)
    {
        this.name = name;
        this.loader = loader;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    public Tag getTag()
    {
        return tag;
    }

    public void setTag(Tag tag)
    {
        this.tag = tag;
    }

    public void addRequirement(String name)
    {
        requirements.add(name);
    }

    public Iterator getRequirementIterator()
    {
        // The iterator reads the live set, so adding a requirement while iterating throws
        // ConcurrentModificationException.
        return requirements.iterator();
    }

    public void addReference(String name)
    {
        references.add(name);
    }

    /**
     * Checks by exact name in the set, so it answers in constant time rather than by scanning.
     */
    public boolean hasReference(String name)
    {
        return references.contains(name);
    }

    public Iterator getReferenceIterator()
    {
        return references.iterator();
    }

    public void addImport(String name)
    {
        imports.add(name);
    }

    public Iterator getImportIterator()
    {
        return imports.iterator();
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public long getLocationTime()
    {
        return locationTime;
    }

    public void setLocationTime(long locationTime)
    {
        this.locationTime = locationTime;
    }

    public long getVersion()
    {
        return version;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

    public boolean isImplicit()
    {
        return implicit;
    }

    public void setImplicit(boolean implicit)
    {
        this.implicit = implicit;
    }

    public boolean isInternal()
    {
        return internal;
    }

    public void setInternal(boolean internal)
    {
        this.internal = internal;
    }

    public boolean isSynthetic()
    {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic)
    {
        this.synthetic = synthetic;
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * SymbolTable.define replaces a definition only for a strictly higher priority, while merge
     * also replaces one of equal priority.
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }
}
