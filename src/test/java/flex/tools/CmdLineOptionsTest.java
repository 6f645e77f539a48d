/*
 * Tests CmdLineOptions, which turns a command line and a flex-config.xml into compiler settings.
 * Each test gets a fresh temporary web application holding WEB-INF/web.xml and a WEB-INF/flex
 * library folder. Options are built through a helper that always passes -flexlib first and
 * declares -custom as a custom flag and -customArg as a custom argument. The tests cover
 * configuration values, command-line overrides, defaults taken from the library folder, rejection
 * of bad input and web root discovery. They also cover compiler manager setup, version handling,
 * context root substitution and namespaces.
 */
package flex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import flex.compiler.MxmlManager;
import flex.server.j2ee.cache.DependencyChecker;
import flex.services.ServiceFactory;
import flex.services.VersionInfo;
import flex.util.ChainedRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import macromedia.fonts.FontManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmdLineOptionsTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File webapp;
    private File flexlib;

    @Before
    public void setUp() throws Exception
    {
        // The folder is canonicalized so that expected paths match canonical ones, such as the
        // parent path compared in webRootIsTheNearestFolderWithWebXml.
        webapp = temp.newFolder("app").getCanonicalFile();
        flexlib = new File(webapp, "WEB-INF" + File.separator + "flex");
        flexlib.mkdirs();
        new File(webapp, "src").mkdirs();
        // The presence of web.xml is what marks app as a web root in
        // webRootIsTheNearestFolderWithWebXml.
        write(new File(webapp, "WEB-INF" + File.separator + "web.xml"), "<web-app/>");
    }

    /**
     * Creates the parent folders first so that nested paths such as src/a/App.mxml can be written
     * in one call; the file is returned so a caller can pass it straight on.
     */
    private static File write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Wraps the given sections in a flex-config root element and writes them as flex-config.xml in
     * the library folder; the first test shows the options reading that file by default.
     */
    private void config(String sections) throws Exception
    {
        write(new File(flexlib, "flex-config.xml"), "<flex-config>" + sections + "</flex-config>");
    }

    /**
     * Prepends -flexlib and the library folder so every options object meets the -flexlib
     * requirement that badCommandLinesAndConfigurationsAreRejected checks; the two sets declare
     * -custom as a flag and -customArg as an option taking a value.
     */
    private CmdLineOptions options(String[] args)
    {
        String[] all = new String[args.length + 2];
        all[0] = "-flexlib";
        all[1] = flexlib.getPath();
        System.arraycopy(args, 0, all, 2, args.length);
        return new CmdLineOptions(all, new HashSet(Arrays.asList(new String[] {"-custom"})),
                                  new HashSet(Arrays.asList(new String[] {"-customArg"})));
    }

    /**
     * Passes only when r throws a RuntimeException of exactly the given class, not a subclass,
     * whose message contains the expected text. If nothing is thrown, fail raises an
     * AssertionError, which this catch does not take, so the test fails.
     */
    private static void assertThrows(Class type, String message, Runnable r)
    {
        try
        {
            r.run();
            fail("expected " + message);
        }
        catch (RuntimeException e)
        {
            assertSame(type, e.getClass());
            assertTrue(e.getMessage(), e.getMessage().indexOf(message) != -1);
        }
    }

    @Test
    public void configurationFileIsReadThenTheCommandLineOverridesIt() throws Exception
    {
        // The file sets values that the command line below partly overrides, such as optimize,
        // system-classes and the HTTPS proxy URL, and partly leaves alone.
        config("<compiler><lib-path>libs</lib-path><debug-lib-path>dlibs</debug-lib-path>"
               + "<system-classes>sys</system-classes><optimize>false</optimize><accessible>true</accessible>"
               + "<actionscript-file-encoding>UTF-8</actionscript-file-encoding>"
               + "<manifest-map uri='u'>m1.xml</manifest-map></compiler>"
               + "<debugging><generate-debug-swfs>true</generate-debug-swfs></debugging>"
               + "<remote-objects><gateway-url>http://h{context.root}/gateway</gateway-url>"
               + "<allow-url-override>true</allow-url-override></remote-objects>"
               + "<web-service-proxy><url>{context.root}/ws</url><https-url>https://h/ws</https-url></web-service-proxy>");
        // Options are mixed with the custom flag, the custom argument, an output file and one
        // source file, which must all be sorted apart.
        CmdLineOptions o = options(new String[] {"-contextroot", "app", "-O", "-proxyhttpsurl", "https://p",
            "-captureport", "8080", "-encoding", "ISO-8859-1", "-systemclasses", "mysys", "-loglevel", "WARN",
            "-headless", "-globalCssUrl", "g.css", "-custom", "-customArg", "x", "-o", "out.swf", "App.mxml"});

        assertEquals(new File(flexlib, "flex-config.xml").getPath(), o.configuration);
        assertEquals(webapp.getPath(), o.webroot);
        assertSame(ServiceFactory.getConfigurator(), o.stage.config);
        // The level given as WARN is stored lower-cased on the shared logger.
        assertEquals("warn", ServiceFactory.getLogger().getLevel());
        // Debug comes from generate-debug-swfs in the file, while optimize comes from -O despite
        // the file's false.
        assertTrue(o.stage.debug);
        assertTrue(o.stage.optimize);
        assertTrue(o.stage.accessible);
        // The {context.root} placeholder in the file's URLs becomes /app, because -contextroot app
        // gains a leading slash.
        assertEquals("http://h/app/gateway", o.stage.gatewayUrl);
        assertTrue(o.stage.remoteAllowUrlOverride);
        assertEquals("/app/ws", o.stage.wsProxyUrl);
        // One -proxyhttpsurl sets the HTTPS URL for both the web service proxy and the HTTP proxy,
        // overriding the file's https-url.
        assertEquals("https://p", o.stage.wsProxyHttpsUrl);
        assertEquals("https://p", o.stage.httpProxyHttpsUrl);
        assertEquals(8080, o.stage.networkCapturePort);
        assertEquals("ISO-8859-1", o.stage.encoding);
        assertEquals("g.css", o.stage.globalCssUrl);
        assertTrue(o.headlessServer);
        assertEquals("mysys", o.systemclasses);
        // Single library and debug library paths from the file arrive as one-element arrays.
        assertArrayEquals(new String[] {"libs"}, o.libpath);
        assertArrayEquals(new String[] {"dlibs"}, o.debuglibpath);
        assertEquals(Arrays.asList(new String[] {"m1.xml"}), o.manifestMap.get("u"));
        // A custom flag is recorded as TRUE, and a custom argument is recorded with the value that
        // follows it.
        assertEquals(Boolean.TRUE, o.savedCustomFlags.get("-custom"));
        assertEquals("x", o.savedCustomArgs.get("-customArg"));
        // -o names the output, and the leftover App.mxml is the only file argument.
        assertEquals("out.swf", o.outputFileName);
        assertEquals(Arrays.asList(new String[] {"App.mxml"}), o.files);
    }

    @Test
    public void withoutConfigurationFileThePathsComeFromFlexlib()
    {
        CmdLineOptions o = options(new String[] {"App.mxml"});
        String lib = flexlib.getPath() + File.separator;
        // Without flex-config.xml in the library folder there is no configuration, and the shared
        // configurator is null too.
        assertNull(o.configuration);
        assertNull(o.stage.config);
        assertNull(ServiceFactory.getConfigurator());
        // Each path defaults to a fixed name directly under the library folder, joined with the
        // platform separator.
        assertArrayEquals(new String[] {lib + "frameworks"}, o.libpath);
        assertArrayEquals(new String[] {lib + "frameworks_debug"}, o.debuglibpath);
        assertEquals(lib + "system_classes", o.systemclasses);
        // The built-in namespace key maps to the library's mxml-manifest.xml.
        assertEquals(Arrays.asList(new String[] {lib + "mxml-manifest.xml"}),
                     o.manifestMap.get("http://www.macromedia.com/2003/mxml"));
        // A font configuration is created even without a configuration file.
        assertNotNull(o.fontConfig);
    }

    @Test
    public void badCommandLinesAndConfigurationsAreRejected() throws Exception
    {
        // An option that is neither built in nor declared custom is rejected with its name in the
        // message.
        assertThrows(IllegalArgumentException.class, "Unknown argument: -bogus", new Runnable()
        {
            public void run() { options(new String[] {"-bogus"}); }
        });
        assertThrows(IllegalArgumentException.class, "No file arguments given.", new Runnable()
        {
            // getArguments needs at least one file argument; a lone -g is not enough.
            public void run() { new CmdLineOptions().getArguments(new String[] {"-g"}); }
        });
        assertThrows(IllegalArgumentException.class, "Argument length is zero.", new Runnable()
        {
            // An empty argument array is rejected with its own message.
            public void run() { new CmdLineOptions(new String[0], null, null); }
        });
        assertThrows(IllegalArgumentException.class, "Not enough file arguments", new Runnable()
        {
            // The last two constructor arguments bound the file count: with bounds 1 and 2, zero
            // files are too few, and with 1 and 1, two files are too many.
            public void run() { new CmdLineOptions(new String[] {"-g"}, null, null, 1, 2); }
        });
        assertThrows(IllegalArgumentException.class, "Too many file arguments", new Runnable()
        {
            public void run() { new CmdLineOptions(new String[] {"a", "b"}, null, null, 1, 1); }
        });
        assertThrows(IllegalArgumentException.class, "must be one of", new Runnable()
        {
            // -loglevel accepts only the listed level names.
            public void run() { options(new String[] {"-loglevel", "loud"}); }
        });
        assertThrows(IllegalArgumentException.class, "-flexlib must be set", new Runnable()
        {
            // Options cannot be built without -flexlib.
            public void run() { new CmdLineOptions(new String[] {"App.mxml"}, null, null); }
        });
        // A missing configuration file and an unparseable one both end in a
        // ChainedRuntimeException about the configuration file.
        assertThrows(ChainedRuntimeException.class, "Error with configuration file", new Runnable()
        {
            public void run() { options(new String[] {"-configuration", "missing.xml"}); }
        });
        // An unterminated compiler element makes the default flex-config.xml unparseable.
        config("<compiler>");
        assertThrows(ChainedRuntimeException.class, "Error with configuration file", new Runnable()
        {
            public void run() { options(new String[0]); }
        });
    }

    @Test
    public void webRootIsTheNearestFolderWithWebXml() throws Exception
    {
        // From a file deep under src, the search climbs to the folder that holds WEB-INF/web.xml.
        File file = write(new File(webapp, "src" + File.separator + "a" + File.separator + "App.mxml"), "");
        assertEquals(webapp.getPath(), CmdLineOptions.findWebRoot(file, null));

        // A file outside any web application takes the web root of the second argument's file, or,
        // when that is null, its own canonical parent folder.
        File lone = write(new File(temp.getRoot(), "lone" + File.separator + "App.mxml"), "");
        assertEquals(webapp.getPath(), CmdLineOptions.findWebRoot(lone, file));
        assertEquals(lone.getParentFile().getCanonicalPath(), CmdLineOptions.findWebRoot(lone, null));

        // With flex.platform.CLR set, a folder holding bin/flex counts as the web root; the
        // property is cleared in finally so later tests do not see it.
        File net = temp.newFolder("net");
        new File(net, "bin" + File.separator + "flex").mkdirs();
        System.setProperty("flex.platform.CLR", "true");
        try
        {
            assertEquals(net.getCanonicalPath(), CmdLineOptions.findWebRoot(write(new File(net, "x" + File.separator + "App.mxml"), ""), null));
        }
        finally
        {
            System.clearProperty("flex.platform.CLR");
        }
    }

    @Test
    public void setupManagerResolvesPathsAndMakesFontsAndChecker() throws Exception
    {
        // manager-classes names a class that does not exist before one that does, so
        // FontManager.create skips the first and uses the second.
        config("<compiler><actionscript-classpath>/src</actionscript-classpath><prefer-source>true</prefer-source></compiler>"
               + "<cache><cache-swos>true</cache-swos></cache>"
               + "<fonts><manager-classes>no.Such</manager-classes><manager-classes>macromedia.fonts.FontManager</manager-classes>"
               + "<language-ranges name='basic'>U+0020-U+007E</language-ranges></fonts>");
        CmdLineOptions o = options(new String[] {"-noregisters", "-genlibdir", "gen"});
        // setupManager builds the compiler manager from the parsed options and the stage.
        MxmlManager manager = o.setupManager(o.stage, null);

        // The classpath entry /src is resolved against the web root.
        assertEquals(new File(webapp, "src").getPath(), manager.aspath[0]);
        // The dependency checker gets the library folder with a trailing slash, and cache-swos
        // from the file.
        assertEquals(flexlib.getPath() + "/", DependencyChecker.getChecker().flexDir);
        assertTrue(DependencyChecker.getChecker().cacheSwos);
        FontManager fm = manager.fontManager;
        // Language ranges reach the font manager by their name attribute.
        assertEquals("U+0020-U+007E", fm.languageRanges.get("basic"));
        assertTrue(manager.preferSource);
        // -noregisters turns register allocation off, and -genlibdir names the generated library
        // folder.
        assertTrue(manager.disableRegisterAllocation);
        assertEquals("gen", manager.generatedLibDirectory);
        // The manager holds the very map the options built, not a copy of it.
        assertSame(o.manifestMap, manager.manifestMap);
    }

    @Test
    public void versionAloneTellsTheCallerToStop() throws Exception
    {
        // System.out is swapped for a buffer and restored in finally, so the version text can be
        // checked without leaking into other output.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try
        {
            // checkVersion is true when -version is the only argument, telling the caller to stop;
            // with a file it is false.
            assertTrue(CmdLineOptions.checkVersion(new String[] {"-version"}));
            assertFalse(CmdLineOptions.checkVersion(new String[] {"-version", "App.mxml"}));
            // Building options from -version and a file must not throw.
            options(new String[] {"-version", "App.mxml"});
        }
        finally
        {
            System.setOut(out);
        }
        // The captured output must begin with the build message.
        assertTrue(printed.toString().startsWith(VersionInfo.buildMessage()));
    }

    @Test
    public void debugProfileAndOptimizeFlagsApplyInAFixedOrder()
    {
        // Given together, -g and -O leave debug and optimize both on.
        CmdLineOptions o = options(new String[] {"-O", "-g"});
        assertTrue(o.stage.debug);
        assertTrue(o.stage.optimize);
        // -profile alone turns profiling on and leaves optimize off.
        o = options(new String[] {"-profile"});
        assertTrue(o.stage.profile);
        assertFalse(o.stage.optimize);
        // -O0 leaves optimize off, and -report asks for a compile report.
        o = options(new String[] {"-O0", "-report"});
        assertFalse(o.stage.optimize);
        assertTrue(o.stage.createCompileReport);
    }

    @Test
    public void contextRootGetsALeadingSlashAndFillsTheUrls() throws Exception
    {
        // The file's proxy URL holds the {context.root} placeholder and allows URL override.
        config("<http-service-proxy><url>http://h{context.root}/proxy</url><allow-url-override>true</allow-url-override></http-service-proxy>");
        // A context root given with or without its leading slash yields the same URL.
        assertEquals("http://h/app/proxy", options(new String[] {"-contextroot", "app"}).stage.httpProxyUrl);
        assertEquals("http://h/app/proxy", options(new String[] {"-contextroot", "/app"}).stage.httpProxyUrl);
        // A blank context root becomes the empty string, so the placeholder simply drops out of
        // the URL.
        CmdLineOptions o = options(new String[] {"-contextroot", " "});
        assertEquals("", o.stage.contextRoot);
        assertEquals("http://h/proxy", o.stage.httpProxyUrl);
        assertTrue(o.stage.httpAllowUrlOverride);
        // Without -contextroot the placeholder also drops out.
        assertEquals("http://h/proxy", options(new String[0]).stage.httpProxyUrl);
        // -proxyurl replaces the file's URL outright.
        assertEquals("http://x", options(new String[] {"-proxyurl", "http://x"}).stage.httpProxyUrl);
    }

    @Test
    public void namespacesAccumulatePerUriAndSplitOnTheWholeSeparator() throws Exception
    {
        config("<compiler><manifest-map uri='u'>m1.xml</manifest-map></compiler>");
        // Each -namespace takes a URI and a manifest; entries for a URI already in the file are
        // appended after the file's, in command-line order.
        CmdLineOptions o = options(new String[] {"-namespace", "u", "my-manifest.xml", "-namespace", "v", "m3.xml",
                                                 "-namespace", "u", "m<2>.xml", "-aspath", "a" + File.pathSeparator + "b"});
        assertEquals(Arrays.asList(new String[] {"m1.xml", "my-manifest.xml", "m<2>.xml"}), o.manifestMap.get("u"));
        assertEquals(Arrays.asList(new String[] {"m3.xml"}), o.manifestMap.get("v"));
        // -aspath is split on the platform path separator into its entries.
        assertArrayEquals(new String[] {"a", "b"}, o.aspath);
    }

    @Test
    public void batchDropsTheOutputFile()
    {
        // In batch mode the -o output file is not kept, so outputFileName stays null.
        CmdLineOptions o = options(new String[] {"-batch", "-o", "out.swf", "App.mxml"});
        assertTrue(o.batch);
        assertNull(o.outputFileName);
    }
}
