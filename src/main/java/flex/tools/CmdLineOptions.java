/*
 * Turns a compiler tool's command line into resolved settings. getArguments must run first: it
 * fills savedArgs with raw option values and checks the file count. parseArguments then works out
 * flexlib, webroot and the configuration file, starts a tool or license-only service, and fills
 * the public fields and the shared Stage from the configuration or from flexlib-based defaults.
 * Command-line values are applied after that, so they take precedence. setupManager later builds
 * an MxmlManager from those fields. The static helpers findWebRoot and checkVersion work without
 * an instance.
 */
package flex.tools;

import flex.compiler.MxmlManager;
import flex.compiler.Stage;
import flex.server.j2ee.cache.DependencyChecker;
import flex.services.LicenseOnlyServiceImpl;
import flex.services.ServiceFactory;
import flex.services.ToolServiceImpl;
import flex.services.VersionInfo;
import flex.services.config.Configurator;
import flex.services.config.FontConfiguration;
import flex.services.config.MxmlCompilerConfiguration;
import flex.services.config.ProxyConfiguration;
import flex.services.config.RemoteObjectsConfiguration;
import flex.util.ChainedRuntimeException;
import flex.util.PathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import macromedia.fonts.FontManager;
import macromedia.util.Assert;
import macromedia.util.FileUtils;
import macromedia.util.StringUtils;
import macromedia.util.Trace;

public class CmdLineOptions
{
    /**
     * Filled from the configuration by setupStage, then overlaid with command-line values in
     * parseArguments.
     */
    public Stage stage = new Stage();
    public FontConfiguration fontConfig;
    public boolean batch = false;
    
    public String webroot;
    public String[] aspath = new String[0]; 
    public String encoding;
    public String systemclasses;
    public boolean headlessServer = false;
    public String outputFileName;
    /**
     * Non-option arguments in the order given. Null when none were given, which can only get past
     * getArguments when checkFileCount is set and no minimum applies.
     */
    public ArrayList files;
    /**
     * Raw parse results keyed by the option constants below. Values are Boolean, String, String[]
     * for the library paths, ArrayList for files and LinkedList for namespaces. It is rebuilt on
     * every getArguments call.
     */
    private HashMap savedArgs;
    public String configuration;
    public String flexlib;
    /**
     * Maps a namespace URI to a LinkedList of manifest paths. The configuration may supply it, and
     * -namespace entries are appended to it.
     */
    public Map manifestMap;
    /**
     * Option strings that take no value. They are matched exactly and case-sensitively, and only
     * for dash arguments that no built-in option claimed.
     */
    private Set customFlags;
    /**
     * Option strings that consume the following argument as their value.
     */
    private Set customArgs;

    public HashMap savedCustomFlags = new HashMap(); // user specified flags
    public HashMap savedCustomArgs = new HashMap(); // user specified arguments

    public boolean checkFileCount = false; // true if we are to check min/max file counts
    /**
     * A value of -1 disables that bound in getArguments.
     */
    public int minFiles = -1;  // minimum required file arguments
    public int maxFiles = -1;  // maximum required file arguments

    /**
     * Replaced from the debugging configuration only when a configuration file is used. It is
     * passed on to MxmlManager.
     */
    private boolean showOverrideWarnings = true;
    
    /**
     * Null until parseArguments sets it from the configuration or from flexlib. -libpath overrides
     * both.
     */
    public String[] libpath = null;
    public String[] debuglibpath = null;
    
    /**
     * Set only by -genlibdir; setupManager hands it to the MxmlManager when non-null.
     */
    public String genlibdir = null;    
    
    /**
     * Must be set before getArguments. When false, -batch is not recognised, so it throws as an
     * unknown argument unless it is a custom option, and the output file is always taken.
     */
    private boolean useBatch = true;

    /**
     * Read once at class load. When no -flexlib is given, parseArguments uses it to default
     * flexlib to its lib subdirectory.
     */
    public static final String applicationHome = System.getProperty("application.home");

