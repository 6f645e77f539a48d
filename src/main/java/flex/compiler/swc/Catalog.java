package flex.compiler.swc;

import flex.compiler.reflect.Component;
import flex.compiler.reflect.Definition;
import flex.compiler.reflect.SymbolTable;
import flex.services.ServiceFactory;
import flex.services.logging.Logger;
import flex.util.PathResolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import macromedia.swf.tags.DefineSprite;
import macromedia.util.Assert;
import macromedia.util.FileUtils;
import macromedia.util.Trace;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Catalog
 *
 * I read and parse the file catalog.xml inside a swc, and do the appropriate
 * things so the swc dependency information is recorded in the symbol table.
 */

public class Catalog extends DefaultHandler {

	private SwcLoader loader;
	private String path;
	private long modtime;
	private Map /*String->InputStream*/ inputStreams;
	private Stack symbols = new Stack();
	private Logger logger = ServiceFactory.getLogger();
	private String lastRead;
	private Component component = null;
	private String spriteName = null;
	private boolean noSprite;
	// These are definitions we know about locally inside the swc, such as .asis links.
	private SymbolTable locals = new SymbolTable();
	// These allof the definitions found inside the swc
	private SymbolTable allLocals = new SymbolTable();
	// Class to associate a class name with a component id
	private String currentClass;
	// Whether or not to attempt to read external icon files (Defaults to false)
	public static ThreadLocal readIconsLocal = new ThreadLocal();

	private boolean readIcons;
	// List of types we get asked to export w/o specifying an intrinsic file source.
	private HashSet missingASI = new HashSet();
	private HashSet parsed = new HashSet(); // Already parsed these intrinsics...

        // List of external sources included in the SWC with fileInclude
        private HashMap includes = new HashMap();

    /**
     * Constructor for a SWC archive with an underlying zip file
     */
     
	public Catalog (SwcLoader loader, InputStream swcInputStream, String path, long modtime, boolean openDirectory) 
        throws IOException
	{	
		this.loader = loader;
		this.path = path;
		this.modtime = modtime;

		Boolean readIconsBool = null;
        try
		{
        	// The flag is per thread; an unset ThreadLocal yields null, which means icons are not
        	// read.
        	readIconsBool = (Boolean) Catalog.readIconsLocal.get();
        }
        catch(Exception ne)
        {
            // Not present? which is fine...
        }

		readIcons = (readIconsBool == null) ? false : readIconsBool.booleanValue();
		
		// For a zip swc every entry is read into memory up front and keyed by its entry name; in
		// directory mode inputStreams stays null and getInputStream resolves names through the
		// thread-local PathResolver instead.
		if(!openDirectory)
		{
			inputStreams = new HashMap();
			ZipInputStream swcZipInputStream = new ZipInputStream(swcInputStream);
			ZipEntry zipEntry = swcZipInputStream.getNextEntry();
			while(zipEntry != null)
			{
			    InputStream inputStream = FileUtils.readStream(swcZipInputStream);
			    inputStreams.put(zipEntry.getName(), inputStream);
		        swcZipInputStream.closeEntry();
			    zipEntry = swcZipInputStream.getNextEntry();
			}
			swcZipInputStream.close();
		}
	}


	/**
	 * SAX event handlers.
	 */

	public void startElement(String uri, String localName,
	                         String qName, Attributes attributes)
				 throws SAXException
	{
		if("method".equals(qName) || "param".equals(qName))
		{
			// We aren't currently interested in methods or parameters.
		}
		else if("property".equals(qName))
			x_property(attributes);
		else if("Inspectable".equals(qName))
		{
			// We aren't currently interested in this tag.			
		}
		else if("class".equals(qName))
			x_class(attributes);
		else if("asset".equals(qName))
			x_asset (attributes);
		else if("componentPackage".equals(qName))
			x_componentPackage(attributes);
		else if("component".equals(qName))
			x_component(attributes);
		else if("dependsOn".equals(qName))
			x_dependsOn(attributes);
		else if("exportAfter".equals(qName))
			x_exportAfter(attributes);
		else if("include".equals(qName))
			x_include(attributes);
		else if("reference".equals(qName))
			x_reference(attributes);
		else if("referenceAssets".equals(qName))
			x_referenceAssets(attributes);
        else if("IconFile".equals(qName))
            x_IconFile(attributes);
        else if("fileInclude".equals(qName))
            x_fileInclude(attributes);
	}

