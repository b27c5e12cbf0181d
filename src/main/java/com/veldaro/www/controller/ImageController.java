/*
 * Exposes GET /image/{printId}, passing the path segment to the image service and returning its
 * result, which holds either the Base64 image or a failure status.
 */
package com.veldaro.www.controller;

import com.veldaro.www.common.HttpResult;
import com.veldaro.www.service.IImageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ImageController {

    @Autowired
    private IImageService iImageService;

    @GetMapping("/image/{printId}")
    private HttpResult getImage(@PathVariable String printId) {
        return iImageService.getImage(printId);
    }
}