    /**
     * These are savedArgs keys, not option spellings. Most match the option without its dash, but
     * OPTIMIZE is set by -O and -O0, and OUTPUTFILE by -o.
     */
    private static final String DEBUG = "g";
    private static final String PROXYURL = "proxyurl";
    private static final String PROXYHTTPSURL = "proxyhttpsurl";
    private static final String PROXYALLOWURLOVERRIDE = "proxyallowurloverride";
    private static final String GATEWAYURL = "gatewayurl";
    private static final String GATEWAYHTTPSURL = "gatewayhttpsurl";
    private static final String REMOTEALLOWURLOVERRIDE = "remoteallowurloverride";
    private static final String CAPTUREPORT = "captureport";
    private static final String PROFILE = "profile";
    private static final String OPTIMIZE = "optimize";
    private static final String NOREGISTERS = "noregisters";
    private static final String ASPATH = "aspath";
    private static final String ENCODING = "encoding";
    private static final String BATCH = "batch";
    private static final String WEBROOT = "webroot";
    private static final String CONTEXTROOT = "contextroot";    
    private static final String GLOBALCSSURL = "globalcssurl";
    private static final String LIBPATH = "libpath";
    private static final String DEBUGLIBPATH = "debuglibpath";
    private static final String SYSTEMCLASSES = "systemclasses";
    private static final String HEADLESS = "headless";
    private static final String OUTPUTFILE = "outputfile";
    private static final String REPORT = "report";
    private static final String LOGLEVEL = "loglevel";
    private static final String GENLIBDIR = "genlibdir";

    private static final String DEFAULT_LOGLEVEL = "info";
    private static final String CONFIGURATION = "configuration";
    private static final String FLEXLIB = "flexlib";
    /**
     * Key for the ArrayList of file arguments.
     */
    private static final String FILES = "files";
    /**
     * Key for the LinkedList of "uri<-->manifest" strings built by -namespace.
     */
    private static final String NAMESPACE = "namespace";    
        
    /**
     * Text for callers to print. Nothing here reads it when parsing, so a new option has to be
     * added to it by hand.
     */
    public static String usage = "[-version]" +
        " [-configuration path] [-flexlib path]" +
        " [-libpath path] [-systemclasses path]" + 
        " [-g] [-O0] [-profile]" +
        " [-o path] [-headless]" + 
        " [-contextroot root]" +
        " [-proxyurl url] [-proxyhttpsurl url] [-proxyallowurloverride]" +
        " [-gatewayurl url] [-gatewayhttpsurl url] [-remoteallowurloverride]" +
        " [-webroot directory] [-aspath path] [-genlibdir dir]" +
        " [-encoding file_encoding]" +
        " [-namespace uri manifestfile]" +
        " [-report] [-loglevel error|warn|info|debug]";
        
        
    /**
     * Leaves savedArgs null and checkFileCount false. Callers must call getArguments before
     * parseArguments, and at least one file will then be required.
     */
    public CmdLineOptions() {}
    
    /**
     * Passing -1 for both bounds turns on checkFileCount with no limits, so zero files is accepted
     * here but not through the no-argument constructor.
     */
    public CmdLineOptions(String[] args, Set customFlags, Set customArgs)
    {
        this(args, customFlags, customArgs, -1, -1);
    }
    
    /**
     * The custom sets and file-count bounds are stored before getArguments, because parsing
     * consults them. useBatch keeps its default of true on this path.
     */
    public CmdLineOptions(String[] args, Set customFlags, Set customArgs, int min, int max)
    {
        checkFileCount = true;
        minFiles = min;
        maxFiles = max;      
        
        setCustom(customFlags, customArgs);
        getArguments(args);
        parseArguments();
    }
    
    public void setCustom(Set customFlags, Set customArgs)
    {
        this.customFlags = customFlags;
        this.customArgs = customArgs;
    }
    
    /**
     * Only affects parsing if called before getArguments.
     */
    public void setUseBatch(boolean b)
    {
        useBatch = b;
    }
    
