/*
 * Tests loading SWC component libraries with SwcLoader, from an unpacked folder and from a zipped
 * copy of it. The tests check the components, definitions and class types that end up in the
 * loader's symbol table, and the errors and warnings it reports. They also check how a SymbolTable
 * chooses between definitions by priority, and how SwfDecoder reads the exports of a compressed
 * movie. Each test uses a loader whose error and warning callbacks collect messages into lists, so
 * assertions can inspect them in order. Icon reading is switched through Catalog.readIconsLocal,
 * which one test turns on and an @After hook clears.
 */
package flex.compiler.swc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import flex.compiler.reflect.Component;
import flex.compiler.reflect.Definition;
import flex.compiler.reflect.SymbolTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import macromedia.swf.SwfDecoder;
import macromedia.swf.Tag;
import macromedia.swf.tags.DefineSprite;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogTest
{
    /**
     * The demo library is read as a folder; tests that need an archive build one from it with zip.
     */
    private static final File DEMO = new File("src/test/resources/demo.swc");
    /**
     * A library whose catalog and movies disagree in each of the ways that
     * inconsistentSwcsAreReported lists.
     */
    private static final File BAD = new File("src/test/resources/bad.swc");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Messages reported through the loader's callbacks, in the order they arrived; JUnit makes a
     * fresh instance for each test, so the lists start empty.
     */
    private List errors = new ArrayList();
    private List warnings = new ArrayList();

    /**
     * Records each reported message instead of passing it on, so tests can assert on the exact
     * sequence.
     */
    private SwcLoader loader = new SwcLoader(true)
    {
        public void error(String message)
        {
            errors.add(message);
        }

        public void warning(String message)
        {
            warnings.add(message);
        }
    };

    /**
     * Clears the icon switch after each test, so that turning it on in
     * iconsAndFileIncludesGoToTheComponent cannot carry over into later tests.
     */
    @After
    public void resetIcons()
    {
        Catalog.readIconsLocal.set(null);
    }

    /**
     * Archives only the entries named below, in that order; names missing from dir are skipped, so
     * a folder holding just catalog.xml becomes a one-entry archive.
     */
    private File zip(File dir) throws Exception
    {
        File swc = temp.newFile(dir.getName() + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(swc));
        String[] names = {"catalog.xml", "library.swf", "panel.swf", "Button.png", "demo/Button.asi"};
        for (int i = 0; i < names.length; i++)
        {
            File f = new File(dir, names[i]);
            if (f.exists())
            {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        out.close();
        return swc;
    }

    /**
     * Drains an iterator into a list so that iterator contents can be compared with assertEquals.
     */
    private static List list(Iterator it)
    {
        List l = new ArrayList();
        while (it.hasNext())
            l.add(it.next());
        return l;
    }

    @Test
    public void componentsOfAPackageAndOfTheirOwnSwfAreDefined() throws Exception
    {
        assertTrue(loader.loadSwc(DEMO));
        // Components are keyed by namespace and name, and the expected order is Button, then
        // Panel.
        assertEquals(Arrays.asList(new Object[] {"demo.*:Button", "demo.*:Panel"}), new ArrayList(loader.getComponents().keySet()));
        assertTrue(errors.isEmpty());

        SymbolTable table = loader.getSymbolTable();
        Definition button = table.find("Button");
        // The component's location is the canonical path of the library, not the relative path it
        // was loaded from.
        assertEquals(DEMO.getCanonicalPath(), button.getLocation());
        assertEquals(1100000000L, button.getVersion());
        assertEquals(Arrays.asList(new Object[] {"Skin"}), list(button.getRequirementIterator()));

        // The class type lives under a __Packages-prefixed name, apart from the Button symbol; its
        // location is the source file inside the library.
        SwcType type = (SwcType) table.find("__Packages.demo.Button");
        assertEquals("demo/Button.as", type.getLocation());
        assertEquals(1100000000500L, type.getLocationTime());
        assertEquals(1100000001L, type.getVersion());
        assertEquals(Arrays.asList(new Object[] {"Skin", "Button"}), list(type.getImportIterator()));
        assertTrue(type.hasReference("Skin"));
        // The type's sprite must carry the init action that SwfDecoder.readExports attaches from a
        // DoInitAction tag.
        assertNotNull(((DefineSprite) type.getTag()).initAction);
        // Skin resolves to a tag that is not a sprite; 2 is one of the codes SwfDecoder treats as
        // defining a character.
        assertEquals(2, table.find("Skin").getTag().code);

        // Panel's sprite and type are reached through its Component, and each keeps its own
        // dependencies.
        Component panel = (Component) loader.getComponents().get("demo.*:Panel");
        assertEquals("Panel", panel.getSpriteName());
        // The Panel sprite must require its class type, while that type imports only Panel.
        assertEquals(Arrays.asList(new Object[] {"__Packages.demo.Button"}), list(panel.getSprite().getRequirementIterator()));
        assertEquals(Arrays.asList(new Object[] {"Panel"}), list(panel.getType().getImportIterator()));
    }

    @Test
    public void intrinsicsAreParsedAndTypesWithoutThemDowngraded() throws Exception
    {
        // Loading the zipped copy reads the library's entries, including demo/Button.asi, from an
        // archive.
        assertTrue(loader.loadSwc(zip(DEMO)));
        SymbolTable table = loader.getSymbolTable();

        SwcType button = (SwcType) table.find("__Packages.demo.Button");
        // Intrinsic declarations are kept as text, and the superclass they name becomes a
        // requirement of the type.
        assertTrue(button.getIntrinsics().indexOf("intrinsic class demo.Button extends Base") != -1);
        assertTrue(list(button.getRequirementIterator()).contains("__Packages.demo.Base"));
        // The wildcard map resolves the package name demo to a class inside that package.
        assertEquals("demo.Button", loader.getWildcardMap().get("demo"));

        // Base has no intrinsics, so it stays a plain Definition backed by its sprite, yet still
        // keeps its source location and time.
        Definition base = table.find("__Packages.demo.Base");
        assertFalse(base instanceof SwcType);
        assertTrue(base.getTag() instanceof DefineSprite);
        assertEquals("demo/Base.as", base.getLocation());
        assertEquals(1100000002000L, base.getLocationTime());
    }

    @Test
    public void iconsAndFileIncludesGoToTheComponent() throws Exception
    {
        // Turns icon reading on for this test only; resetIcons turns it off afterwards.
        Catalog.readIconsLocal.set(Boolean.TRUE);
        assertTrue(loader.loadSwc(DEMO));
        Component button = (Component) loader.getComponents().get("demo.*:Button");
        assertEquals("Button.png", button.getIconName());
        // The icon bytes must equal the PNG file in the folder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(DEMO, "Button.png").toPath()), button.getIcon());

        Map includes = button.getType().getIncludes();
        // File includes map each path to a time; demo/button.css is expected with time 0.
        assertEquals(new Long(1100000000500L), includes.get("demo/Button.as"));
        assertEquals(new Long(0), includes.get("demo/button.css"));
    }

    @Test
    public void inconsistentSwcsAreReported() throws Exception
    {
        // An inconsistent library still loads, and each of its problems comes back as an error or
        // a warning.
        assertTrue(loader.loadSwc(BAD));
        String[] expected = {
            "does not define a sprite for bad.*:A class bad.Missing",
            "does not contain a tag for the bad.*:B class sprite",
            "component bad.*:C class tag is not a sprite",
            "component bad.*:D class sprite has null actions",
            "component Missing has no sprite definition",
            "component NoTagSprite has no tag",
            "component Shape sprite tag is not a sprite"};
        // The count and the order must match exactly, but each message is checked by substring, so
        // text around it may vary.
        assertEquals(expected.length, errors.size());
        for (int i = 0; i < expected.length; i++)
            assertTrue((String) errors.get(i), ((String) errors.get(i)).indexOf(expected[i]) != -1);
        assertTrue(warnings.toString().indexOf("no SWF definition found for Nothing") != -1);
        assertTrue(warnings.toString().indexOf("found a SWF definition for external asset Shape") != -1);

        // An empty folder and an archive whose catalog.xml is cut off mid-element both make
        // loadSwc return false.
        assertFalse(loader.loadSwc(temp.newFolder("empty")));
        File broken = temp.newFolder("broken");
        Files.write(new File(broken, "catalog.xml").toPath(), "<swc><component".getBytes());
        assertFalse(loader.loadSwc(zip(broken)));

        // The SWF bytes begin with neither FWS nor CWS, so readExports throws; the load still
        // returns true and reports an error naming the file.
        File unreadable = temp.newFolder("unreadable");
        Files.write(new File(unreadable, "catalog.xml").toPath(), "<swc><componentPackage implementation=\"library.swf\"/></swc>".getBytes());
        Files.write(new File(unreadable, "library.swf").toPath(), "not a swf".getBytes());
        assertTrue(loader.loadSwc(unreadable));
        assertTrue(errors.toString().indexOf("Error reading SWF/SWD for component library.swf") != -1);
    }

    @Test
    public void definingKeepsTheHigherPriorityAndMergingTakesTheOther()
    {
        SymbolTable table = new SymbolTable();
        Definition first = new Definition("x", loader);
        Definition second = new Definition("x", loader);
        // With equal priority, defining a second entry under the same name keeps the first.
        table.define(first);
        table.define(second);
        assertSame(first, table.find("x"));
        // After its priority is raised to 1, defining the second entry again replaces the first.
        second.setPriority(1);
        table.define(second);
        assertSame(second, table.find("x"));

        SymbolTable other = new SymbolTable();
        Definition third = new Definition("x", loader);
        third.setPriority(1);
        other.define(third);
        // Merge replaces an entry of equal priority: third, with priority 1, displaces second,
        // also 1.
        table.merge(other);
        assertSame(third, table.find("x"));
        first.setPriority(0);
        other.clear();
        other.define(first);
        table.merge(other);
        // An entry of lower priority does not displace the current one during a merge: first at 0
        // loses to third at 1.
        assertSame(third, table.find("x"));
    }

    @Test
    public void compressedSwfExportsItsSpritesWithInitActions() throws Exception
    {
        InputStream in = new FileInputStream(new File(DEMO, "panel.swf"));
        Map tags = SwfDecoder.readExports(in);
        in.close();
        // Exports keep their order in the movie, because SwfDecoder collects them in a
        // LinkedHashMap.
        assertEquals(Arrays.asList(new Object[] {"Panel", "__Packages.demo.Panel"}), new ArrayList(tags.keySet()));
        // Only the class sprite gets an init action, since readExports attaches each DoInitAction
        // to the sprite whose id is held in the tag's first two bytes.
        assertNull(((DefineSprite) tags.get("Panel")).initAction);
        Tag initAction = ((DefineSprite) tags.get("__Packages.demo.Panel")).initAction;
        assertEquals(SwfDecoder.DO_INIT_ACTION, initAction.code);
    }
}
