// Stand-in for the LayaAir engine's callback to JavaScript: logs the method and the value JS would receive.
package layaair.game.browser;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        // Reaches JavaScript only as a log line through RunJS; no callback fires.
        ConchJNI.RunJS("callback " + cls.getSimpleName() + "." + method + ": " + value);
    }
}
