/*
 * Loads UI text from language.properties at the classpath root once, into one lazily created
 * shared instance whose getLanguageValue looks up a key. Creation is synchronized, so concurrent
 * first callers still share a single instance.
 */
package cn.jalsavel.cs.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/*
 * 界面文字配置，读取 language.properties（UTF-8）；
 */
public class BizConfig {

    private static BizConfig instance;

    private final Properties language = new Properties();

    private BizConfig(){
        try (InputStream in = BizConfig.class.getResourceAsStream("/language.properties")) {
            language.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read error is logged and not rethrown; keys that were not loaded then return null
            // from getLanguageValue.
            PrintInfoUtil.print("读取语言文件", e);
        }
    }

    public static synchronized BizConfig newInstance(){
        if(instance == null){
            instance = new BizConfig();
        }
        return instance;
    }

    public String getLanguageValue(String key){
        return language.getProperty(key);
    }
}