    /**
     * Resolves settings in a fixed order: flexlib, webroot, context root, path resolver,
     * configuration, then services. Throws IllegalArgumentException when neither -flexlib nor
     * application.home is available, and ChainedRuntimeException when a service fails to start.
     */
    public void parseArguments()
    {
        Configurator configurator;

        // getArguments has already limited this to error, warn, info or debug.
        String logLevel = DEFAULT_LOGLEVEL;
         if (savedArgs.get(LOGLEVEL) != null)
             logLevel = (String) savedArgs.get(LOGLEVEL);

        // True only when flexlib came from application.home; this choice decides where the webroot
        // search starts.
        boolean defaultFlexLib = false;
        
        if (savedArgs.get(FLEXLIB) != null)
        {
            flexlib = (String) savedArgs.get(FLEXLIB);
        }
        else
        {
            if (applicationHome != null)
            {
                // For example, application.home=/opt/flex gives flexlib /opt/flex/lib on a Unix
                // system.
                flexlib = applicationHome + File.separator + "lib";
                defaultFlexLib = true;
                System.out.println("No flexlib specified - assuming default of " + flexlib);
            }
            else
            {
                throw new IllegalArgumentException("-flexlib must be set");
            }
        }

        if (flexlib != null)
        { 
            PathResolver.setFlexDir(flexlib);

        }
        
        files = (ArrayList)savedArgs.get(FILES);
        
        // Webroot comes from -webroot if given. Otherwise an explicit flexlib seeds the search;
        // with flexlib /srv/app/WEB-INF/flex the walk starts at /srv/app/WEB-INF, finds
        // /srv/app/WEB-INF/web.xml one level up, and returns /srv/app. Failing that, the first
        // file seeds it, then "." is used.
        if (savedArgs.get(WEBROOT) != null)
        {
            webroot = (String) savedArgs.get(WEBROOT);
        }
        else if(!defaultFlexLib)
        {
            webroot = findWebRoot(new File(flexlib), null);
        }
        else if (files != null && files.size() > 0)
        {
            webroot = findWebRoot(new File((String) files.iterator().next()), null);
        }
        else
            webroot = ".";
            
        String contextRoot = (String)savedArgs.get(CONTEXTROOT);
        // Trimmed and given a leading slash, so "app" becomes "/app" and an empty value stays
        // empty. It must reach the stage before setupStage, which builds gateway and proxy URLs
        // from it.
        if (contextRoot != null)
        {
            contextRoot = contextRoot.trim();
            if (contextRoot.length() > 0 && !contextRoot.startsWith("/"))
                contextRoot = "/" + contextRoot;

            stage.contextRoot = contextRoot;
        }

        Assert.testAssertion(flexlib != null && webroot != null);
        
        // The resolver is thread-local, so it covers only the calling thread; setupManager
        // installs one again for whichever thread calls it.
        PathResolver pathResolver = new PathResolver(webroot);
        PathResolver.setThreadLocalPathResolver(pathResolver);

        // Without -configuration, flex-config.xml in the flex read path is used if it exists;
        // otherwise the license-only branch below runs.
        configuration = (String) savedArgs.get(CONFIGURATION);
        
        if (configuration == null)
        {
            File conf = new File(pathResolver.getFlexReadPath() + File.separator + "flex-config.xml");
            
            if  (conf.exists())
                configuration = conf.toString();
        }

        if (configuration != null)
        {
            try
            {
                try
                {
                    // first try and use OEM licensing/config/core services if they exist
                    ToolServiceImpl si = (ToolServiceImpl)Class.forName ("flex.oem.OEMToolServiceImpl").newInstance();
                    si.init(webroot, flexlib, configuration, logLevel);
                    si.start();
                }
                catch (ClassNotFoundException cnfe)
                {
                    // not there, just do the defaults
                    ToolServiceImpl si = new ToolServiceImpl();
                    si.init(webroot, flexlib, configuration, logLevel);
                    si.start();                    
                }
            }
            catch (Exception e)
            {
                throw new ChainedRuntimeException("Error with configuration file or starting services.", e);
            }
            
            // Fetched after the service has been initialised with the configuration path.
            configurator = ServiceFactory.getConfigurator();
            
            // Runs before the command-line overlay below, so flags such as -g or -gatewayurl
            // replace what the configuration set.
            setupStage(stage);
            
            MxmlCompilerConfiguration cc = configurator.getMxmlCompilerConfiguration();
           
            // Only fills aspath while it is still empty; -aspath, applied later, replaces it
            // either way.
            if (aspath.length == 0)
                aspath = cc.getActionscriptClasspath();
            
            if (systemclasses == null)
                systemclasses = cc.getSystemClasses();

            showOverrideWarnings = configurator.getDebuggingConfiguration().showOverrideWarnings();
                        
            // Taken from the configuration unconditionally; -libpath and -debuglibpath are applied
            // later.
            libpath = cc.getLibPath();
            debuglibpath = cc.getDebugLibPath();
            
            fontConfig = configurator.getFontConfiguration();
            
            headlessServer = cc.isHeadlessServer();
            
            manifestMap = cc.getManifestMap();
            
            encoding = cc.getActionscriptFileEncoding();
            // Both fields receive the configured encoding; -encoding later replaces both.
            stage.encoding = encoding; // $$$$ we should not save both
        }
        else
        {
            if (flexlib == null)
                throw new IllegalArgumentException("-flexlib or -configuration must be specified.");

            // Uses the same load-by-name-then-fallback pattern as the tool service, but with a
            // license-only service initialised from flexlib alone.
            try
            {
                LicenseOnlyServiceImpl si = null;
                try
                {
                    si = (LicenseOnlyServiceImpl)Class.forName("flex.oem.OEMLicenseOnlyServiceImpl").newInstance();
                    si.init(flexlib, logLevel);
                    si.start();
                }
                catch (ClassNotFoundException cnfe)
                {
                    LicenseOnlyServiceImpl los = new LicenseOnlyServiceImpl();
                    los.init(flexlib, logLevel);
                    los.start();
                }
            }
            catch (Exception e)
            {
                throw new ChainedRuntimeException("Error: could not setup license service.", e);
            }

            // Defaults derive from flexlib; /opt/flex/lib gives /opt/flex/lib/frameworks,
            // frameworks_debug and system_classes. manifestMap stays null here and is filled
            // further down.
            libpath = new String [] { flexlib + File.separator + "frameworks" };
            debuglibpath = new String [] {flexlib + File.separator + "frameworks_debug" };

            systemclasses = flexlib + File.separator + "system_classes";

            // A default font configuration, so setupManager can always build its FontManager call
            // from it.
            fontConfig = new FontConfiguration();
        }

        // -g forces optimize off, but the OPTIMIZE check runs later, so "-g -O" ends with debug on
        // and optimize on.
        if (savedArgs.get(DEBUG) != null)
        {
            stage.debug = true;
            stage.optimize = false;
        }

        // A single proxy URL applies to both the web-service and the HTTP-service proxy.
        if (savedArgs.get(PROXYURL) != null)
        {
            stage.wsProxyUrl = (String) savedArgs.get(PROXYURL);
            stage.httpProxyUrl = (String) savedArgs.get(PROXYURL);
        }

        if (savedArgs.get(PROXYHTTPSURL) != null)
        {
            stage.wsProxyHttpsUrl = (String) savedArgs.get(PROXYHTTPSURL);
            stage.httpProxyHttpsUrl = (String) savedArgs.get(PROXYHTTPSURL);
        }

        if (savedArgs.get(PROXYALLOWURLOVERRIDE) != null)
        {
            stage.wsAllowUrlOverride = true;
            stage.httpAllowUrlOverride = true;
        }

        if (savedArgs.get(GATEWAYURL) != null)
        {
            stage.gatewayUrl = (String) savedArgs.get(GATEWAYURL);
        }

        if (savedArgs.get(GATEWAYHTTPSURL) != null)
        {
            stage.gatewayHttpsUrl = (String) savedArgs.get(GATEWAYHTTPSURL);
        }

        if (savedArgs.containsKey(CAPTUREPORT))
        {
            stage.setNetworkCapturePort((String)savedArgs.get(CAPTUREPORT));
        }
        
        if (savedArgs.get(REMOTEALLOWURLOVERRIDE) != null)
        {
            stage.remoteAllowUrlOverride = true;
        }
        
        if (savedArgs.get(PROFILE) != null)
        {
            stage.profile = true;
            stage.optimize = false;
        }
        
        if (savedArgs.get(OPTIMIZE) != null)
        {
            // -O stores TRUE and -O0 stores FALSE under the same key, so the last of them on the
            // command line wins.
            stage.optimize = ((Boolean) savedArgs.get(OPTIMIZE)).booleanValue();
        }

        if (savedArgs.get(NOREGISTERS) != null)
        {
            stage.disableRegisterAllocation = ((Boolean) savedArgs.get(NOREGISTERS)).booleanValue();
        }
            
        if (savedArgs.get(REPORT) != null)
        {
            stage.createCompileReport = true;
        }

        if (savedArgs.get(ASPATH) != null)
        {
            // Split on the platform path separator, for example ":" on Unix.
            aspath = StringUtils.split((String) savedArgs.get(ASPATH), File.pathSeparator);
        }

        if (savedArgs.get(ENCODING) != null)
        {
            encoding = (String)savedArgs.get(ENCODING);
            stage.encoding = encoding; // $$$$ we should not have both
        }
        
        if (useBatch)
        {        
            if (savedArgs.get(BATCH) != null)
                batch = true;
        }

        if (savedArgs.get(GLOBALCSSURL) != null)
        {
            stage.globalCssUrl = (String) savedArgs.get(GLOBALCSSURL);
        }

        if (savedArgs.get(LIBPATH) != null)
        {
            // Already split into a String[] by getArguments.
            libpath = (String[]) savedArgs.get(LIBPATH);
        }
        
        if (savedArgs.get(DEBUGLIBPATH) != null)
        {
            debuglibpath = (String[]) savedArgs.get(DEBUGLIBPATH);
        }
        
        if (savedArgs.get(SYSTEMCLASSES) != null)
        {
            systemclasses = (String) savedArgs.get(SYSTEMCLASSES);
        }

        if (savedArgs.get(HEADLESS) != null)
        {
            headlessServer = true;
        }
        
        // Null on the license-only branch, or when the configuration supplied no map.
        if (manifestMap == null) // if stuff was not set in config file, set a default
        	manifestMap = new HashMap();
        
        if (savedArgs.get(GENLIBDIR) != null)
        {
            genlibdir = (String) savedArgs.get(GENLIBDIR);
        }

        // Command line namespaces are appended to the manifest lists
        if (savedArgs.get(NAMESPACE) != null)
        {
            // Each entry is split back into its URI (s[0]) and manifest path (s[1]) and added to
            // that URI's list, which is created if absent. Two -namespace options with the same
            // URI give one list holding both manifests. Lists already in the map must be
            // LinkedLists for the cast to succeed.
            LinkedList manifests = (LinkedList)savedArgs.get(NAMESPACE);
   
        	for (Iterator it = manifests.iterator(); it.hasNext();)
        	{
             	String [] s = StringUtils.split((String)it.next(), "<-->");
             	
             	LinkedList list;
             	
             	if (manifestMap.containsKey(s[0]))
             	{
             	    list = (LinkedList)manifestMap.get(s[0]);
             	}
             	else
             	{
             	    list = new LinkedList();
             	    manifestMap.put(s[0], list);
             	}
                 	
             	list.add(s[1]);
            }
             
        }
        else if (manifestMap.isEmpty()) 
        {
		    // The default manifest under flexlib is registered for the standard MXML namespace
		    // only when no -namespace was given and nothing else supplied one.
		    LinkedList list = new LinkedList();
		    
		    if (flexlib == null)
		    {
		        list.add(File.separator + "WEB-INF"+ File.separator + "flex" + File.separator + "mxml-manifest.xml");
		    }
		    else
		    {
		        list.add(flexlib + File.separator + "mxml-manifest.xml");
		    }
    			
		    manifestMap.put("http://www.macromedia.com/2003/mxml", list);
        }
        
        if (!useBatch || !batch)
        {        
            // In batch mode outputFileName stays null; otherwise it is the -o value, or null if -o
            // was not given.
            outputFileName = (String) savedArgs.get(OUTPUTFILE);
        }
    }
    
