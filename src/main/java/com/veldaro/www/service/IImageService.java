/*
 * Contract for fetching a print's image as an HttpResult.
 */
package com.veldaro.www.service;

import com.veldaro.www.common.HttpResult;

public interface IImageService {

    HttpResult getImage(String printId);
}
