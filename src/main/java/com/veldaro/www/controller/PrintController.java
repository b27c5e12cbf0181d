/*
 * Exposes the print queue over HTTP: POST /print enqueues a job, GET /more hands the next job to
 * the printing side, and GET /print/callback reports how that job ended.
 */
package com.veldaro.www.controller;

import com.veldaro.www.common.HttpResult;
import com.veldaro.www.entity.PrintMessage;
import com.veldaro.www.service.IPrintService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PrintController {

    @Autowired
    private IPrintService iPrintService;

    @GetMapping("/more")
    public String bartenderPrint() {
        // Returns an empty string when no job is waiting.
        return iPrintService.bartenderPrint();
    }

    @PostMapping("/print")
    public HttpResult addPrintMessage(@RequestBody PrintMessage printMessage) {
        return iPrintService.storeMessage(printMessage);
    }

    @GetMapping("/print/callback")
    public void printCallBack(String printId, boolean state) {
        iPrintService.handlerCallBack(printId, state);
    }
}
