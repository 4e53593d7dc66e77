// Stand-in for the framework's ClassUtils: only the member the tool calls.
package oracle.adf.share.common;

public class ClassUtils {
    /** Load a class through the context class's loader */
    public static Class<?> forName(String name, Class<?> context) throws ClassNotFoundException {
        return Class.forName(name, true, context.getClassLoader());
    }
}
