/*
 * Runs a pull-based print queue. storeMessage resolves an unversioned template name to the newest
 * file on disk and enqueues the job; bartenderPrint removes one job, formats it as a string and
 * records it as in flight; handlerCallBack forwards the outcome of an in-flight job to the
 * configured callback service and forgets it. The queue and the in-flight map are the only state,
 * shared by every request thread through concurrent collections.
 */
package com.veldaro.www.service.impl;

import com.veldaro.www.Util.HttpUtil;
import com.veldaro.www.Util.ImageUtil;
import com.veldaro.www.common.HttpResult;
import com.veldaro.www.common.Props;
import com.veldaro.www.entity.PrintMessage;
import com.veldaro.www.service.IPrintService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.stereotype.Service;

@Service("iPrintService")
public class PrintServiceImpl implements IPrintService {

    /**
     * Jobs waiting to be fetched, in arrival order.
     */
    private ConcurrentLinkedQueue<PrintMessage> printMessageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Jobs already handed out and awaiting a callback, keyed by printId.
     */
    private Map<String, PrintMessage> printingMessages = new ConcurrentHashMap<>();

    @Override
    public HttpResult storeMessage(PrintMessage printMessage) {
        HttpResult httpResult = new HttpResult();
        //检查模板名字是否带版本号
        if (!printMessage.getTmplate().matches("^.*_v[0-9]*$")){
            try {
                String maxVersionBtwName = getMaxVersionBtwName(printMessage.getTmplate());
                printMessage.setTmplate(maxVersionBtwName);
            } catch (FileNotFoundException e) {
                httpResult.setStatus("404");
                httpResult.setSuccess(false);
                httpResult.setReason(e.getMessage());
                return httpResult;
            }
        }
        this.printMessageQueue.offer(printMessage);
        // The returned image path is derived from the id alone; the file may not exist yet.
        String imagePath = ImageUtil.getImagePathByPrintId(printMessage.getPrintId());
        httpResult.setStatus("200");
        httpResult.setSuccess(true);
        httpResult.setImagePath(imagePath);
        httpResult.setReason("操作成功");
        return httpResult;
    }

    @Override
    public String bartenderPrint() {
        PrintMessage printMessage = this.printMessageQueue.poll();
        // An empty queue yields "" rather than null.
        if (printMessage == null) {
            return "";
        }
        String bartenderUsePrintMessage = generateBartenderUseMessage(printMessage);
        // Recorded only after polling, so a job is either waiting or in flight, never both.
        printingMessages.put(printMessage.getPrintId(), printMessage);
        return bartenderUsePrintMessage;
    }

    @Override
    public void handlerCallBack(String printId, boolean state) {

        PrintMessage printMessage = printingMessages.get(printId);
        // Unknown ids are ignored, including a repeated callback for a job already removed.
        if (printMessage == null) {
            return;
        }

        String url = Props.getProps().getProperty("print.callback")
                + "/app/rest/v2/services/sct_LablePrintService/generateCallBack?printId="
                + printId + "&state="
                + state + "&tmplateName="
                + printMessage.getTmplate() + "&opType="
                + printMessage.getOptype();
        HttpUtil.get(url);
        // Removed after the remote call, so later callbacks for the same id are ignored.
        printingMessages.remove(printId);
    }

    private String generateBartenderUseMessage(PrintMessage printMessage) {
        // Example output:
        // "printId:42|data:x|printName:P1|tmplate:label_v2|state:0|printCount:1|optype:0".
        return new StringBuilder("printId:")
                .append(printMessage.getPrintId())
                .append("|data:")
                .append(printMessage.getData())
                .append("|printName:")
                .append(printMessage.getPrintName())
                .append("|tmplate:")
                .append(printMessage.getTmplate())
                .append("|state:")
                .append(printMessage.getState())
                .append("|printCount:")
                .append(printMessage.getPrintCount())
                .append("|optype:")
                .append(printMessage.getOptype()).toString();
    }

    //    获取最新版本的模板名称
    private static String getMaxVersionBtwName(String tmpName) throws FileNotFoundException {
        // Used as a string prefix below, so the configured path must end with a separator.
        String btwHome = Props.getProps().getProperty("print.templatePath");
        File btwHomeFile = new File(btwHome);
        //寻找目录下所有匹配的模板文件;
        File[] files = btwHomeFile.listFiles((file) -> {
            // Accepts both the plain and the picture variant of each version, e.g. label_v2.btw
            // and label_v2_picture.btw.
            String btwRegix = "^" + tmpName + "_v[0-9]*.btw$";
            String btwPictureRegix = "^" + tmpName + "_v[0-9]*_picture.btw$";
            return file.isFile() && (file.getName().matches(btwRegix) || file.getName().matches(btwPictureRegix));
        });

        // Stop case: at most one file, or a plain/picture pair of one version; the plain file's
        // name without ".btw" is returned, e.g. "label_v2".
        if (files.length < 2 || files.length == 2 && getFileVersion(files[0]) == getFileVersion(files[1])) {
            for (File file : files) {
                if (!file.getName().contains("picture")) {
                    return file.getName().substring(0, file.getName().lastIndexOf("."));
                }
            }
            // Reached when nothing matches or only a picture variant exists.
            throw new FileNotFoundException("目录" + btwHome + " 下模板：" + tmpName + "不存在,或者模板名字的格式不正确，正确格式例如：" + tmpName + "_v1.btw");
        } else {
            // Otherwise several versions exist: find the highest, move every older file into
            // historybtw, then look again.
            int maxVersion = -1;

            for (File file : files) {
                int fileVersion = getFileVersion(file);
                if (fileVersion > maxVersion) {
                    maxVersion = fileVersion;
                }
            }
            for (File file : files) {
                if (getFileVersion(file) < maxVersion) {
                    File historyHome = new File(btwHome + "historybtw" + File.separator);
                    if (!historyHome.exists()) {
                        historyHome.mkdir();
                    }
                    // A failed move stops the lookup with an error, so storeMessage answers 404.
                    if (!file.renameTo(new File(btwHome + "historybtw" + File.separator + file.getName()))) {
                        throw new FileNotFoundException("模板：" + file.getName() + " 无法移动到目录：" + historyHome);
                    }
                }
            }
        }
        // Example: label_v1.btw, label_v2.btw and label_v2_picture.btw; v1 is moved away, and this
        // call sees only the v2 pair and returns "label_v2".
        return getMaxVersionBtwName(tmpName);
    }

    private static int getFileVersion(File file) {
        String fileName = file.getName();
        // The version is the text between the last "_v" and ".btw", or "_picture" for picture
        // variants: "label_v12_picture.btw" gives 12.
        int versionStartPositon = fileName.lastIndexOf("_v");
        int versionEndPositon = fileName.indexOf(".btw");
        if (fileName.contains("picture")) {
            versionEndPositon = fileName.indexOf("_picture");
        }
        System.out.println("name:" + file.getName() + " start:" + versionStartPositon + " end:" + versionEndPositon + " version:" + fileName.substring(versionStartPositon + 2, versionEndPositon));
        // A name with no digits after "_v" gives an empty substring, which Integer.valueOf rejects
        // with a NumberFormatException.
        return Integer.valueOf(fileName.substring(versionStartPositon + 2, versionEndPositon));
    }
}
