/*
 * Console logging: plain messages and "[task]"-prefixed ones go to standard output, while a
 * message paired with an exception goes to standard error, followed by its stack trace.
 */
package cn.jalsavel.cs.util;

/*
 * 控制台日志；
 */
public class PrintInfoUtil {

    public static void print(String info){
        System.out.println(info);
    }

    public static void print(Throwable e){
        e.printStackTrace();
    }

    public static void print(String info, Throwable e){
        System.err.println(info);
        e.printStackTrace();
    }

    public static void printTask(String info){
        System.out.println("[task] "+info);
    }
}
