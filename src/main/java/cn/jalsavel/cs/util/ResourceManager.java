/*
 * Loads images from the classpath on first request and keeps them by path in one shared instance,
 * so repeated requests for a path return the same Image object.
 */
package cn.jalsavel.cs.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/*
 * 图片资源，从 classpath 读取并缓存，所有窗口共用一个实例；
 */
public class ResourceManager {

    private static ResourceManager instance;

    private final Map<String, Image> images = new HashMap<String, Image>();

    public static synchronized ResourceManager newInstance(){
        if(instance == null){
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * @param path classpath 中的路径，如 images/icons/ks24.png
     */
    public Image getImage(String path){
        Image image = images.get(path);
        if(image == null){
            // The leading slash resolves the path from the classpath root instead of this class's
            // package.
            try (InputStream in = ResourceManager.class.getResourceAsStream("/"+path)) {
                image = new Image(Display.getDefault(), in);
            } catch (IOException e) {
                PrintInfoUtil.print("读取图片"+path, e);
            }
            // A failed load stores null, which the check above treats as absent, so a later call
            // tries again.
            images.put(path, image);
        }
        return image;
    }

    public Image getSkinImage(String name){
        return getImage("images/skin/"+name);
    }
}
