/*
 * Returns the JVM's current working directory as the application path.
 */
package cn.jalsavel.cs.util;

public class FileUtil {

    /**
     * 程序所在目录（工作目录）；
     */
    public static String getAppPath(){
        return System.getProperty("user.dir");
    }
}
