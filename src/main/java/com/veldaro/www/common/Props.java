/*
 * Loads print.properties once, when the class is initialized, into one shared Properties object
 * that the other classes read settings from.
 */
package com.veldaro.www.common;

import java.io.IOException;
import java.util.Properties;

public class Props {

    public static Properties getProps() {
        return props;
    }

    private static Properties props = new Properties();

    static {
        //加载配置文件
        try {
            props.load(Props.class.getResourceAsStream("../../../../print.properties"));
        } catch (IOException e) {
            // On a read failure the trace is printed and the properties stay empty, so lookups
            // return null.
            e.printStackTrace();
        }
    }
}
