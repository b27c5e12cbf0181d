/*
 * Reads a print's JPEG from the configured picture home and returns it Base64-encoded inside an
 * HttpResult. getImage builds the path, rejects any path that normalizes outside the home
 * directory, reads the bytes, and fills the result through one of two helpers. Failures do not
 * propagate to the caller; they become status codes on the result.
 */
package com.veldaro.www.service.impl;

import com.veldaro.www.Util.ImageUtil;
import com.veldaro.www.common.HttpResult;
import com.veldaro.www.service.IImageService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Service;

@Service("iImageService")
public class ImageServiceImpl implements IImageService {

    @Override
    public HttpResult getImage(String printId) {

        String imageFilePath = ImageUtil.getImagePathByPrintId(printId);
        byte[] data = null;
        HttpResult httpResult = new HttpResult();
        //读取图片字节数组
        try {
            // An id such as "../x" normalizes to a file outside the home and is reported as 404,
            // the same as a missing file.
            if (!isInsideImageHome(imageFilePath)) {
                throw new FileNotFoundException(imageFilePath);
            }
            try (InputStream in = new FileInputStream(imageFilePath)) {
                data = new byte[in.available()];
                in.read(data);
            }
            generateSuccessResult(imageFilePath, data, httpResult);
        } catch (FileNotFoundException e) {
            generateFailureResult(imageFilePath, httpResult, e, "404");
            e.printStackTrace();
        } catch (IOException e) {
            generateFailureResult(imageFilePath, httpResult, e, "500");
            e.printStackTrace();
        }
        return httpResult;
    }

    private static boolean isInsideImageHome(String imageFilePath) {
        try {
            // Resolving the path for an empty id and taking its parent yields the home directory
            // itself: home/1.jpeg gives home.
            Path home = Paths.get(ImageUtil.getImagePathByPrintId("")).toAbsolutePath().normalize().getParent();
            Path target = Paths.get(imageFilePath).toAbsolutePath().normalize();
            // startsWith compares whole path elements, not characters, so a sibling directory
            // whose name merely begins with the home's name does not pass.
            return home != null && target.startsWith(home);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private void generateFailureResult(String imageFilePath, HttpResult httpResult, Exception e, String errorCode) {
        httpResult.setReason(e.getClass().getName());
        httpResult.setStatus(errorCode);
        httpResult.setImagePath(imageFilePath);
        httpResult.setSuccess(false);
    }

    private void generateSuccessResult(String imageFilePath, byte[] data, HttpResult httpResult) {
        String imageBase64String = new String(Base64.encodeBase64(data));
        httpResult.setReason("返回图片成功");
        httpResult.setStatus("200");
        httpResult.setImagePath(imageFilePath);
        httpResult.setSuccess(true);
        httpResult.setImageBase64String(imageBase64String);
    }
}
