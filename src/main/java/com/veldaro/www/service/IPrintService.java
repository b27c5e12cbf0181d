/*
 * Contract for queueing print jobs, handing them out one at a time, and handling their completion
 * callbacks.
 */
package com.veldaro.www.service;

import com.veldaro.www.common.HttpResult;
import com.veldaro.www.entity.PrintMessage;

public interface IPrintService {

    HttpResult storeMessage(PrintMessage printMessage);

    String bartenderPrint();

    void handlerCallBack(String printId, boolean state);
}