    /**
     * @exclude
     * @return The application's root directory or equivalent.
     */
    public static String findWebRoot(File seedFile, File alternateSeed) {
        // Walks upward from the parent of the canonical seed until a marker is found. If the
        // system property flex.platform.CLR is set, the marker is a bin directory containing flex;
        // otherwise it is WEB-INF/web.xml. If nothing is found, the search retries once from an
        // existing alternate seed, or falls back to the seed's parent.
        File file = null;
        File dir = null;
        try {
            // A failure is swallowed and leaves file null, so the loop is skipped and the fallback
            // below is used.
            file = FileUtils.getParentFile(FileUtils.getCanonicalFile(seedFile));
        }
        catch (Exception ex) {
            // If there is a bad seedFile, we might get an exception.
        }
        dir = file;
        
        while (dir != null) {
            if (System.getProperty("flex.platform.CLR") != null)
            {
                // For .Net, the convention for finding the web root is to look for a 'bin' directory.
                File binDir = new File(dir, "bin");
                if (binDir.isDirectory())
                {
                    File flexBinDir = new File(binDir, "flex");
                    if (flexBinDir.exists())
                        break;
                }
            }
            else
            {
                // For J2EE, the convention for finding the web root is to look for a 'WEB-INF/web.xml' file.
                File webinfDir = new File(dir, "WEB-INF");
                if (webinfDir.isDirectory()) {
                    File webXml = new File(webinfDir, "web.xml");
                    if (webXml.exists())
                        break;
                }
            }
        
            // The walk ends when getParentFile returns null.
            dir = FileUtils.getParentFile(dir);
        }
        
        if (dir == null && alternateSeed != null && alternateSeed.exists()) {
            // The recursive call passes null as its alternate, so there is at most one retry.
            return findWebRoot(alternateSeed, null);
        }
        else if (dir == null) {
            // We've failed to find the web root.  Default to the seedFile's parent.
            dir = file;
            System.out.println("Could not find application root for " + seedFile + ", assuming parent directory.");
        }
        
        return FileUtils.canonicalPath(dir);
    }