	private void x_property(Attributes attributes)
	{		
		// We aren't current interested in properties, we'll continue to ignore them
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if("asset".equals(qName))
			x_asset();
		else if("component".equals(qName))
			x_component();
		else if("dependsOn".equals(qName))
			x_dependsOn();
		else if("referenceAssets".equals(qName))
			x_referenceAssets();
	}

	public void setDocumentLocator(Locator locator)
	{
	}


	/**
	 * Look for inconsistencies in the component.  generate error if it was
	 * not wired up properly.
	 * This method ensures that if a component with a class was advertised in
	 * a catalog.xml file, the swc contains the correct symbol information
	 * about the class.
	 */

	public boolean checkComponent()
	{
		// Check to see if the swc contains the symbol information for the class
		// of the component as the catalog advertised.
		if(component.getClassName() != null)
		{	
			Definition classDef = locals.find("__Packages." + component.getClassName());
			if(classDef == null)
			{
				// There is no symbol information in the swc corresponding to the class.
				loader.error(path + " does not define a sprite for " + component.getName() + " class " + component.getClassName());
				return false;
			}
			else
			{
				// Make sure a tag is actually present for the class.
				if(classDef.getTag() == null)
				{
					// No tag present.  generate error
					loader.error(path + " does not contain a tag for the " + component.getName() + " class sprite!");
					return false;
				}

				// Make sure a sprite tag is present for the class.
				if(!(classDef.getTag() instanceof DefineSprite))
				{
					// Generate error that component is not a sprite.
					loader.error(path + " component " + component.getName() + " class tag is not a sprite!");
					return false;
				}

				// Make sure actions are attached to the class tag.			
				if(((DefineSprite)classDef.getTag()).initAction == null)
				{
					loader.error(path + " component " + component.getName() + " class sprite has null actions!");
					return false;
				}
			}
		}

		// If the component was not advertised as one whose SYMBOL is included
		// in the swc, verify the same symbol information is present.
		if(!noSprite)
		{
			Definition spriteDef = locals.find(component.getSpriteName());
			if(spriteDef == null)
			{
				loader.error(path + " component " + component.getName() + " has no sprite definition!");
				return false;
			}
			else	
			{
				// Make sure a tag is actually present for the sprite.
				if(spriteDef.getTag() == null)
				{
					// No tag present.  generate error
					loader.error(path + " component " + component.getName() + " has no tag!");
					return false;
				}
				else
				{
					// Make sure a sprite tag is present for the sprite.
					if(!(spriteDef.getTag() instanceof DefineSprite))
					{
						// Generate error that component is not a sprite.
						loader.error(path + " component " + component.getName() + " sprite tag is not a sprite!");
						return false;
					}
				}
			}											
		}

		return true;		
	}


	/**
	 * Parsing
	 * Our central method that parses and processes the catalog.
	 */

