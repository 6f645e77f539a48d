/*
 * Carries what the compiles share, set once through the constructor; only the generated library
 * directory has a setter, so it can be filled in later.
 */
package flex.compiler;

import java.util.Map;

import macromedia.fonts.FontManager;

/**
 * Holds what the compiles of MXML documents share: source and library paths, fonts and the
 * namespace manifests.
 */
public class MxmlManager
{
    public String[] aspath;
    public String systemclasses;
    public String[] libpath;
    public String[] debuglibpath;
    public boolean preferSource;
    public boolean headlessServer;
    public FontManager fontManager;
    /**
     * The caller's map is stored by reference, so later changes to it are seen here.
     */
    public Map manifestMap;
    public boolean showOverrideWarnings;
    public boolean disableRegisterAllocation;
    /**
     * Stays null until setGeneratedLibDirectory is called, since the constructor does not set it.
     */
    public String generatedLibDirectory;

    public MxmlManager(String[] aspath, String systemclasses, String[] libpath, String[] debuglibpath,
                       boolean preferSource, boolean headlessServer, FontManager fm, Map manifestMap,
                       boolean showOverrideWarnings, boolean disableRegisterAllocation)
    {
        this.aspath = aspath;
        this.systemclasses = systemclasses;
        this.libpath = libpath;
        this.debuglibpath = debuglibpath;
        this.preferSource = preferSource;
        this.headlessServer = headlessServer;
        this.fontManager = fm;
        this.manifestMap = manifestMap;
        this.showOverrideWarnings = showOverrideWarnings;
        this.disableRegisterAllocation = disableRegisterAllocation;
    }

    public void setGeneratedLibDirectory(String dir)
    {
        generatedLibDirectory = dir;
    }
}