    private void setupStage(Stage stage)
    {
        // Copies configuration values into the stage. Gateway and proxy URLs are resolved against
        // stage.contextRoot, so the context root must already be stored.
        Configurator configurator = ServiceFactory.getConfigurator();
        MxmlCompilerConfiguration cc = configurator.getMxmlCompilerConfiguration();

        stage.config = configurator;
        
        // Debug and profile start from the configuration; the -g and -profile flags can only turn
        // them on.
        stage.debug = configurator.getDebuggingConfiguration().generateDebugSwfs();
        stage.profile = configurator.getDebuggingConfiguration().generateProfileSwfs();
        stage.debugPassword = cc.getDebugSwfPassword();
        stage.accessible = cc.isAccessible();
        stage.preferSource = cc.isPreferSource();
        stage.keepGeneratedSwfs = configurator.getDebuggingConfiguration().keepGeneratedSwfs();
        stage.keepGeneratedAs = configurator.getDebuggingConfiguration().keepGeneratedAs();
        stage.createCompileReport = configurator.getDebuggingConfiguration().createCompileReport();
        stage.optimize = cc.isOptimize();
        stage.optimizeForSpeed = cc.isOptimizeForSpeed();
        stage.useMovieClipSprite  = cc.useMovieClipSprite();
        stage.showBindingWarnings = configurator.getDebuggingConfiguration().showBindingWarnings();
        stage.showDeprecationWarnings = configurator.getDebuggingConfiguration().showDeprecationWarnings();
      
        RemoteObjectsConfiguration roc = configurator.getRemoteObjectsConfiguration();
        stage.gatewayUrl = roc.getGatewayUrl(stage.contextRoot);
        stage.gatewayHttpsUrl = roc.getGatewayHttpsUrl(stage.contextRoot);
        stage.remoteAllowUrlOverride = roc.isAllowUrlOverride();

        ProxyConfiguration wspc = configurator.getWebServiceProxyConfiguration();

        // The web-service and HTTP-service proxies are configured separately here, although
        // -proxyurl later sets both to one value.
        stage.wsProxyUrl = ProxyConfiguration.parseProxyURL(wspc.getUrl(), stage.contextRoot);
        stage.wsProxyHttpsUrl = ProxyConfiguration.parseProxyURL(wspc.getHttpsUrl(), stage.contextRoot);
        stage.wsAllowUrlOverride = wspc.isAllowUrlOverride();
        
        ProxyConfiguration hspc = configurator.getHttpServiceProxyConfiguration();

        stage.httpProxyUrl = ProxyConfiguration.parseProxyURL(hspc.getUrl(), stage.contextRoot);
        stage.httpProxyHttpsUrl = ProxyConfiguration.parseProxyURL(hspc.getHttpsUrl(), stage.contextRoot);
        stage.httpAllowUrlOverride = hspc.isAllowUrlOverride();
        
        stage.showStacktrace = configurator.getDebuggingConfiguration().showStacktrace();
        stage.cacheSwos = configurator.getCacheConfiguration().cacheSwos();
    }
    