	public boolean parse() throws IOException
	{
		InputStream in = getInputStream("catalog.xml");
		if(in == null)
            return false;
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// External entities and external DTDs are turned off so parsing catalog.xml never
			// fetches content outside the swc.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, this);
			return true;
		}
        catch(Exception e)
		{	
			// SAX and parser configuration errors are logged and reported as false; IOExceptions
			// are rethrown to the caller, and other exceptions also return false without logging.
			if(e instanceof SAXException)
				logger.logError("SAXException " + e.getMessage(), e);
			else if(e instanceof ParserConfigurationException)
				logger.logError("ParserConfigurationException " + e.getMessage(), e);
			else if(e instanceof IOException)
			    throw (IOException)e;
			return false;
		}
		finally
		{
			in.close();
			if(inputStreams != null)
			{
			    for(Iterator it = inputStreams.values().iterator(); it.hasNext();)
				{
                    InputStream inputStream = (InputStream)it.next();
                    inputStream.close();
				}
			}
		}
	}

	// SAX processing
	// If attributes contain an implementation, parse it as well.
	// Attach it to the symbol table.
	// And remember what we did in case we're asked twice.
	// Presumably if it's an error we don't want to keep whining about it.
	public void readImplementation(Attributes attributes) throws SAXException
	{
		String impl = attributes.getValue("implementation");
		String debug = attributes.getValue("debugFile");

		if(impl == null)
			return;
		
		if(impl.equals(lastRead))	
			return;
			
		lastRead = impl;
		// A componentPackage has no component open, so its errors name the implementation.
		String owner = (component != null) ? component.getName() : impl;
		// Each new implementation replaces the contents of locals, so definitions from a previous
		// swf are kept only if they were merged elsewhere first; a repeated implementation name is
		// skipped and locals is left as is.
		locals.clear();
		InputStream swfIn = null;
		InputStream swdIn = null;
		
	    try
		{
		    swfIn = getInputStream(impl);
			if(swfIn != null)
			{
			    // A swd is loaded only together with its swf; if a debugFile is named but not
			    // found in the swc, the swf is not loaded at all.
			    if(debug != null && debug.length() != 0)
				{
				    swdIn = getInputStream(debug);
					if(swdIn != null)
					{
				        if(!loader.load(swfIn, swdIn, locals, null, path, modtime))
						{
						    loader.error("Error reading SWF/SWD for component " +  owner +
							             " in " + path);
					    }
					}
				}
				else
				{
				    if(!loader.load(swfIn, swdIn, locals, null, path, modtime))
					{
				        loader.error("Error reading SWF/SWD for component " +  owner +
							         " in " + path);
				    }
				}
			}
		}
		catch(Exception e)
		{
		    logger.logError("Error reading SWF/SWD for component " +  owner + " in " +
					        path + " - " + e.getMessage(), e);
		}
		finally
		{
		    try
			{
			    if(swfIn != null)
				    swfIn.close();
			}
			catch(IOException ignoreMe){};
			try
			{
			    if(swdIn != null)
				    swdIn.close();
			}
			catch(IOException ignoreMe){};
		}
		
		return;
	}

	// We look at the package catalog entry to pick up the SWF and SWD files.
	// We place all of these into a special symbol table that will be merged into
	// the global table once parsing is finished.
	public void x_componentPackage(Attributes attributes) throws SAXException
	{
		readImplementation(attributes);
		loader.getSymbolTable().merge(locals);
	}
	
	public void x_component(Attributes attributes) throws SAXException
	{
			// Get the id of the component
            String id = attributes.getValue("id");
			// Get the class of the component (if it exists)
			String className = attributes.getValue("class");
			// Get the noSymbol of the component
            String noSymbolStr = attributes.getValue("noSymbol");
			// See if we have a noSymbol flag at all.
            noSprite = (noSymbolStr != null) &&
			    noSymbolStr.toLowerCase().equals("true");
			// Get any symbol attribute
            spriteName = attributes.getValue("symbol");
            if(noSprite)
            {
                // If we have both nosymbol and a symbol, throw up a warning and continue
                if(spriteName != null)
                {
                    spriteName = null;
                    loader.warning(path + " catalog lists both noSymbol and symbol for " + className);
                }
            }
            else
            {
                // With no symbol attribute the component id is used as the sprite name.
                if(spriteName == null)  
                    spriteName = id;  // But what if the swc symbol isn't the id?!
            }

			if(className == null)
				this.component = new Component("", id, loader);
			else
			{
                // Generate a URI out of the package and class name.
                String classUri = loader.getNamespaceResolver().getUri(className);
				// Create a new component with the class's uri and id.
				this.component = new Component(classUri, id, loader);
			}
			// Save the classname in the component
			component.setClassName(className);

		readImplementation(attributes);

		// We need a symbol name for the dependsOn function below; so generate one here.
		String defName;
		if(spriteName != null)
			defName = spriteName;
		else
			defName = "__Packages." + className;
		dependsOnGuts(defName, attributes);
	}

	public void x_component() throws SAXException
	{
		component.setSpriteName(spriteName);
		if(loader.isComponentLoader())
		{
			loader.defineComponent(component);
			checkComponent();
		}
		// If we never got a chance to read or write the associated .asi,
		// then it's time to fix up the def...
		if(missingASI.size() > 0)
		{
		    for(Iterator it = missingASI.iterator(); it.hasNext();)
			{
			    String name = (String)it.next();
				Definition d = locals.find(name);
				if((d != null) && (d instanceof SwcType))
				{
				    SwcType t = (SwcType)d;
					downgradeTypeToDefinition ( t );
					if(Trace.swc)
						Trace.trace("Incomplete type definition for " + d);
				}
			}
		}
		missingASI.clear();
		// parsed is reset per component, so intrinsics are re-read for a symbol only once within
		// one component element.
		parsed.clear();
		// So that subsequent components will know about all symbols
		loader.getSymbolTable().merge(locals);
		// Wire up separate definitions for the type and the sprite
		if(component.getType() != null && component.getSprite() != null)
			component.getType().addImport(component.getSpriteName());

        // Add the external file includes to the SwcType object
        if(component.getType() != null)
        {
            for(Iterator i = includes.keySet().iterator(); i.hasNext(); )
            {
                String path = (String)i.next();
                // Includes collected while this component was open are attached to its type, then
                // cleared so they do not carry over to the next component.
                component.getType().addInclude(path, (Long) includes.get(path));
            }
        }

        includes.clear();
		component = null;	// Done with this element
		// Merging after clearing component keeps allLocals a union of every component's locals,
		// which x_referenceAssets later switches to.
		allLocals.merge(locals);
	}
	
	public void downgradeTypeToDefinition ( SwcType t )
	{
		Definition d = new Definition(t.getName(), loader);

		Iterator reqs = t.getRequirementIterator();
		while(reqs.hasNext())
		{
        	String req = (String)reqs.next();
        	d.addRequirement(req);
		}
		
		Iterator refs = t.getReferenceIterator();
		while(refs.hasNext())
		{
        	String ref = (String)refs.next();
        	d.addReference(ref);
		}		
		
		Iterator imps = t.getImportIterator();
		while(imps.hasNext())
		{
        	String imp = (String)imps.next();
        	d.addImport(imp);
		}

		// Have the new def take on the settings from the old type.
		d.setTag(t.getTag());
		d.setLocation(t.getLocation());
		d.setLocationTime(t.getLocationTime());
		d.setVersion(t.getVersion());
		d.setImplicit(t.isImplicit());
		d.setInternal(t.isInternal());
		d.setSynthetic(t.isSynthetic());
		// Hack to ensure we get this def into the symbol table...
		d.setPriority(t.getPriority() + 1);
		locals.define(d);
		d.setPriority(t.getPriority());
	}

	public void x_referenceAssets(Attributes attributes) throws SAXException
	{
		// Past the point where we remember def's for components.
		// So go replace locals with the big symbol table.
		locals = allLocals;
	}

	public void x_referenceAssets() throws SAXException
	{
		// Generate a major merge...
		loader.getSymbolTable().merge(locals);
	}

	// Read something that's declared as UTF8...
	String readEntry ( String src )
	{
	    InputStream in = null;
	    try
		{
		    in = getInputStream(src);
			if(in != null)
			{
		        ByteArrayOutputStream bao = getByteArray(in);
		        return new String(bao.toByteArray(), "UTF8");
			}
		}
		catch(Exception e)
		{
		    logger.logError("Exception reading " + src + ": " + e.getMessage(), e);
		}
		finally
		{
		    try
			{
			    if(in != null)
				    in.close();
			}
			catch(IOException ignoreMe){};
		}
		return null;
	}
	
	public void dependsOnGuts (String symbol, Attributes attributes) throws SAXException
	{
		// The symbol is pushed before any early return so that every dependsOn/asset end tag has a
		// matching pop in x_dependsOn(); moving the push below a return would unbalance the stack
		// for exportAfter, include and reference.
		symbols.push(symbol);
		if(parsed.contains(symbol))
			return;
		String ext = attributes.getValue("external");
		Definition d = locals.find(symbol);
		// An external asset is expected to have no SWF definition; finding one is only warned
		// about, and external symbols never get location, version or intrinsics.
		if((ext != null) && new Boolean(ext).booleanValue())
		{
			if(d == null)
				return;
			else
				loader.warning(path + " is inconsistent/corrupt, found a SWF definition for external asset " + symbol);
			return;
		}

		if(d == null)
		{
			loader.warning(path + " is inconsistent/corrupt, no SWF definition found for " + symbol);
			return;
		}
		String ref = attributes.getValue("reference");
		if(ref != null && new Boolean(ref).booleanValue())
			return;
			
		if(d instanceof SwcType)
		{
		    SwcType td = (SwcType)d;
			// If we already have intrinsics, don't re-read them, they can only change with a catalog agreement
			if(td.getIntrinsics() != null)
				return;
			String src = attributes.getValue("src");
			// If we don't have intrinsics, then there's two cases:
			// 1) We'll need to read them.
			if(src == null)
				missingASI.add(symbol);
			else
			{
				// This definition can't be missing intrinsics.
				missingASI.remove(symbol);
			    // and Type packages presumably?
				String className = td.getClassName();
				// The package is everything before the last dot, e.g. "a.b.C" gives "a.b"; a class
				// with no dot maps to the empty package.
				int index = className.lastIndexOf('.');
				String packageName;
				if(index != -1)
					packageName = className.substring(0,index);
				else
					packageName = "";
				loader.getWildcardMap().put(packageName,className);
			    String intrinsics = readEntry(src);
				if(intrinsics != null)
				{
				    td.setIntrinsics(intrinsics);
					td.parseIntrinsics(locals);
					parsed.add(symbol);
				}
				else
				{
					loader.warning("Unable to read intrinsics " + src + " for " + d);
					return;
				}
			}
		}
		String loc = attributes.getValue("location");
		if(loc != null)
		{
			d.setLocation(loc);
			String locTime = attributes.getValue("timestamp");
			if(locTime != null)
				d.setLocationTime(Long.parseLong(locTime));
			else
				d.setLocationTime(Long.parseLong(attributes.getValue("modified")) * 1000);
		}
		// "modified" must be present here; a missing value makes Long.parseLong throw
		// NumberFormatException, which is not a SAXException and escapes the handler.
		d.setVersion(Long.parseLong(attributes.getValue("modified")));
	}

	public void x_dependsOn(Attributes attributes) throws SAXException
	{
		String id = attributes.getValue("id");

		if(id == null)
		{
			Assert.testAssertion(false,"catalog asset element has no id attribute in " + path);
			throw new SAXException("catalog asset element has no id attribute");
		}
		else
		    dependsOnGuts(id, attributes);
	}

	public void x_dependsOn()
	{
		symbols.pop();
	}


	// when we interpret exportAfter, we're just saying that /this/ id
	// depends on the id declared in the exportAfter element
	public String x_exportAfter(Attributes attributes) throws SAXException
	{

		// exportAfter, include and reference apply to the innermost open dependsOn or asset
		// element; outside one, peek throws EmptyStackException.
		String contextSymbol = (String)symbols.peek();
		Definition d = locals.find(contextSymbol);
		if(d == null)
		{
			Assert.testAssertion(false,"catalog asset " + contextSymbol + " is undefined in " + path);
			throw new SAXException("catalog asset " + contextSymbol + " is undefined");
		}

		String symbol = attributes.getValue("id");
		if(symbol == null)
		{
			Assert.testAssertion(false,contextSymbol + " exportAfter element is missing id attribute in " + path);
			throw new SAXException(contextSymbol + " exportAfter element is missing id attribute");
		}
		
		d.addRequirement(symbol);	

		return symbol;
	}

	public void x_asset(Attributes attributes) throws SAXException
	{
		x_dependsOn(attributes);
	}

	public void x_asset()
	{
		x_dependsOn();
	}

	public String x_include(Attributes attributes) throws SAXException
	{
		String contextSymbol = (String)symbols.peek();
		Definition d = locals.find(contextSymbol);
		if(d == null)
		{
			Assert.testAssertion(false,"catalog asset " + contextSymbol + " is undefined in " + path);
			throw new SAXException("catalog asset " + contextSymbol + " is undefined");
		}

		String symbol = attributes.getValue("id");
		if(symbol == null)
		{
			Assert.testAssertion(false,contextSymbol + " include element missing id attribute in " + path);
			throw new SAXException(contextSymbol + " include element missing id attribute");
		}

		d.addImport(symbol);
		return symbol;
	}

	public String x_reference(Attributes attributes) throws SAXException
	{
		String contextSymbol = (String)symbols.peek();
		Definition d = locals.find(contextSymbol);
		if(d == null)
		{
			Assert.testAssertion(false,"catalog asset " + contextSymbol + " is undefined in " + path);
			throw new SAXException("catalog asset " + contextSymbol + " is undefined");
		}

		String symbol = attributes.getValue("id");
		if(symbol == null)
		{
			Assert.testAssertion(false,contextSymbol + " internalReference element is missing id attribute in " + path);
			throw new SAXException(contextSymbol + " internalReference element is missing id attribute");
		}

		if(!d.hasReference(symbol))
			System.err.println("huh?");
		d.addReference(symbol);
		return symbol;
	}

    // Fields for reading icons
    public void x_class(Attributes attributes)
    {
        this.currentClass = attributes.getValue("id");
    }

    public void x_IconFile(Attributes attributes)
    {
        // Icons are read only when enabled and inside the class element whose id matches the
        // current component's class; currentClass and component must both be set by then.
        if(readIcons && currentClass.equals(component.getClassName()))
            {
                 InputStream iconIn = null;
                 try
                 {
                    String iconName = attributes.getValue("param1");  
                    iconIn = getInputStream(iconName);
                    if(iconIn != null) {
                        setIcon(iconName, iconIn, component);
                    }
                }
                catch(Exception e)
                {
                    logger.logError("Error reading icon for " +
                        component.getName() + " - " + e.getMessage());
                 }
                finally {
                    try
                    {
                        if(iconIn != null)
                            iconIn.close();
                    } catch (IOException e) {}
                 }
             }
    }

    public static void setIcon(String name, InputStream iconIn, Component comp)
        throws IOException
    {
        ByteArrayOutputStream bos = getByteArray(iconIn);
        comp.setIconName(name);
        comp.setIcon(bos.toByteArray());    
    }

    /**
     * Record an external file included in this SWC together with its
     * timestamp (0 if the timestamp is missing or invalid).
     */
    public void x_fileInclude(Attributes attrs)
    {
        String path = attrs.getValue("path");
        Long ts = null;
        try
        {
            // A missing or non-numeric timestamp is recorded as 0; a fileInclude without a path is
            // ignored.
            ts = new Long(Long.parseLong(attrs.getValue("timestamp") , 10));
        }
        catch(NumberFormatException e)
        {
            ts = new Long(0);
        }
        if(path != null)
            includes.put(path, ts);
    }

    /**
     * Read the entire contents of an InputStream and return
     * it in a ByteArrayOutputStream.
     *
     * @param is A valid InputStream to read into memory
     * @return a ByteArrayOutputStream with the entire contents of is in 
     *         memory
     */
    private static ByteArrayOutputStream getByteArray(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int ch;

        // Reads one byte at a time until end of stream; the caller keeps ownership of the stream
        // and must close it.
        ch = is.read();
        while(ch != -1) {
            bos.write(ch);
            ch = is.read();
        }
        return bos;
    }
    
	private InputStream getInputStream(String name)
		throws IOException
	{
		InputStream ret = null;
		if(inputStreams != null)
		{
		    // A name missing from the swc is logged and null is returned rather than thrown.
		    ret = (InputStream)inputStreams.get(name);
			if(ret == null)
			{
				logger.logError(name + " was not found in SWC: " + path);
			}
		}
		else
		{
		    PathResolver pathResolver = PathResolver.getThreadLocalPathResolver();
		    Object location = pathResolver.resolveLocation(name);
			if(location instanceof File)
			{
			    File file = (File)location;
				ret = new BufferedInputStream(new FileInputStream(file));
			}
			else if(location instanceof URL)
			{
			    URL url = (URL)location;
				URLConnection urlConnection = url.openConnection();
				InputStream urlIn = urlConnection.getInputStream();
				try
				{
				    ret = FileUtils.readStream(urlIn);
				}
				finally
				{
				    urlIn.close();
				}
			}
			else
			{
				logger.logError(name + " was not found in SWC directory: " + path);
			}
		}
		
		return ret;
	}
}
