/*
 * Builds a print's image file path by plain concatenation: id "42" gives the configured home
 * followed by "421.jpeg".
 */
package com.veldaro.www.Util;

import com.veldaro.www.common.Props;

public class ImageUtil {

    public static String getImagePathByPrintId(String printId){
        return Props.getProps().getProperty("print.pictureHomePath") + printId + "1.jpeg";
    }
}