    /**
     * Makes a single pass over the arguments. Most options match case-insensitively, but -o, -O0
     * and -O match exactly, so "-o" and "-O0" are never confused. A value option consumes the next
     * argument through ++i and must be followed by one.
     */
    public void getArguments(String[] args)
    {
        String loglevel;

        // An empty argument array is rejected before any state changes.
        if (args.length == 0)
            throw new IllegalArgumentException("Argument length is zero.");

        // A repeated option overwrites its earlier value, except -namespace and file arguments,
        // which accumulate.
        savedArgs = new HashMap();

        for (int i = 0; i < args.length; i++)
        {
            if ("-g".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(DEBUG, Boolean.TRUE);
            }
            else if ("-version".equalsIgnoreCase(args[i]))
            {
                // Printed by checkVersion; the compile goes on.
            }
            else if ("-o".equals(args[i]))
            {
                savedArgs.put(OUTPUTFILE, args[++i]);
            }
            else if ("-O0".equals(args[i]))
            {
                savedArgs.put(OPTIMIZE, Boolean.FALSE);
            }            
            else if ("-O".equals(args[i]))
            {
                savedArgs.put(OPTIMIZE, Boolean.TRUE);
            }            
            else if ("-noregisters".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(NOREGISTERS, Boolean.TRUE);
            }
            else if ("-captureport".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(CAPTUREPORT, args[++i]);
            }
            else if ("-loglevel".equalsIgnoreCase(args[i]))
            {
                // Lowercased, so "-loglevel DEBUG" is accepted and stored as "debug".
                loglevel = args[++i].toLowerCase();

                if (!loglevel.equals("debug") && !loglevel.equals("info") && !loglevel.equals("warn") && !loglevel.equals("error"))
                    throw new IllegalArgumentException("Ignoring loglevel: must be one of error, warn, debug, info");

                savedArgs.put(LOGLEVEL, loglevel);
            }
            else if ("-proxyurl".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(PROXYURL, args[++i]);
            }
            else if ("-proxyhttpsurl".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(PROXYHTTPSURL, args[++i]);
            }
            else if ("-proxyallowurloverride".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(PROXYALLOWURLOVERRIDE, Boolean.TRUE);
            }
            else if ("-gatewayurl".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(GATEWAYURL, args[++i]);
            }
            else if ("-gatewayhttpsurl".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(GATEWAYHTTPSURL, args[++i]);
            }
            else if ("-remoteallowurloverride".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(REMOTEALLOWURLOVERRIDE, Boolean.TRUE);
            }
            else if ("-profile".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(PROFILE, Boolean.TRUE);
            }
            else if ("-report".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(REPORT, Boolean.TRUE);
            }
            else if ("-aspath".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(ASPATH, args[++i]);
            }
            else if ("-encoding".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(ENCODING, args[++i]);
            }
            else if ("-headless".equalsIgnoreCase(args[i]))
            {
                // Stored as a non-null placeholder because parseArguments only tests for presence.
                savedArgs.put(HEADLESS, "");
            }
            else if (useBatch && "-batch".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(BATCH, Boolean.TRUE);
            }
            else if ("-contextroot".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(CONTEXTROOT, args[++i]);
            }
            else if ("-webroot".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(WEBROOT, args[++i]);
            }
            else if ("-globalCssUrl".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(GLOBALCSSURL, args[++i]);
            }
            else if ("-configuration".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(CONFIGURATION, args[++i]);
            }
            else if ("-flexlib".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(FLEXLIB, args[++i]);
            }
            else if ("-genlibdir".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(GENLIBDIR, args[++i]);
            }
            else if ("-libpath".equalsIgnoreCase(args[i]))
            {
                // Split here on the platform path separator and stored as a String[], which
                // parseArguments casts back.
                String[] libpath = StringUtils.split(args[++i], File.pathSeparator);
                savedArgs.put(LIBPATH, libpath);
            }
            else if ("-debuglibpath".equalsIgnoreCase(args[i]))
            {
                String[] debuglibpath = StringUtils.split(args[++i], File.pathSeparator);
                savedArgs.put(DEBUGLIBPATH, debuglibpath);
            }
            else if ("-systemclasses".equalsIgnoreCase(args[i]))
            {
                savedArgs.put(SYSTEMCLASSES, args[++i]);
            }
            else if ("-namespace".equalsIgnoreCase(args[i]))
            {
                LinkedList manifests;
            	
                if (savedArgs.get(NAMESPACE) == null)
                {
                    manifests = new LinkedList();
                    savedArgs.put(NAMESPACE, manifests);
                }
                else
                {
                    manifests = (LinkedList)savedArgs.get(NAMESPACE);                    
                }
                
                // Consumes two values, URI then manifest file, and joins them with "<-->" for
                // parseArguments to split.
                manifests.add(new StringBuffer().append(args[++i]).append("<-->").append(args[++i]).toString());
            }
            else if (args[i].startsWith("-")) // any - option that is not a valid one above
            {
                // Custom flags are checked before custom arguments, so an option in both sets
                // takes no value. Any other dash argument, including a lone "-", throws.
                if ((customFlags != null) && customFlags.contains(args[i]))
                {
                    savedCustomFlags.put(args[i], Boolean.TRUE);
                }
                else if ((customArgs != null) && customArgs.contains(args[i]))
                {
                    savedCustomArgs.put(args[i], args[++i]);
                }
                else
                {
                    throw new IllegalArgumentException("Unknown argument: " + args[i]);
                }
            }
            else  // a "regular" file arg
            {
                // A non-dash argument is kept as a file, in the order given.
                ArrayList list = (ArrayList) savedArgs.get(FILES);

                if (list == null)
                {
                    list = new ArrayList();
                    savedArgs.put(FILES, list);
                }

                list.add(args[i]);
            }
        }

        // verify file count if appropriate
        
        ArrayList list = (ArrayList)savedArgs.get(FILES);
        
        // With checkFileCount set, -1 disables a bound; for example, min 1 and max 1 with two
        // files throws "Too many". Without it, at least one file is required.
        int numFiles = 0;
        
        if (list != null)
        {
            numFiles = list.size();
        }
        
        if (checkFileCount)
        {
            if (minFiles != -1)
            {
                if (numFiles < minFiles)
                {
                    throw new IllegalArgumentException("Not enough file arguments provided.");
                }
            }
        
            if (maxFiles != -1)
            {
                if (numFiles > maxFiles)
                {
                    throw new IllegalArgumentException("Too many file arguments provided.");
                }
            }
        }
        else
        {
            if (numFiles == 0)
            {
                throw new IllegalArgumentException("No file arguments given.");
            }
        }
        
    }
    
