package flex.compiler.swc;

/**
 * Gives the namespace of a class: its package followed by ".*", or "*" when it has no package.
 */
public class NamespaceResolver
{
    public String getUri(String className)
    {
        int index = className.lastIndexOf('.');
        // Only the last dot splits the name, so demo.ui.Button gives demo.ui.* and Button gives *.
        return (index == -1) ? "*" : className.substring(0, index) + ".*";
    }
}
