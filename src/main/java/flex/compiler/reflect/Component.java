package flex.compiler.reflect;

import flex.compiler.swc.SwcLoader;
import flex.compiler.swc.SwcType;

/**
 * A component of a SWC: an id in the namespace of its class's package, the class that
 * implements it and the sprite that draws it. Its type and sprite are looked up in the
 * loader's symbol table.
 */
public class Component
{
    private String uri;
    private String id;
    private SwcLoader loader;
    private String className;
    private String spriteName;
    private String iconName;
    private byte[] icon;

    public Component(String uri, String id, SwcLoader loader)
    {
        this.uri = uri;
        this.id = id;
        this.loader = loader;
    }

    /**
     * @return the id, qualified by the namespace uri when there is one ("demo.*:Button")
     */
    public String getName()
    {
        // An empty uri gives the bare id. SwcLoader.defineComponent stores the component under
        // this name, so two components that give the same name replace each other.
        return (uri.length() == 0) ? id : uri + ":" + id;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getSpriteName()
    {
        return spriteName;
    }

    public void setSpriteName(String spriteName)
    {
        this.spriteName = spriteName;
    }

    /**
     * @return the class's definition while it is a SwcType, else null
     */
    public SwcType getType()
    {
        // Types are stored under the package prefix, so class demo.Button is looked up as
        // __Packages.demo.Button. A null class name returns null without using the table.
        Definition d = (className == null) ? null : loader.getSymbolTable().find(SwcType.PACKAGE_PREFIX + className);
        // A plain Definition stored under that name also gives null.
        return (d instanceof SwcType) ? (SwcType) d : null;
    }

    public Definition getSprite()
    {
        // Sprites are looked up by their name as is, with no prefix.
        return (spriteName == null) ? null : loader.getSymbolTable().find(spriteName);
    }

    public String getIconName()
    {
        return iconName;
    }

    public void setIconName(String iconName)
    {
        this.iconName = iconName;
    }

    public byte[] getIcon()
    {
        return icon;
    }

    public void setIcon(byte[] icon)
    {
        this.icon = icon;
    }
}