    /**
     * If the incoming paths point to a valid directory, they
     * are left alone.
     * 
     * If they don't, try tagging them on to the webroot and see
     * if they resolve - which should be the common case
     * 
     * If they still don't, leave the path alone. (not much we can
     * do about it)
     * 
     */
    public void resolvePaths(String[] paths, String root)
    {
    	// Entries are replaced in place, so the caller's array changes. root and path are joined
    	// with no separator: "/srv/app" + "/lib" gives "/srv/app/lib", so a relative path must
    	// start with "/". Slashes are converted only in the joined candidate.
    	for (int i=0; i < paths.length; i++)
    	{
    		if (!new File(paths[i]).isDirectory())
    		{
    			String testPath = root + paths[i];
				testPath = testPath.replace('/', File.separatorChar);
				if (new File(testPath).isDirectory())
				{
					paths[i] = testPath;
				}
    		}
    	}
    }
    
    public MxmlManager setupManager(Stage stage, File winRoot)
    {
        // Requires parseArguments to have run, since fontConfig and the paths come from it. The
        // flag values it reads come from the stage passed in, not from this.stage.
        PathResolver pathResolver = new PathResolver(webroot);
        PathResolver.setThreadLocalPathResolver(pathResolver);

        DependencyChecker.createChecker(flexlib + "/", ServiceFactory.getConfigurator());

        // Rewrites aspath entries in place against webroot before they are traced and handed to
        // the manager.
        resolvePaths(aspath, webroot);
        
        if (Trace.mxml)
        {
            Trace.trace("CmdLineOptions: webroot = " + webroot);
            Trace.trace("CmdLineOptions: systemclasses = " + systemclasses);
            if (aspath != null)
            {
                if (aspath.length != 0)
                {
                    for (int i = 0; i < aspath.length; i++)
                        Trace.trace("CmdLineOptions: aspath = " + aspath[i]);
                }
                else
                {
                    Trace.trace("CmdLineOptions: aspath = no elements");
                }
            }
            else
            {
                Trace.trace("CmdLineOptions: aspath = " + aspath);
            }
        }

        // The returned manager may be null; language ranges are set only when one was created.
        FontManager fm = FontManager.create(fontConfig.getManagerClasses(), fontConfig.getProperties());
        if(fm != null)
        {
            fm.setLanguageRange(fontConfig.getLanguageRanges());
        }
        
        MxmlManager mxmlManager = new MxmlManager(aspath, systemclasses, libpath, debuglibpath, stage.preferSource, headlessServer, fm, manifestMap,
                                                  showOverrideWarnings, stage.disableRegisterAllocation);
        if (genlibdir != null)
        {
            mxmlManager.setGeneratedLibDirectory(genlibdir);
        }

        return mxmlManager;
    }
    
    public static boolean checkVersion(String[] args)
    {
        // Prints the version once for each -version present. It returns true only when -version is
        // the only argument, so {"-version"} gives true and {"-version", "a.mxml"} prints and
        // gives false.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-version"))
            {
                System.out.println(VersionInfo.buildMessage());
                if (args.length == 1)
                {
                    return true;
                }
            }
        }
        
        return false; 
    }
}
